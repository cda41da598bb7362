/*
 * Keeps a static set of activity-side observers and fans a temperature-unit change out to them
 * first, then to the fragments through AppConstants.TemperatureUpdater. An observer is in the set
 * from register until unregister, and a static flag turns away calls made during delivery.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.notifier;

import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.gardadex.weather.forecast.awaraapps.pro.weather.observer.temperature.TemperatureUnitObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Temperature unit changed. The value is saved before this fires, so receivers re-read it.
 * UnitSettingsDialog fires it here, the drawer toggles through AppConstants.TemperatureUpdater;
 * either way every registered activity and then every registered fragment is told once.
 */
public final class TemperatureUnitNotifier {
    /**
     * The copy-on-write set ignores a second register of the same observer and iterates over a
     * snapshot, so an observer may register or unregister from inside its callback without
     * breaking the loop; the change applies from the next notification.
     */
    private static final Set<TemperatureUnitObserver> observers = new CopyOnWriteArraySet<>();
    /**
     * NavigationDrawerFragment sets its toggle from the saved value in the callback, and the
     * toggle fires this again from inside the delivery. That inner call is dropped: the outer one
     * is still delivering the same saved value to everyone.
     */
    private static boolean dispatching;

    public static void register(TemperatureUnitObserver observer) {
        observers.add(observer);
    }

    public static void unregister(TemperatureUnitObserver observer) {
        observers.remove(observer);
    }

    public static void notifyChanged() {
        if (dispatching) {
            return;
        }
        dispatching = true;
        // The finally clears the flag even when an observer throws; if it stayed set, every later
        // change would be dropped.
        try {
            for (TemperatureUnitObserver observer : observers) {
                observer.onTemperatureUnitChanged();
            }
            AppConstants.TemperatureUpdater.dispatchTemperatureUnitChanged();
        } finally {
            dispatching = false;
        }
    }
}
