/*
 * Defines one event kind, signalling that the weather news status changed.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

public enum Event {

	WEATHER_NEWS_STATUS_CHANGED

}
