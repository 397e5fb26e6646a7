package com.transsion.gamepay.core.track;

/**
 * 统计
 */
public interface Tracker extends InitTracker, PermissionTracker, MccTracker, CoreTracker {

}
