package com.gardadex.weather.forecast.awaraapps.pro.weather.store.icon;

/**
 * AppConstants builds one when it loads; nothing reads it yet.
 */
public class IconStore {
}
