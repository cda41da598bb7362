/*
 * Plain holder for one preview card: drawable, title and background resource, read directly by the
 * adapter.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

public class WidgetPreviewItem {
    public int backgroundResId;
    public int imageResId;
    public String title;

    /**
     * The argument order is image, title, background.
     */
    public WidgetPreviewItem(int imageResId, String title, int backgroundResId) {
        this.imageResId = imageResId;
        this.backgroundResId = backgroundResId;
        this.title = title;
    }
}
