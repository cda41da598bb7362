/*
 * A legend band kept as two public, mutable ints. RadarModelProvider always sets max to min + 2.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models.radar;

/**
 * One band of the radar temperature legend, bounds in degrees Celsius.
 */
public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
