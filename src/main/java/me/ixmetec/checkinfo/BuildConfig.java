package me.ixmetec.checkinfo;

public final class BuildConfig {
    public static final String APPLICATION_ID = "me.ixmetec.checkinfo";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 35;
    public static final String VERSION_NAME = "2.4.5";
}
