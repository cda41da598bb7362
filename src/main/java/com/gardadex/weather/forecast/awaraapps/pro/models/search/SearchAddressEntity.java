package com.gardadex.weather.forecast.awaraapps.pro.models.search;

/**
 * One searched place as it is stored (as JSON) in the searched-address cache.
 */
public class SearchAddressEntity {
    public String address_name = "";
    public double latitude = 0.0d;
    public double longitude = 0.0d;
}
