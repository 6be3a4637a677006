package com.cynevel.nightlight;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cynevel.taoyedeng";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mimengVivo";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "2.13";
  public static final boolean IS_GOOGLEPLAY = false;
  public static final boolean IS_TAOYEDENG = true;
}
