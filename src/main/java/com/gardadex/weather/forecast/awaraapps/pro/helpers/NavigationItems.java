/*
 * Holds two shared constants that have no behaviour of their own: the date patterns offered for
 * DATE_FORMAT, and the enum naming the drawer rows that lead to a screen. A new pattern needs only
 * a new array entry, and it must mean the same under both Joda and SimpleDateFormat.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

/**
 * Constants shared by the navigation drawers and the settings dialog.
 */
public class NavigationItems {

    /**
     * Date patterns offered in the unit settings dialog after the system format. The chosen one is
     * stored as DATE_FORMAT and read back by DateHelper with Joda's DateTimeFormat.forPattern, and
     * the dialog previews it with a SimpleDateFormat pattern, so every entry must mean the same in
     * both.
     */
    public static final String[] dateFormats = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "dd MMM yyyy",
            "MMM dd, yyyy"
    };

    /**
     * The drawer rows that lead to a screen. Rows that open something outside the drawer report
     * null instead.
     */
    public enum NavigationAction {
        HOME,
        MANAGER_LOCATION,
        WEATHER_FORECAST
    }
}
