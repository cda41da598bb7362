package com.gardadex.weather.forecast.awaraapps.pro.models.weather;

import java.util.ArrayList;

/**
 * The forecast's hourly block. data starts empty, so it is never null.
 */
public class Hourly {
    private ArrayList<DataHour> data = new ArrayList<>();

    public Hourly() {
    }

    public ArrayList<DataHour> getData() {
        return data;
    }
}
