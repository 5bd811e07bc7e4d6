package com.melrono;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.melrono";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "1.3.1";
    public static final String DEFAULT_DATA_FILE_NAME="melrono";
    public static final boolean isShowLog=true;
}
