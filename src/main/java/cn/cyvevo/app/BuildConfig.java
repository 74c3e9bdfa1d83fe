package cn.cyvevo.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "cn.cyvevo.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "xiaoming";
    public static final int VERSION_CODE = 59;
    public static final String VERSION_NAME = "2.7.9";
    // Fields from build type: release
    public static final boolean ALPHA = false;
    public static final int API_VERSION = 138;
    public static final boolean RELEASE = false;
}
