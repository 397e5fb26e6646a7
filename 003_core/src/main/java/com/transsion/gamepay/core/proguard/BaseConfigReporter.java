/*
 * Callbacks that report the base configuration request and reads of single keys, each as a start
 * event and a result event.
 */
package com.transsion.gamepay.core.proguard;

public interface BaseConfigReporter {
    void reportBaseConfigRequest();
    void reportBaseConfigResult(boolean success);
    void reportBaseConfigRead(String cfgName, String configKey);
    void reportBaseConfigReadResult(String cfgName, String configKey, boolean success);
}
