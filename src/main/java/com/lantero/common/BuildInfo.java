/*
 * Fixed build constants for this library: release build type, debug off, version name 1.3.1 with
 * version code 131.
 */
package com.lantero.common;

public final class BuildInfo {
  public static final String applicationId = "com.lantero.common";
  public static final String buildType = "release";
  public static final int versionCode = 131;
  public static final String versionName = "1.3.1";
  public static final boolean debug = false;
}
