/*
 * Wraps NotificationManagerCompat's check in an object that keeps the Context given at
 * construction; each call asks the system again and nothing is cached.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Tells whether the user allows this app's notifications; the daily and ongoing notification
 * toggles work only while they are allowed.
 */
public class NotificationChecker {

    private Context context;

    public NotificationChecker(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
