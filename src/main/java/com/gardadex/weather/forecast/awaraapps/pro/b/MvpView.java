/*
 * Marker interface with no members; Presenter's view type must implement it.
 */
package com.gardadex.weather.forecast.awaraapps.pro.b;

public interface MvpView {
}
