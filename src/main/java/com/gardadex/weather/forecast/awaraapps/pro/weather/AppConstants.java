/*
 * Holds app-wide static state: shared ad views, the selected index, single theme, icon, unit and
 * colour stores, fragment tags, a debug flag and five static callback registries. Fragments add
 * themselves to the registries and each dispatch method walks one registry and calls one callback
 * method on every member. timeUpdater drives the minute refresh through the DataUpdater registry.
 * Each registry is a CopyOnWriteArraySet, so one callback is held once however often it registers,
 * and a dispatch loop sees a snapshot, letting a callback unregister while being called.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather;

import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.data.DataCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.location.LocationCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.preferences.PreferencesCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.settings.SettingsCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.units.UnitsCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.notifier.DateTimeFormatNotifier;
import com.gardadex.weather.forecast.awaraapps.pro.weather.notifier.TemperatureUnitNotifier;
import com.gardadex.weather.forecast.awaraapps.pro.weather.store.icon.IconStore;
import com.gardadex.weather.forecast.awaraapps.pro.weather.store.color.ColorStore;
import com.gardadex.weather.forecast.awaraapps.pro.weather.store.unit.UnitStore;
import com.gardadex.weather.forecast.awaraapps.pro.weather.store.daily.DailyThemeStore;
import com.gardadex.weather.forecast.awaraapps.pro.weather.store.hourly.HourlyThemeStore;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AppConstants {
    /**
     * Static ad references shared across screens; each stays null until another class assigns it.
     */
    public static InterstitialAd interstitialAd;
    public static AdView adBannerOne;
    public static AdView adBannerTwo;
    public static AdView adBannerThree;
    public static AdView adBannerFour;
    public static AdView adBannerFive;
    public static AdView adBannerSix;
    public static AdView radarBannerAd;
    public static AdView unlockPageAdView;
    public static AdView detailsPageAdView;
    /**
     * Starts at 0; any class can read or change it.
     */
    public static int selectedIndex = 0;
    /**
     * The stores are created once, when this class loads, and every user shares the same instance.
     */
    public static HourlyThemeStore hourlyThemeStore = new HourlyThemeStore();
    public static DailyThemeStore dailyThemeStore = new DailyThemeStore();
    public static IconStore iconStore = new IconStore();
    public static UnitStore unitStore = new UnitStore();
    public static ColorStore colorStore = new ColorStore();
    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";
    public static String supportEmail = "contact@mail.example";
    /**
     * Off unless changed at run time.
     */
    public static boolean debugMode = false;
    /**
     * MainActivity's ACTION_TIME_TICK receiver calls it once a minute.
     */
    public static final TimeUpdater timeUpdater = new TimeUpdater();

    /*
     * Fragment registries: BaseWeatherFragment registers with all five in onCreate and unregisters
     * in onDestroy. Each updater says which event reaches which method. Unit and format changes go
     * through weather.notifier: the notifier tells the registered activities and then calls the
     * dispatch method here, and the notify methods here only call the notifier, so a change reaches
     * every screen once whichever side fires it.
     * The dispatch methods are for the notifiers only.
     */

    /**
     * Temperature unit -> LocationCallback.onTemperatureUnitChanged; wind-speed unit ->
     * LocationCallback.onWindSpeedUnitChanged.
     */
    public static class TemperatureUpdater {
        /**
         * A snapshot set: dispatch iterates a copy, so register or unregister calls during a
         * dispatch do not disturb the loop.
         */
        private static final Set<LocationCallback> callbacks = new CopyOnWriteArraySet<>();

        public static void register(LocationCallback callback) {
            // Registering an instance that is already present leaves the set unchanged.
            callbacks.add(callback);
        }

        public static void unregister(LocationCallback callback) {
            callbacks.remove(callback);
        }

        public static void notifyChanged() {
            TemperatureUnitNotifier.notifyChanged();
        }

        /**
         * Both dispatch methods walk this same registry and call one method on each member.
         */
        public static void dispatchTemperatureUnitChanged() {
            for (LocationCallback callback : callbacks) {
                callback.onTemperatureUnitChanged();
            }
        }

        public static void dispatchWindSpeedUnitChanged() {
            for (LocationCallback callback : callbacks) {
                callback.onWindSpeedUnitChanged();
            }
        }
    }

    /**
     * Pressure unit -> UnitsCallback.onPressureUnitChanged.
     */
    public static class LocationUpdater {
        /**
         * Holds UnitsCallback members and, unlike TemperatureUpdater, has no notifyChanged, so it
         * is reached only through its dispatch method.
         */
        private static final Set<UnitsCallback> callbacks = new CopyOnWriteArraySet<>();

        public static void register(UnitsCallback callback) {
            callbacks.add(callback);
        }

        public static void unregister(UnitsCallback callback) {
            callbacks.remove(callback);
        }

        public static void dispatchPressureUnitChanged() {
            for (UnitsCallback callback : callbacks) {
                callback.onPressureUnitChanged();
            }
        }
    }

    /**
     * 12/24-hour format -> PreferencesCallback.onTimeFormatChanged.
     */
    public static class TimeFormatUpdater {
        /**
         * Holds PreferencesCallback members for 12/24-hour changes.
         */
        private static final Set<PreferencesCallback> callbacks = new CopyOnWriteArraySet<>();

        public static void register(PreferencesCallback callback) {
            callbacks.add(callback);
        }

        public static void unregister(PreferencesCallback callback) {
            callbacks.remove(callback);
        }

        public static void notifyChanged() {
            DateTimeFormatNotifier.notifyTimeFormatChanged();
        }

        public static void dispatchTimeFormatChanged() {
            for (PreferencesCallback callback : callbacks) {
                callback.onTimeFormatChanged();
            }
        }
    }

    /**
     * Minute tick (timeUpdater) -> DataCallback.onDataRefresh; date format ->
     * DataCallback.onDateFormatChanged.
     */
    public static class DataUpdater {
        /**
         * Shared with TimeUpdater, which reads this private set directly as a member of the same
         * outer class.
         */
        private static final Set<DataCallback> callbacks = new CopyOnWriteArraySet<>();

        public static void register(DataCallback callback) {
            callbacks.add(callback);
        }

        public static void unregister(DataCallback callback) {
            callbacks.remove(callback);
        }

        public static void dispatchDateFormatChanged() {
            for (DataCallback callback : callbacks) {
                callback.onDateFormatChanged();
            }
        }
    }

    /**
     * Precipitation unit -> SettingsCallback.onPrecipitationUnitChanged.
     */
    public static class SettingsUpdater {
        /**
         * Holds SettingsCallback members for precipitation unit changes.
         */
        private static final Set<SettingsCallback> callbacks = new CopyOnWriteArraySet<>();

        public static void register(SettingsCallback callback) {
            callbacks.add(callback);
        }

        public static void unregister(SettingsCallback callback) {
            callbacks.remove(callback);
        }

        public static void dispatchPrecipitationUnitChanged() {
            for (SettingsCallback callback : callbacks) {
                callback.onPrecipitationUnitChanged();
            }
        }
    }

    /**
     * Unlike the registries, it keeps no set and is used through the single timeUpdater instance.
     */
    public static class TimeUpdater {
        public void updateTime() {
            // Walks the DataUpdater snapshot, so a fragment destroyed during the tick can
            // unregister without breaking the loop.
            for (DataCallback callback : DataUpdater.callbacks) {
                callback.onDataRefresh();
            }
        }
    }

}
