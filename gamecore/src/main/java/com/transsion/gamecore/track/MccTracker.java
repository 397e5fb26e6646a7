package com.transsion.gamecore.track;

/**
 * MCC events. The result carries a string, which is passed through unchanged.
 */
public interface MccTracker {

    /**
     * 开始
     */
    void onMccStart();

    /**
     * 结果
     * @param success 是否成功
     * @param errorCode 错误码
     */
    void onMccResult(boolean success, String errorCode);
}
