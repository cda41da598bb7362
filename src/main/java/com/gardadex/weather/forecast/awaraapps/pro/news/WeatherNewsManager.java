/*
 * Keeps the daily weather news settings and a screen on/off receiver. shouldShowWeatherNews first
 * copies older values from the default preferences into the package-named preference file, then
 * allows news only when it is enabled, the hour is 5 or later and it has not yet been marked shown
 * today. markWeatherNewsShown stores today's date, so later checks on the same day return false
 * until the date changes. A separate counter limits how often the turn-off description appears.
 * The registered receiver is held in a static field, so unregisterScreenReceiver can reach it
 * later.
 */
package com.gardadex.weather.forecast.awaraapps.pro.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.models.Event;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsManager {
    private static final String PREF_SHOW_TURN_OFF_DESCRIPTION = "com.utilityCOUNT_TURN_OFF_DESCRIPTION"; //counter that limits showing the turn off description
    private static final String PREF_FLAG_SHOW_WEATHER_NEWS = "com.utilityFLAG_SHOW_WEATHER_NEWS"; //Current date show weather news
    private static final String PREF_ENABLE_WEATHER_NEWS = "com.utilitySHOW_WEATHER_NEWS_ENABLE";

    private static ScreenStateReceiver screenStateReceiver;

    /**
     * Copies only when the package-named file lacks the enabled key and the default file has it.
     * After one copy the key exists, so later calls skip the block. Missing values fall back to
     * enabled true and an empty date flag.
     */
    private static void syncWeatherNewsPreferences(Context context) {
        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences preference = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (!preference.contains(PREF_ENABLE_WEATHER_NEWS) && defaultPreference.contains(PREF_ENABLE_WEATHER_NEWS)) {
            DebugLog.loge("\n---------\n SYNC DATA PREFERENCE WEATHER NEWS \n---------");
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean(PREF_ENABLE_WEATHER_NEWS, defaultPreference.getBoolean(PREF_ENABLE_WEATHER_NEWS, true));
            editor.putString(PREF_FLAG_SHOW_WEATHER_NEWS, defaultPreference.getString(PREF_FLAG_SHOW_WEATHER_NEWS, ""));
            editor.apply();
        }
    }

    /**
     * Example: enabled and not yet shown, at 04:59 the hour is 4 and the result is false; at 07:00
     * it is true. Once markWeatherNewsShown has run, the stored "dd/MM/yyyy" string equals today's
     * and the result is false.
     */
    public static boolean shouldShowWeatherNews(Context context) {
        syncWeatherNewsPreferences(context);
        return SharedPreference.getBoolean(context, PREF_ENABLE_WEATHER_NEWS, true) && Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH")) >= 5
                && !SharedPreference.getString(context, PREF_FLAG_SHOW_WEATHER_NEWS, "").equals(UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"));
    }

    public static void markWeatherNewsShown(Context context) {
        SharedPreference.setString(context, PREF_FLAG_SHOW_WEATHER_NEWS, UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"));
    }

    /**
     * The event is posted after the value is stored, so subscribers that read the setting see the
     * new value.
     */
    public static void setWeatherNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, PREF_ENABLE_WEATHER_NEWS, enabled);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static void incrementTurnOffCount(Context context) {
        // Starts from 0 when the key is missing, so the first call stores 1.
        PreferenceHelper.setInt(context, PREF_SHOW_TURN_OFF_DESCRIPTION, PreferenceHelper.getInt(context, PREF_SHOW_TURN_OFF_DESCRIPTION, 0) + 1);
    }

    public static boolean canShowTurnOffDescription(Context context) {
        // True for counts 0 to 9, so after ten increments the description is no longer allowed.
        return PreferenceHelper.getInt(context, PREF_SHOW_TURN_OFF_DESCRIPTION, 0) < 10;
    }

    /**
     * Reads the flag without running syncWeatherNewsPreferences first, unlike
     * shouldShowWeatherNews.
     */
    public static boolean isWeatherNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, PREF_ENABLE_WEATHER_NEWS, true);
    }

    /**
     * Each call builds a new receiver and replaces the static reference, so only the latest one
     * can be unregistered. Exceptions are printed and swallowed.
     */
    public static void registerScreenReceiver(Context context) {
        IntentFilter filter = null;
        try {
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateReceiver = new ScreenStateReceiver();
            context.registerReceiver(screenStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterScreenReceiver(Context context) {
        try {
            // Only the instance that was registered can be unregistered
            if (screenStateReceiver != null) {
                context.unregisterReceiver(screenStateReceiver);
                // Clearing the field makes a second unregister call do nothing.
                screenStateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
