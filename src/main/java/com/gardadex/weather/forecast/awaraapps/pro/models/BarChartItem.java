/*
 * Holds one bar's values. The constructor sets progress and the temperature range and leaves
 * progressMax, max and min at 0.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

public class BarChartItem {
    public int progress = 0;
    public int progressMax = 0;
    public int max = 0;
    public int min = 0;
    public int tempMin = 0;
    public int tempMax = 0;

    public BarChartItem(int progress, int tempMin, int tempMax) {
        this.progress = progress;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }
}
