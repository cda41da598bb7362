/*
 * Serializable city record with names, coordinates and a selected flag. Strings default to empty
 * and coordinates to 0.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

import java.io.Serializable;

public class FamousCity implements Serializable{
	public String address_name = "";
	public String search_name = "";
	public String city_name = "";
	public String country_name = "";
	public double longitude = 0.0d;
	public double latitude = 0.0d;
	public boolean selected = false;
}
