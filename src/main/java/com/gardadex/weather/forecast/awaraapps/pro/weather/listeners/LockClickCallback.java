/*
 * Declares a row-click callback for detail pages with an empty default body, so lock-screen
 * implementers need not override it.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.listeners;

import android.view.View;

/**
 * Click on an hourly or daily row that asks for its detail page. On the lock screen there is no
 * detail page, so the body stays empty there.
 */
public interface LockClickCallback {
    default void openDetailPage(View view, boolean check) {
    }
}
