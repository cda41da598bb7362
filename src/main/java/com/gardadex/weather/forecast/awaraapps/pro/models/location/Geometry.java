/*
 * Wraps the Location of a geocoding result; both constructors can build it.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models.location;

import java.io.Serializable;

/**
 * The geocoding answer's geometry object; only its location is kept. location stays null until it
 * is given.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    /**
     * Callers must check for null when the object was built with the no-argument constructor or
     * parsed without a location.
     */
    public Location getLocation() {
        return location;
    }
}
