/*
 * One search keyword and the places it found.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models.search;

import java.util.List;

/**
 * The places found for one search keyword. results may be null when nothing was found.
 */
public class SearchAddress {
    /**
     * Starts empty instead of null.
     */
    public String key = "";
    public List<SearchAddressEntity> results;
}
