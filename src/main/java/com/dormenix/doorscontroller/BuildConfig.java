package com.dormenix.doorscontroller;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dormenix.edus_gate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 109;
  public static final String VERSION_NAME = "3.2.0";
  public static final String PROJECT_ID = "YOUR_PROJECT_ID";
  public static final String SYNC_PATH = "MINI_EDUS_GATE";
  public static final boolean buildEnvironment = true;
}
