/*
 * Static front for one shared TrackerDispatcher: register and unregister add or drop listeners,
 * and getTracker returns that same dispatcher for fanning events out.
 */
package com.transsion.gamepay.core.track;

/**
 * Listener 注册
 */
public final class TrackerRegistry {

    private static final TrackerDispatcher dispatcher = new TrackerDispatcher();

    /**
     * 获取唯一统计入口
     * @return 统计入口
     */
    public static Tracker getTracker() {
        return dispatcher;
    }

    /**
     * 注册监听
     * @param listener
     */
    public static void register(Object listener) {
        dispatcher.addListener(listener);
    }

    /**
     * 取消注册
     * @param listener
     */
    public static void unregister(Object listener) {
        dispatcher.removeListener(listener);
    }
}
