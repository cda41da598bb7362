package com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.units;

/**
 * Fragment side, registered with AppConstants.LocationUpdater: the pressure unit (PRESSURE_UNIT)
 * was saved.
 */
public interface UnitsCallback {
    void onPressureUnitChanged();
}
