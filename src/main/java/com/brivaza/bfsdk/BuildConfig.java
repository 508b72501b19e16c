package com.brivaza.bfsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.brivaza.bfsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1629010000;
  public static final String VERSION_NAME = "1.0.9";
  // Fields from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.brivaza.bfsdk";
  public static final String GitHash = "68e5afb";
}
