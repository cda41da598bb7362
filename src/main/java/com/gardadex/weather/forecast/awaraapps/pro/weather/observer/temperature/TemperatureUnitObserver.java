/*
 * Callback an activity implements to learn that the temperature unit changed, so it can re-read
 * it.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.observer.temperature;

/**
 * Activity side, registered with TemperatureUnitNotifier: KEY_FAHRENHEIT_TEMPERATURE was saved.
 */
public interface TemperatureUnitObserver {
    void onTemperatureUnitChanged();
}
