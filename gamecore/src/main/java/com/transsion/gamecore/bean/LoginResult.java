package com.transsion.gamecore.bean;

public class LoginResult {

    /**
     * 唯一用户 ID
     */
    public String uid;
    /**
     * AccountHelper stores uid and token. code is not read there.
     */
    public String token;
    public String code;

}
