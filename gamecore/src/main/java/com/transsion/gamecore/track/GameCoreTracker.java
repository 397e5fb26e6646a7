package com.transsion.gamecore.track;

/**
 * 统计
 */
public interface GameCoreTracker extends TrackerPermission, MccTracker, TrackerAccount {

}
