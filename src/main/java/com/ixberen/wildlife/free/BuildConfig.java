package com.ixberen.wildlife.free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixberen.wildlife.free";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 245030;
  public static final String VERSION_NAME = "3.05";
}
