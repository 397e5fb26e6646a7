/*
 * Build constants for this module; ENABLE_LOG supplies the DEBUG flags in the launcher and flow
 * classes, and is false here.
 */
package com.transsion.gamepay.unipin;

public final class BuildInfo {
    public static final String PACKAGE_NAME = "com.transsion.gamepay.unipin";
    public static final String BUILD_TYPE = "publishRelease";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.0.1";
    public static final boolean ENABLE_LOG = false;
}
