package com.zaldelia.lib.login;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.zaldelia.lib.login";
  public static final String BUILD_TYPE = "debug";
}
