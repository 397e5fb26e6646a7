/*
 * Callbacks that report the game configuration request and reads by game id, each as a start event
 * and a result event.
 */
package com.transsion.gamepay.core.proguard;

public interface GameConfigReporter {
    void reportGameConfigRequest();
    void reportGameConfigResult(boolean success);
    void reportGameConfigRead(String gameId);
    void reportGameConfigReadResult(String gameId, boolean success);
}
