package com.transsion.gamepay.core.jsonbean;

/**
 * Request body that carries only the game's key, in app_key.
 */
public class GameConfigParams {
    public String app_key;

    public GameConfigParams(String appKey) {
        this.app_key = appKey;
    }
}
