/*
 * Callback a radar-type menu uses to report a tapped RadarType.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar.views;

import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarType;

public interface RadarTypeListener {
    public void onTypeSelected(RadarType type);
}
