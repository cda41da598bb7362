/*
 * Stores the user's saved address list as one Gson JSON array under WEATHER_LIST in a private
 * SharedPreferences file. Every change reads the whole list, edits it and writes it back through
 * saveDataBase. saveDataBase commits synchronously and then refreshes all widgets.
 */
package com.gardadex.weather.forecast.awaraapps.pro.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";


    /**
     * commit writes before returning, so the widget refresh that follows reads the new list.
     */
    public static void saveDataBase(Context context, List<Address> addresses) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(addresses);
        editor.putString(WEATHER_LIST, jsonFavorites);
        editor.commit();
        WeatherUtils.updateAllWidgets(context);
    }

    /**
     * Appends without checking for duplicates. Widgets are refreshed twice, once inside
     * saveDataBase and once here.
     */
    public static void saveAddress(Context context, Address address) {
        List<Address> list = getAddressList(context);
        if (list == null) {
            list = new ArrayList();
        }
        list.add(address);
        saveDataBase(context, list);
        WeatherUtils.updateAllWidgets(context);
    }

    /**
     * pos indexes the saved list only, without the current-location entry that ApplicationModules
     * puts first. An index outside the list throws IndexOutOfBoundsException.
     */
    public static void removeDataBase(Context context, int pos) {
        List<Address> list = getAddressList(context);
        if (list != null) {
            list.remove(pos);
            saveDataBase(context, list);
        }
        WeatherUtils.updateAllWidgets(context);
    }

    /**
     * Removes only the first entry whose formatted address equals addr. The list is saved, and
     * widgets refreshed, even when nothing matched.
     */
    public static void removeAddressInDB(Context context, String addr) {
        List<Address> list = getAddressList(context);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).getFormatted_address().equals(addr)){
                    list.remove(i);
                    break;
                }
            }
            saveDataBase(context, list);
        }
    }

    /**
     * Copies the parsed array into a new ArrayList because Arrays.asList is fixed-size, and
     * callers add to and remove from the result. When nothing is stored, it returns an empty list.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList<Address> favorites;
        if (settings.contains(WEATHER_LIST)) {
            String jsonFavorites = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] favoriteItems = gson.fromJson(jsonFavorites,
                    Address[].class);
            List<Address> item = Arrays.asList(favoriteItems);
            favorites = new ArrayList(item);

        } else
            return new ArrayList<>();

        return favorites;
    }
}
