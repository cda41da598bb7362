/*
 * Decides how radar pages reach the WebView and passes radar page building through to RadarUtils.
 * isLargeDisplay is computed once, from the system resources, when the class is first loaded, so a
 * later configuration change does not update it. getRadarHtml reads that flag on every call to
 * choose between raw HTML and a data: address.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers.radar;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarType;

import java.util.List;

/**
 * How the radar pages are shown. RadarUtils builds every radar page as HTML; the radar screen hands
 * it to its WebView as page content on large displays and as an address on the others.
 */
public class DisplayFlags {

    /**
     * True on tablets (smallest width 600 dp or more): the radar screen then sizes the map to the
     * screen, shows the forecast button instead of the temperature legend and loads its page as
     * HTML content. On phones it keeps the legend, the default map size and loads the page by
     * address.
     */
    public static boolean isLargeDisplay = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;

    /**
     * True: the home radar preview loads its page as HTML content.
     */
    public static boolean useInlineHtml = true;

    /**
     * Returns whatever RadarUtils gives, so the layers and their order are decided there.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        return RadarUtils.getRadarTypes(context);
    }

    /**
     * The full radar page for a layer key (a RadarUtils.RadarLayer name) at the given place, in the
     * unit the user chose for that layer: the HTML itself on large displays, otherwise a data:
     * address holding it.
     */
    public static String getRadarHtml(Context context, String layerType, double lat, double lon) {
        // Only the overlay name is converted; the unit label is looked up with the original layer
        // key.
        String html = RadarUtils.buildWindyHtml(RadarUtils.toWindyOverlayName(layerType), lat, lon,
                RadarUtils.getUnitLabel(context, layerType));
        // Uri.encode percent-escapes characters such as spaces, '#' and '<' that would otherwise
        // cut or break the data: address; a space, for example, becomes %20.
        return isLargeDisplay ? html : "data:text/html;charset=utf-8," + Uri.encode(html);
    }
}
