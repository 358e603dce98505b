package com.welrotec.mobileid.sdk.highlevel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welrotec.mobileid.sdk.highlevel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "real";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.0.1";
}
