package com.transsion.gamepay.core.track;

/**
 * Init events. An InitTracker that is not a full Tracker is filed under FLAG_INIT only.
 */
public interface InitTracker {
    /**
     * 初始化开始
     */
    void onGameInit();

    /**
     * aries初始化
     */
    void onAriesInitStart();

    /**
     * Aries 初始化结果
     * @param success 结果成功失败
     * @param errorCode 错误码
     */
    void onAriesInitResult(boolean success, int errorCode);
}
