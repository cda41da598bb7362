package com.gardadex.weather.forecast.awaraapps.pro.weather.store.unit;

/**
 * AppConstants builds one when it loads; nothing reads it yet.
 */
public class UnitStore {
}
