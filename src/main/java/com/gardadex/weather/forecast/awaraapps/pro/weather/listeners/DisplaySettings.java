/*
 * Declares a lock-screen click callback whose default body does nothing, so an implementer
 * overrides it only where a click needs handling.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.listeners;

import android.view.View;

/**
 * Clicks on the lock-screen buttons (share, rate, settings, camera, Done). The boolean says
 * whether the settings dialog is being opened (true) or closed (false). Holders that only pass it
 * on keep the empty body.
 */
public interface DisplaySettings {
    default void onViewClicked(View view, boolean isOpen) {
    }
}
