/*
 * Lists the precipitation units, each with its short code. getList maps each constant, in
 * declaration order, to a WeatherUtils display label, so mm comes first and in second.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {

	mm("mm"),
	in("in");

	protected String value;

	public String getValue() {
		return value;
	}

	Precipitation(String value) {
		this.value = value;
	}

	public static List<String> getList(Context context) {
		List<String> list = new ArrayList<>();
		for (Precipitation item : values()) {
			list.add(WeatherUtils.getPrecipitationUnitLabel(context, item));
		}
		return list;
	}

}
