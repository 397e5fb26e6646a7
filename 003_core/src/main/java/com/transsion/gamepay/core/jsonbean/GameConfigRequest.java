/*
 * One public field, set by the constructor; nothing here checks the key, so a null key is
 * accepted.
 */
package com.transsion.gamepay.core.jsonbean;

/**
 * Request body that carries only the game's key, in app_key.
 */
public class GameConfigRequest {
    public String app_key;

    public GameConfigRequest(String appKey) {
        this.app_key = appKey;
    }
}
