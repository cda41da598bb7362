package com.gardadex.weather.forecast.awaraapps.pro.models.weather;

/**
 * One element of the forecast's hourly.data[]: the fields of Currently, in the same units, plus
 * ozone in Dobson units.
 */
public class DataHour extends Currently {
    private double ozone;

    public DataHour() {
    }

    public double getOzone() {
        return ozone;
    }
}
