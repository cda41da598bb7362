/*
 * Forwards a precipitation-unit change straight to AppConstants.SettingsUpdater; it holds no state
 * and has no observers of its own.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.notifier;

import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;

/**
 * Precipitation unit changed (saved before this fires). No activity listens; tells every
 * registered fragment once.
 */
public final class PrecipitationUnitNotifier {

    public static void notifyChanged() {
        AppConstants.SettingsUpdater.dispatchPrecipitationUnitChanged();
    }
}
