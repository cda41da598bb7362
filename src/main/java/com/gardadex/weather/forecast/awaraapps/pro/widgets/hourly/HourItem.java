/*
 * Plain mutable record of one list row's icon, time and temperatures; it has no logic, and callers
 * set and read its public fields directly.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets.hourly;

/**
 * One row of the widget lists: an hour for the hourly list, a day for the daily list.
 */
public class HourItem {

    public String icon;
    /**
     * Milliseconds.
     */
    public long time;
    public double temperature;
    public double displayTemperature;
    public double temperatureMin;
    public double temperatureMax;

    public HourItem() {
    }
}
