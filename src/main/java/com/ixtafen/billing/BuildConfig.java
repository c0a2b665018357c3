package com.ixtafen.billing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixtafen.billing";
  public static final String BUILD_TYPE = "release";
  public static final String BILLING_VERSION_NAME = "7.0.1";
  public static final int BILLING_VERSION_CODE = 46;
}
