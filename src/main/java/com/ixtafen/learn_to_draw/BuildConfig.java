package com.ixtafen.learn_to_draw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.Learn.to.draw.glow.princess";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "princess";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "1.0.29";
  public static final String SDKX_PLUGIN_VERSION = "1.30.24";
}
