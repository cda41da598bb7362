/*
 * Callback an activity implements to learn that the wind-speed unit changed.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.observer.windspeed;

/**
 * Activity side, registered with WindSpeedUnitNotifier: WIND_SPEED_UNIT was saved.
 */
public interface WindSpeedUnitObserver {
    void onWindSpeedUnitChanged();
}
