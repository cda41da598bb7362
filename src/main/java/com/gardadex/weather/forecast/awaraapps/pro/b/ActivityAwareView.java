/*
 * Marker interface adding nothing to ActivityView; BaseView implements it.
 */
package com.gardadex.weather.forecast.awaraapps.pro.b;

public interface ActivityAwareView extends ActivityView {
}
