/*
 * Static holder of widget state shared by the providers, the list factories and WidgetService. It
 * covers three kinds of state: a clock-tick receiver registered on the application context,
 * per-widget values saved in SharedPreference (the address index and the expanded flag), and
 * concurrent sets and a map that live only as long as the process. getAddressId goes through
 * AddressResolver, so it applies the same out-of-range rule as the widgets.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared widget state: the clock tick registration, the per-widget address index, the widgets
 * waiting for a refresh and the sets of ids passed between the providers, the list factories and
 * WidgetService. The factories run on binder threads, so every set is thread-safe.
 */
public class WidgetHelper {

    /**
     * Widget ids (as strings) whose hourly list moves one page forward on its next data change.
     * BaseWidgetProvider adds them, HourlyRemoteViewsFactory takes them out.
     */
    public static final Set<String> hourlyNextWidgetIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * The same for the daily list, taken out by DailyWidgetFactory.
     */
    public static final Set<String> dailyNextWidgetIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Address ids whose fetch failed with no stored data. The providers start no automatic refresh
     * for them; a manual refresh or a successful fetch takes the id out again.
     */
    public static final Set<String> failedAddressIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Widget id -> address id of the widgets whose refresh is running.
     */
    private static final Map<Integer, String> refreshingWidgets = new ConcurrentHashMap<Integer, String>();

    /**
     * Kept so that stop can unregister the same instance; null means no registration is live,
     * which makes repeated starts register only once.
     */
    private static ClockReceiver clockReceiver;

    /**
     * ACTION_TIME_TICK is delivered only to receivers registered at run time, so the clock of the
     * widgets is driven from the application context.
     */
    public static void startWidgetUpdates(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new ClockReceiver();
            // Registered on the application context rather than the caller's, so it is not tied to
            // a short-lived context, and stopWidgetUpdates unregisters from the same context.
            context.getApplicationContext().registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    public static void stopWidgetUpdates(Context context) {
        if (clockReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is logged and the field is cleared anyway, so a later
            // start registers afresh.
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            clockReceiver = null;
        }
    }

    /**
     * Stored by the last size change of any widget: true when its height reaches the thresholds
     * of BaseWidgetProvider.meetsMinHeight, the height of the "_s8" layouts.
     */
    public static void setExpanded(Context context, boolean expanded) {
        // One key serves all widgets, so with two widgets of different heights the value follows
        // whichever was resized last.
        SharedPreference.setBoolean(context, "KEY_WIDGET_EXPANDED", expanded);
    }

    public static boolean isS8Layout(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WIDGET_EXPANDED", false);
    }

    /**
     * Index in ApplicationModules.getAddressList of the address a widget shows, 0 until the widget
     * is moved to another one.
     */
    public static int getAddressIndex(Context context, int appWidgetId) {
        // Keyed per widget id (widget 42 reads "KEY_WIDGET_ADDRESS_INDEX_42"), so each widget
        // keeps its own position.
        return SharedPreference.getInt(context, "KEY_WIDGET_ADDRESS_INDEX_" + appWidgetId, 0);
    }

    public static void setAddressIndex(Context context, int appWidgetId, int index) {
        SharedPreference.setInt(context, "KEY_WIDGET_ADDRESS_INDEX_" + appWidgetId, index);
    }

    /**
     * Id of the address the widget shows, "" when there is none.
     */
    public static String getAddressId(Context context, int appWidgetId) {
        // An empty address list gives null here and so "", and an index past the end of the list
        // gives the first address's id.
        Address address = new AddressResolver().resolveAddress(context, getAddressIndex(context, appWidgetId), appWidgetId);
        if (address == null) {
            return "";
        }
        return ApplicationModules.getAddressId(address);
    }

    /**
     * Marks the widget as refreshing the address until markRefreshed is called for that address.
     */
    public static void bindWidgetAddress(int appWidgetId, String addressId) {
        // put replaces any earlier entry, so a widget is tied to at most one address at a time.
        refreshingWidgets.put(appWidgetId, addressId);
    }

    public static boolean isRefreshing(int appWidgetId) {
        return refreshingWidgets.containsKey(appWidgetId);
    }

    public static void markRefreshed(String addressId) {
        // Removing through the values view drops every entry with that value: if widgets 3 and 7
        // are both refreshing "a1", one call clears both.
        refreshingWidgets.values().removeAll(Collections.singleton(addressId));
    }
}
