package com.fendador.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fendador.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2024061901;
    public static final String VERSION_NAME = "5.9.2";
    public static final String OAK = "YOUR_DCLOUD_APP_KEY";
}
