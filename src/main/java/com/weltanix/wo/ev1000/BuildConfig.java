package com.weltanix.wo.ev1000;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jc.dyg.jg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jg";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "3.4.168";
}
