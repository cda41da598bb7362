package com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.data;

/**
 * Fragment side, registered with AppConstants.DataUpdater. onDataRefresh comes once a minute
 * (AppConstants.timeUpdater); onDateFormatChanged comes when the date format (DATE_FORMAT) was
 * saved.
 */
public interface DataCallback {
    void onDataRefresh();

    void onDateFormatChanged();
}
