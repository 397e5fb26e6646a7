/*
 * Fixed build constants: package name, build type, version and debug flags; DEBUG is false, so
 * IS_TEST is false too.
 */
package com.transsion.gamepay.core;

public final class BuildInfo {
  public static final String LIBRARY_PACKAGE_NAME = "com.transsion.gamepay.core";
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;
  public static final boolean IS_TEST = DEBUG && true;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0.0";

}
