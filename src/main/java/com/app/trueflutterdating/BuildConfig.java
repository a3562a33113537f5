package com.app.trueflutterdating;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.app.trueflutterdating";
  public static final String VERSION_NAME = "8.6.0";
  public static final int VERSION_CODE = 836;

  // Fields from build type: release
  public static final String API_BASE_URL = "https://api.dating-service.example/api/user/";
  public static final String API_V1_BASE_URL = "https://api.dating-service.example/api/v1/user/";
}
