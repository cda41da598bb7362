/*
 * Serializable wrapper around a list of AddressLocation results. The list starts null, and the
 * setter and getter store and return the same reference.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models.address;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentLocation implements Serializable{
    ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results) {
        this.results = results;
    }
}
