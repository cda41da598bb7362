/*
 * Marker interface with no members, extending MvpView; BaseActivity implements it.
 */
package com.gardadex.weather.forecast.awaraapps.pro.b;

public interface ActivityView extends MvpView {
}
