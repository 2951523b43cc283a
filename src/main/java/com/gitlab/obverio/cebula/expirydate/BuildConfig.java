package com.gitlab.obverio.cebula.expirydate;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.example.expirydate";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 73;

  public static final String VERSION_NAME = "1.73";
}
