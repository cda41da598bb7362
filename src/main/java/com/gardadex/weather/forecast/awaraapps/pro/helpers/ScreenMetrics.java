/*
 * Each call reads fresh DisplayMetrics from the window manager's default display, so the values
 * follow rotation: width and height swap between orientations, which is why getScreenLongSide
 * takes the larger of the two. The status bar height comes from the platform's own dimension
 * resource, not from the display.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes in pixels, read from the default display the way the home screen sizes its drawer.
 */
public class ScreenMetrics {

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * The longer of width and height, whatever the orientation.
     */
    public static int getScreenLongSide(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        // For a 1080x1920 portrait display this is 1920, and still 1920 after rotating to
        // 1920x1080.
        return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * The system's status bar height, or 0 when the system doesn't declare one.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier looks the dimension up by name in the android package and returns 0 when
        // there is none, which the check below turns into a height of 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
