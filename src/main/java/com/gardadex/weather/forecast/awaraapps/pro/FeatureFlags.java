package com.gardadex.weather.forecast.awaraapps.pro;

public final class FeatureFlags {
    /**
     * Parsed from string literals; only "true", in any letter case, yields true.
     */
    public static final boolean FLAG_ONE = Boolean.parseBoolean("true");
    public static final boolean FLAG_TWO = Boolean.parseBoolean("false");
    public static final boolean FLAG_THREE = Boolean.parseBoolean("false");

    /**
     * The build flags by name: ads enabled, pro (full) version, test ads.
     */
    public static final boolean IS_ADS_ENABLED = FLAG_ONE;
    public static final boolean IS_FULL_VERSION = FLAG_TWO;
    public static final boolean USE_TEST_ADS = FLAG_THREE;
}
