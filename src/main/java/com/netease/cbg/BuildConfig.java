package com.netease.cbg;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.netease.tx2cbg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tx2cbg";
  public static final int VERSION_CODE = 2213;
  public static final String VERSION_NAME = "2.2.1";

  public static final boolean IS_TEST_ENV = false;

  public static final String CHANNEL = "official";
}
