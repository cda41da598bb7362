/*
 * Lists five wind-speed units with their codes. getList builds WeatherUtils display labels in
 * declaration order, so a list position maps back to values()[position]; for example, position 1
 * gives Kmh.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {

	Mph("Mph"),
	Kmh("Kmh"),
	Ms("Ms"),
	Knot("Knot"),
	Fts("Fts");

	protected String value;

	public String getValue() {
		return value;
	}

	WindSpeed(String value) {
		this.value = value;
	}

	public static List<String> getList(Context context) {
		List<String> list = new ArrayList<>();
		for (WindSpeed item : values()) {
			list.add(WeatherUtils.getWindSpeedUnitLabel(context, item));
		}
		return list;
	}

}
