/*
 * Combines the base config and game config callbacks into one reporter type.
 */
package com.transsion.gamepay.core.proguard;

public interface ConfigEventReporter extends BaseConfigReporter, GameConfigReporter {
}
