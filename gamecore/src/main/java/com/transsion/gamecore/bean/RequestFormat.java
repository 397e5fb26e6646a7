/*
 * Bundles a request's params string, encrypt and decrypt Key values, and a nullable retry count;
 * toString prints every field except retryCount.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;

public class RequestFormat {

    public String params;
    public Key encrypt;
    public Key decrypt;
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
