package com.transsion.gamepay.core.track;

/**
 * Level config events. Listeners get them when their stored flag contains FLAG_BASE_CONFIG.
 */
public interface BaseConfigTracker {
    /**
     * 关卡配置开始
     */
    void onLevelConfigStart();

    /**
     * 关卡配置结果
     * @param success   结果成功失败
     */
    void onLevelConfigResult(boolean success);

    /**
     * 关卡读取
     * @param levelId 关卡ID
     * @param showNode 节点
     */
    void onLevelRead(String levelId, String showNode);

    /**
     * 结果统计
     * @param levelId 关卡ID
     * @param showNode 节点
     * @param succeed 成功失败
     */
    void onLevelResult(String levelId, String showNode, boolean succeed);
}
