/*
 * Holds a single app key string, set by the constructor.
 */
package com.transsion.gamepay.core.jsonbean;

public class AppKeyParams {
    public String app_key;

    public AppKeyParams(String app_key) {
        this.app_key = app_key;
    }
}
