package com.ixtafen.ad;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixtafen.ad";
  public static final String BUILD_TYPE = "release";
  public static final int ADLIB_VERSION_CODE = 32;
  public static final String ADLIB_VERSION_NAME = "1.1.17";
}
