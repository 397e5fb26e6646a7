package com.transsion.gamepay.core.track;

/**
 * Permission events. The permission string is passed through unchanged.
 */
public interface PermissionTracker {
    /**
     * 权限申请开始
     * @param permission 权限
     */
    void onPermissionStart(String permission);

    /**
     * 权限申请结果回调
     * @param permission 权限
     * @param granted 结果
     */
    void onPermissionResult(String permission, boolean granted);
}
