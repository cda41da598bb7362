/*
 * Keeps a static set of activity-side observers and tells each one about a wind-speed-unit change
 * before handing the change to the fragments through AppConstants.TemperatureUpdater. The
 * copy-on-write set skips duplicates and loops over a snapshot, so callbacks may register or
 * unregister during a notification.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.notifier;

import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.gardadex.weather.forecast.awaraapps.pro.weather.observer.windspeed.WindSpeedUnitObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Wind-speed unit changed (saved before this fires). Tells every registered activity, then every
 * registered fragment, once each.
 */
public final class WindSpeedUnitNotifier {
    private static final Set<WindSpeedUnitObserver> observers = new CopyOnWriteArraySet<>();

    public static void register(WindSpeedUnitObserver observer) {
        observers.add(observer);
    }

    public static void unregister(WindSpeedUnitObserver observer) {
        observers.remove(observer);
    }

    public static void notifyChanged() {
        for (WindSpeedUnitObserver observer : observers) {
            observer.onWindSpeedUnitChanged();
        }
        AppConstants.TemperatureUpdater.dispatchWindSpeedUnitChanged();
    }
}
