package com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.location;

/**
 * Fragment side, registered with AppConstants.TemperatureUpdater. Despite the names these report
 * unit changes: onLocationLoaded = temperature unit (KEY_FAHRENHEIT_TEMPERATURE) saved,
 * onLocationFailed = wind-speed unit (WIND_SPEED_UNIT) saved.
 */
public interface LocationCallback {
    void onLocationLoaded();

    void onLocationFailed();
}
