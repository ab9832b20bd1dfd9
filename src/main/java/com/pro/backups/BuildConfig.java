package com.pro.backups;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pro.backups";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mk_huawei";
  public static final int VERSION_CODE = 78;
  public static final String VERSION_NAME = "7.8";
}
