/*
 * Callbacks a lock-screen page uses to reach the service: one request to unlock and three reports
 * of user interaction, each a plain call with no arguments.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.listeners;

/**
 * Lock-screen pages tell the service about touches and ad interaction, and ask it to unlock.
 */
public interface PageSwipeListener {
    void unlock();

    /**
     * A banner ad was opened or sent the user out of the lock screen.
     */
    void onAdInteraction();

    /**
     * A touch on the hourly list of the details page.
     */
    void onHourListTouched();

    /**
     * A touch on the slide-to-unlock bar.
     */
    void onUnlockBarTouched();
}
