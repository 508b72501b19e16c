package com.brivaza.bfandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nec.necontherun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android";
  public static final int VERSION_CODE = 310301140;
  public static final String VERSION_NAME = "3.1.14";
  // Fields from default config.
  public static final String BuildNumber = "3";
  public static final String GitBranch = "HEAD";
  public static final String GitHash = "c40bde8";
  public static final String SDKGitBranch = "HEAD";
  public static final String SDKGitHash = "68e5afb";
}
