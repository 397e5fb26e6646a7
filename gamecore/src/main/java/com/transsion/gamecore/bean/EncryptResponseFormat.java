/*
 * The Gson target for the server's response envelope: a business code, a message and an encrypted
 * result string.
 */
package com.transsion.gamecore.bean;

/**
 * 网络请求公共返回格式
 */
public class EncryptResponseFormat {
    /**
     * Defaults to 0 when absent. EncryptCB treats 1000 as success.
     */
    public int code;
    /**
     * The server's message for the code.
     */
    public String msg;
    /**
     * Encrypted payload, which EncryptCB decrypts only when it is non-blank.
     */
    public String result;
}
