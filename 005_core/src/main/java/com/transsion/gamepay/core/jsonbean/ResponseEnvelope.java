package com.transsion.gamepay.core.jsonbean;

/**
 * 网络请求公共返回格式
 */
public class ResponseEnvelope {
    /**
     * Defaults to 0 when absent. BaseCallback treats 1000 as success.
     */
    public int code;
    public String result;
}
