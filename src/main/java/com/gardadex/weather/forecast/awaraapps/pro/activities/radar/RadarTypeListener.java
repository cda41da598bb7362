/*
 * Callback for a radar type picked from a menu.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar;

import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
