/*
 * Builds the legend bands from three constants, so changing any one of them shifts every row's
 * range. The top bound is always LOWEST_TEMPERATURE + BAND_COUNT * BAND_WIDTH, here -20 + 31 * 2 =
 * 42.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers.radar;

import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The bands of the radar temperature legend, coldest first. TemperatureAdapter colours the rows
 * by position, from dark blue for the first rows to red for the last, over 31 rows.
 */
public class RadarModelProvider {

    private static final int BAND_COUNT = 31;

    private static final int LOWEST_TEMPERATURE = -20;

    private static final int BAND_WIDTH = 2;

    /**
     * A new list on each call: 31 bands of 2 °C from -20 to 42 °C, so row 0 is -20..-18 and row 30
     * is 40..42. With the adapter's colours, 0 °C falls in the cyan rows, 20 °C starts the yellow
     * ones and 32 °C the red ones.
     */
    public static List<RadarModel> getRadarModels() {
        List<RadarModel> models = new ArrayList<>();
        for (int i = 0; i < BAND_COUNT; i++) {
            // Row i starts at -20 + 2i, so row 10 starts at -20 + 20 = 0.
            int min = LOWEST_TEMPERATURE + i * BAND_WIDTH;
            // Neighbouring bands share an edge: each band's max equals the next band's min.
            models.add(new RadarModel(min, min + BAND_WIDTH));
        }
        return models;
    }
}
