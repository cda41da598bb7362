package com.gardadex.weather.forecast.awaraapps.pro;

public final class FeatureFlags {
    /**
     * Parsed from string literals; only "true", in any letter case, yields true.
     */
    public static final boolean FLAG_ONE = Boolean.parseBoolean("true");
    public static final boolean FLAG_TWO = Boolean.parseBoolean("false");
    public static final boolean FLAG_THREE = Boolean.parseBoolean("false");
}
