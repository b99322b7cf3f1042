package com.example;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aistudio.arianagame.k7m2px";
  public static final String BUILD_TYPE = "prelaunch";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.2.3-private-prelaunch";
  public static final String API_URL = "https://api.example";
  public static final String API_PROTOCOL = "jahannet-v1";
  public static final String GOOGLE_CUSTOMER_SIGN_IN = "false";
  public static final String ASSISTANCE_SUBMIT_URL = "YOUR_ASSISTANCE_SUBMIT_URL";
}
