package com.evvavik.alqalam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "my.khaledi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "khaledi";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "1.0.0";
}
