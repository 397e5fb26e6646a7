/*
 * Callbacks for the game config request and for each config item read from it by name.
 */
package com.transsion.gamepay.core.proguard;

public interface GameConfigReporter {
    void reportGameConfigStart();

    void reportGameConfigResult(boolean isSuccess);

    void reportGameConfigRead(String name);

    void reportGameConfigReadResult(String name, boolean isSuccess);
}
