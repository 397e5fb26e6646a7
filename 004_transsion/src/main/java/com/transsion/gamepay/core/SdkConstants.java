/*
 * Build constants for the SDK: package name, release build with debug and logging off, version
 * code and name.
 */
package com.transsion.gamepay.core;

public final class SdkConstants {

    public static final String PACKAGE_NAME = "com.transsion.gamepay.core";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.1.0";

    public static final boolean LOG_ENABLED = false;
}
