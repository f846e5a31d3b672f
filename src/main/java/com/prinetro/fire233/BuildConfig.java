package com.prinetro.fire233;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
  public final static String APPLICATION_ID = "com.bririza.huawei";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "cyrs";
  public final static int VERSION_CODE = 1;
  public final static String VERSION_NAME = "1.0.1";
}
