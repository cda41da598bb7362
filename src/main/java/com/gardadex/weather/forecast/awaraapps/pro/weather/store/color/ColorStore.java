package com.gardadex.weather.forecast.awaraapps.pro.weather.store.color;

/**
 * AppConstants builds one when it loads; nothing reads it yet.
 */
public class ColorStore {
}
