package com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.preferences;

/**
 * Fragment side, registered with AppConstants.TimeFormatUpdater: the 12/24-hour setting
 * (KEY_FORMAT_TIME_12H) was saved.
 */
public interface PreferencesCallback {
    void onTimeFormatChanged();
}
