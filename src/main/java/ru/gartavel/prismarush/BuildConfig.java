package ru.gartavel.prismarush;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.gartavel.prismarush";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";

  public static final String APPMETRICA_KEY = "YOUR_APPMETRICA_API_KEY";
  public static final String INTERSTITIAL_AD_UNIT = "YOUR_INTERSTITIAL_AD_UNIT_ID";
  public static final String REWARDED_AD_UNIT = "YOUR_REWARDED_AD_UNIT_ID";
}
