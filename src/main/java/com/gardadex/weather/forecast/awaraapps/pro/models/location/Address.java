/*
 * Serializable address entry with an id, a formatted address and a Geometry. It carries one flag
 * for the current location and one for entries that stand for an ad view rather than a place.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models.location;

import java.io.Serializable;

public class Address implements Serializable {
    private int id;
    /**
     * Marks entries used as ad slots; it stays false for addresses built with the no-argument
     * constructor.
     */
    private boolean isAdView = false;
    public boolean isCurrentAddress = false;
    public String country = "";
    public String city  = "";
    private String formatted_address;
    private Geometry geometry;

    /**
     * Leaves id at 0 and formatted_address and geometry null, while country and city start empty.
     */
    public Address() {
    }

    /**
     * formattedAddress is stored as formatted_address. geometry stays null until it is set.
     */
    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
