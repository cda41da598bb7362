package com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.location;

/**
 * Fragment side, registered with AppConstants.TemperatureUpdater: onTemperatureUnitChanged when the
 * temperature unit (KEY_FAHRENHEIT_TEMPERATURE) was saved, onWindSpeedUnitChanged when the
 * wind-speed unit (WIND_SPEED_UNIT) was saved.
 */
public interface LocationCallback {
    void onTemperatureUnitChanged();

    void onWindSpeedUnitChanged();
}
