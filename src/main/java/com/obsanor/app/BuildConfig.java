package com.obsanor.app;

/** Automatic values configured by gradle at build. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obsanor.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 572;
  public static final String VERSION_NAME = "2.0.23";
}
