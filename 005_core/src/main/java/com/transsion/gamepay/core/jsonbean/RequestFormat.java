package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

public class RequestFormat {

    public String params;
    public CryptoConfig encrypt;
    public CryptoConfig decrypt;
    /**
     * A boxed Integer, so null means it is absent. toString leaves it out.
     */
    public Integer retryCount;

    @NonNull
    @Override
    public String toString() {
        return "RequestFormat{" +
                "params='" + params + '\'' +
                ", encrypt=" + encrypt +
                ", decrypt=" + decrypt +
                '}';
    }
}
