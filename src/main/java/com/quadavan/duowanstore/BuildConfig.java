package com.quadavan.duowanstore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quadavan.duowanstore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "duowan";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.7-release";
  // Fields from product flavor: duowan
  public static final boolean PRO = true;
  public static final boolean LOG_INFO = false;
  public static final boolean DOWNLOAD_NEED_LOG = false;
}
