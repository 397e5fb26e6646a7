/*
 * Callbacks for the base config request and for each item read from it by name and level.
 */
package com.transsion.gamepay.core.proguard;

public interface BaseConfigReporter {
    void reportBaseConfigStart();

    void reportBaseConfigResult(boolean isSuccess);

    void reportBaseConfigRead(String name, String level);

    void reportBaseConfigReadResult(String name, String level, boolean isSuccess);
}
