package com.gardadex.weather.forecast.awaraapps.pro.weather.store.daily;

/**
 * AppConstants builds one when it loads; nothing reads it yet.
 */
public class DailyThemeStore {
}
