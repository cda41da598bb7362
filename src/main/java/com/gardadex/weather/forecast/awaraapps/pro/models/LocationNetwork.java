/*
 * Gson fills the fields and the class only has getters, so a parsed answer cannot be changed
 * afterwards.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

/**
 * The IP lookup answer. Of its keys only city, country, latitude and longitude are read; Gson
 * skips the others.
 */
public class LocationNetwork {
    private String country;
    private String city;
    private double latitude;
    /**
     * A missing latitude or longitude key leaves the primitive at 0.0, which reads as the point
     * 0,0.
     */
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
