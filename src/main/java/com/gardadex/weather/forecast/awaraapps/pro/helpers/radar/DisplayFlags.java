package com.gardadex.weather.forecast.awaraapps.pro.helpers.radar;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarType;

import java.util.List;

/**
 * How the radar pages are shown. RadarUtils builds every radar page as HTML, so both WebViews load
 * the string as page content.
 */
public class DisplayFlags {

    /**
     * True: the radar screen uses the large layout (forecast button, no temperature panel) and loads
     * its page as HTML content. False would load the string as an address.
     */
    public static boolean isLargeDisplay = true;

    /**
     * True: the home radar preview loads its page as HTML content.
     */
    public static boolean useInlineHtml = true;

    public static List<RadarType> getRadarTypes(Context context) {
        return RadarUtils.getRadarTypes(context);
    }

    /**
     * The full radar page for a layer key (a RadarUtils.RadarLayer name) at the given place, in the
     * unit the user chose for that layer.
     */
    public static String getRadarHtml(Context context, String layerType, double lat, double lon) {
        return RadarUtils.buildWindyHtml(RadarUtils.toWindyOverlayName(layerType), lat, lon,
                RadarUtils.getUnitLabel(context, layerType));
    }
}
