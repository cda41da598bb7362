package com.gardadex.weather.forecast.awaraapps.pro.models.weather;

import java.util.ArrayList;

/**
 * The forecast's daily block. data starts empty, so it is never null.
 */
public class Daily {
    private ArrayList<DataDay> data = new ArrayList<>();

    public Daily() {
    }

    public ArrayList<DataDay> getData() {
        return data;
    }
}
