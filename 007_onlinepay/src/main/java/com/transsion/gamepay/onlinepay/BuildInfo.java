/*
 * Compile-time constants for the module; logging is off because DEBUG_LOG copies DEBUG, which is
 * false, and other classes read DEBUG_LOG.
 */
package com.transsion.gamepay.onlinepay;

/**
 * @noinspection ALL
 */
public final class BuildInfo {
    public static final String APPLICATION_ID = "com.transsion.gamepay.onlinepay";
    public static final String BUILD_TYPE = "publishRelease";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0.0";

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_LOG = DEBUG;
}
