package com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.settings;

/**
 * Fragment side, registered with AppConstants.SettingsUpdater: the precipitation unit
 * (PRECIPITATION_UNIT) was saved.
 */
public interface SettingsCallback {
    void onPrecipitationUnitChanged();
}
