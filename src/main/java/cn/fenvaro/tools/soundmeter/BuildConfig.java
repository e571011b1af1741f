package cn.fenvaro.tools.soundmeter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fenvaro.app.tools.soundmeter.noisedetector";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "2.9.4";
}
