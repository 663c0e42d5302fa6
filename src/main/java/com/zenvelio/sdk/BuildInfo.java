/*
 * Holds fixed build constants: debug flag, package name, build type, log level, an empty string,
 * and the version name that ad requests send as sdk_version.
 */
package com.zenvelio.sdk;

/**
 * Build-time constants of the SDK.
 */
public final class BuildInfo {

    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String PACKAGE_NAME = "com.zenvelio.sdk";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "2.0.6";
    public static final int LOG_LEVEL = 5;

    public static final String EMPTY = "";
}
