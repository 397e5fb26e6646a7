/*
 * Joins the level and game config callbacks into one listener type.
 */
package com.transsion.gamepay.core.track;

public interface ConfigTracker extends BaseConfigTracker, GameConfigTracker {

}
