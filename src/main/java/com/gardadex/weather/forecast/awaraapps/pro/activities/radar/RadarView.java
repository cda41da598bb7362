/*
 * Contract that the presenter drives: it shows radar content, the address, the navigation arrows
 * and unit settings. It also receives radar type and drawer item selections.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar;

import com.gardadex.weather.forecast.awaraapps.pro.b.MvpView;
import com.gardadex.weather.forecast.awaraapps.pro.fragments.NavigationDrawerFragment2;
import com.gardadex.weather.forecast.awaraapps.pro.models.AppSettings;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;

public interface RadarView extends MvpView, RadarTypeListener, NavigationDrawerFragment2.NavigationListener {
    void showRadarUrl(String radarUrl);
    void showAddress(Address address);
    void setNavigationArrowsVisible(boolean isVisible);
    void showSettings(AppSettings settings);
}
