/*
 * A menu entry whose public fields can be reassigned; the constructor sets all four.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models.radar;

/**
 * One radar layer of the layer menu. type is the RadarUtils.RadarLayer name; icon and iconActive
 * are drawable ids for the normal and the selected cell.
 */
public class RadarType {
    public String title;
    /**
     * This key is used to choose the overlay and the unit.
     */
    public String type;
    public int icon;
    public int iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
