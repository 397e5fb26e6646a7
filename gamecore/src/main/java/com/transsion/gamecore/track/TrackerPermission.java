package com.transsion.gamecore.track;

/**
 * Permission events. The permission string is passed through unchanged.
 */
public interface TrackerPermission {
    /**
     * 权限申请开始
     * @param permission 权限
     */
    void requestPermissionStart(String permission);

    /**
     * 权限申请结果回调
     * @param permission 权限
     * @param granted 结果
     */
    void permissionResult(String permission, boolean granted);
}
