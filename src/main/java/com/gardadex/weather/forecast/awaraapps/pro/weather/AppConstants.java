package com.gardadex.weather.forecast.awaraapps.pro.weather;

import com.gardadex.weather.forecast.awaraapps.pro.weather.store.icon.IconStore;
import com.gardadex.weather.forecast.awaraapps.pro.weather.store.color.ColorStore;
import com.gardadex.weather.forecast.awaraapps.pro.weather.store.unit.UnitStore;
import com.gardadex.weather.forecast.awaraapps.pro.weather.store.daily.DailyThemeStore;
import com.gardadex.weather.forecast.awaraapps.pro.weather.store.hourly.HourlyThemeStore;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.h;

/**
 * Process-wide mutable state; the ad fields stay null until assigned, and the store objects are
 * created once when the class loads.
 */
public class AppConstants {
    public static h interstitialAd;
    public static e adBannerOne;
    public static e adBannerTwo;
    public static e adBannerThree;
    public static e adBannerFour;
    public static e adBannerFive;
    public static e adBannerSix;
    /**
     * Starts at 0 and is shared by every reader in the process.
     */
    public static int selectedIndex = 0;
    public static HourlyThemeStore hourlyThemeHelper = new HourlyThemeStore();
    public static DailyThemeStore dailyThemeHelper = new DailyThemeStore();
    public static IconStore iconHelper = new IconStore();
    public static UnitStore unitHelper = new UnitStore();
    public static ColorStore colorHelper = new ColorStore();
    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";
    public static String supportEmail = "contact@mail.example";
    public static boolean debugMode = false;

}
