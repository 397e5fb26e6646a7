package com.transsion.gamepay.coda;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.transsion.gamepay.coda";
    public static final String BUILD_TYPE = "publishRelease";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0.0";
    public static final boolean ENABLE_LOG = false;
}
