package com.prirovel.minshawyfullquranarabicnew;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.prirovel.minshawyfullquranarabicnew";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 25;
  // Field from default config.
  public static final String VERSION_NAME = "Latest_update_4_with_ad_counter";
}
