/*
 * Ties a widget to one entry of the stored address list and moves it along that list. Reading the
 * address and its weather goes through ApplicationModules, while the next and previous methods
 * update the per-widget index kept by WidgetHelper and then broadcast an update so the provider
 * redraws. Both paths treat an index outside the list as 0.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;

import java.util.List;

/**
 * Finds the address a widget shows from its index in the address list, its stored weather, and
 * moves the widget to the next or previous address.
 */
public class AddressResolver {

    public AddressResolver() {
    }

    /**
     * An index outside the list falls back to the first address. An empty list gives null.
     */
    public Address resolveAddress(Context context, int index, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }
        // Example: with 3 addresses, an index of 5 left over after deletions falls back to 0, and
        // so does -1.
        if (index < 0 || index >= addresses.size()) {
            index = 0;
        }
        return addresses.get(index);
    }

    /**
     * Null when nothing is stored for the address.
     */
    public WeatherEntity getWeatherEntity(Context context, Address address) {
        return ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    public void showNextAddress(Context context, int appWidgetId, Class<?> providerClass) {
        moveAddress(context, appWidgetId, providerClass, 1);
    }

    public void showPreviousAddress(Context context, int appWidgetId, Class<?> providerClass) {
        moveAddress(context, appWidgetId, providerClass, -1);
    }

    /**
     * Steps the widget's index, wrapping at both ends of the list, and asks the provider to redraw
     * that widget.
     */
    private void moveAddress(Context context, int appWidgetId, Class<?> providerClass, int step) {
        int count = ApplicationModules.getAddressList(context).size();
        if (count == 0) {
            return;
        }
        int index = WidgetHelper.getAddressIndex(context, appWidgetId);
        // An index outside the list shows the first address, so it steps from there.
        if (index < 0 || index >= count) {
            index = 0;
        }
        // Adding count keeps the sum non-negative, because Java's % keeps the sign of the
        // dividend: with count 3, index 0 and step -1 give (0-1+3)%3 = 2, and index 2 with step 1
        // gives 6%3 = 0.
        index = (index + step + count) % count;
        WidgetHelper.setAddressIndex(context, appWidgetId, index);

        // The intent names the provider class explicitly and carries only this widget id, so only
        // this one widget is redrawn.
        Intent intent = new Intent(context, providerClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        context.sendBroadcast(intent);
    }
}
