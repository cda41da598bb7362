/*
 * A latitude and longitude pair that cannot change once it is built.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models.location;

import java.io.Serializable;

/**
 * Coordinates in degrees, as in the geocoding answer's geometry.location {lat, lng}. The same
 * field names are used when an address is saved to preferences.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    /**
     * Leaves both coordinates at 0.0, the point 0,0.
     */
    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
