/*
 * Holds one geocoding result: the list of its components and the formatted address line.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models.address;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One element of the geocoding answer's results[]. address_components starts empty, so a result
 * without components gives an empty list rather than null.
 */
public class AddressLocation implements Serializable {
    public ArrayList<Components> address_components = new ArrayList<>();
    /**
     * Null when the answer has no formatted_address.
     */
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
