package com.transsion.gamepay.core.track;

/**
 * Game config events. Listeners get them when their stored flag contains FLAG_GAME_CONFIG.
 */
public interface GameConfigTracker {
    /**
     * 游戏配置
     */
    void onGameConfigStart();

    /**
     * 游戏配置结果
     * @param success 是否成功
     */
    void onGameConfigResult(boolean success);

    /**
     * 参数读取
     * @param configKey 参数名称
     */
    void onGameRead(String configKey);

    /**
     * 参数读取结果
     * @param configKey 参数名称
     * @param succeed 是否成功
     */
    void onGameResult(String configKey, boolean succeed);
}
