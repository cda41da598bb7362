package com.gardadex.weather.forecast.awaraapps.pro.weather.store.hourly;

/**
 * AppConstants builds one when it loads; nothing reads it yet.
 */
public class HourlyThemeStore {
}
