/*
 * Holds a temperature unit and a wind-speed unit as strings, defaulting to "C" and the Kmh name.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

public class AppSettings {

	public String temperature = "C";
	public String windSpeed = WindSpeed.Kmh.toString();

	public AppSettings() {}

	public AppSettings(String temp, String wind) {
		temperature = temp;
		windSpeed = wind;
	}

}
