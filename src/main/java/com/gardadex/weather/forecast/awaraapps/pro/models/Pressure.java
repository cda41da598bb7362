/*
 * Lists four pressure units with their codes. getList returns one WeatherUtils display label per
 * constant in declaration order, so index 0 is mmHg and index 3 is mbar.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {

	mmHg("mmHg"),
	inHg("inHg"),
	hPa("hPa"),
	mbar("mbar");

	protected String value;

	public String getValue() {
		return value;
	}

	Pressure(String value) {
		this.value = value;
	}

	public static List<String> getList(Context context) {
		List<String> list = new ArrayList<>();
		for (Pressure item : values()) {
			list.add(WeatherUtils.getPressureUnitLabel(context, item));
		}
		return list;
	}

}
