/*
 * Static entry points that forward date-format and time-format changes to AppConstants updaters.
 * The time-format path sets a static flag for the whole dispatch and drops any call made while the
 * flag is set, so a listener that fires it again from inside its callback causes no second round.
 * The try/finally clears the flag even when a receiver throws, so later changes still go out.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.notifier;

import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;

/**
 * 12/24-hour format or date format changed (saved before these fire). No activity listens; each
 * registered fragment is told once. UnitSettingsDialog fires the time format here, the drawer
 * toggles through AppConstants.TimeFormatUpdater.
 */
public final class DateTimeFormatNotifier {
    /**
     * NavigationDrawerFragment sets its toggle from the saved value in the callback, and the
     * toggle fires the time format again from inside the delivery. That inner call is dropped:
     * the outer one is still delivering the same saved value to everyone.
     */
    private static boolean dispatchingTimeFormat;

    public static void notifyTimeFormatChanged() {
        if (dispatchingTimeFormat) {
            return;
        }
        dispatchingTimeFormat = true;
        try {
            AppConstants.TimeFormatUpdater.dispatchTimeFormatChanged();
        } finally {
            dispatchingTimeFormat = false;
        }
    }

    public static void notifyDateFormatChanged() {
        AppConstants.DataUpdater.dispatchDateFormatChanged();
    }
}
