/*
 * Stores three kinds of location data: the detected country as a plain preference string, the
 * famous cities handed to ApplicationModules, and reverse-geocoded places in one JSON object under
 * GEO_PLACES_DATA. trackPlace and findPlace share that object. Each reads and parses the whole
 * stored text; trackPlace then stores the whole object again, so entries build up and are replaced
 * only by key. Both build keys with getPlaceKey, so the coordinate strings must be rounded the
 * same way on both sides to find each other.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.models.FamousCity;
import com.gardadex.weather.forecast.awaraapps.pro.models.GeoPlace;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Keeps what was learnt about where the user is: the country found by the IP lookup, the bundled
 * famous cities, and reverse-geocoded places keyed by their rounded coordinates.
 */
public class CountryTracker {

    private static final String DETECTED_COUNTRY = "DETECTED_COUNTRY";

    private static final String GEO_PLACES = "GEO_PLACES_DATA";

    public static void trackCountry(Context context, String country) {
        // A null country leaves any country detected earlier in storage.
        if (context == null || country == null) {
            return;
        }
        SharedPreference.setString(context, DETECTED_COUNTRY, country);
    }

    /**
     * json is a JSON array of FamousCity objects. It replaces the stored famous cities; a null json
     * stores nothing, and malformed json throws to the caller.
     */
    public static void saveFamousCities(Context context, String json) {
        if (json == null) {
            return;
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // FamousCity objects instead of generic maps.
        Type cityListType = new TypeToken<List<FamousCity>>() {
        }.getType();
        List<FamousCity> cities = new Gson().fromJson(json, cityListType);
        ApplicationModules.getInstance().insertFamousCity(context, cities);
    }

    /**
     * The key is latitude + "ll" + longitude of the already rounded strings, so "21.0285" and
     * "105.8542" give "21.0285ll105.8542". A place with the same key replaces the earlier one.
     */
    public static void trackPlace(Context context, GeoPlace place) {
        if (context == null || place == null) {
            return;
        }
        try {
            // A missing preference starts from the empty object "{}"; stored text that is not a
            // JSON object makes JSONObject throw, and then the error is logged and nothing is
            // saved.
            JSONObject data = new JSONObject(SharedPreference.getString(context, GEO_PLACES, "{}"));
            // The place is stored as a JSON string value inside the object, not as a nested
            // object, which is why findPlace reads it back with getString.
            data.put(getPlaceKey(place.latitude, place.longitude), new Gson().toJson(place));
            SharedPreference.setString(context, GEO_PLACES, data.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Looks up the place saved under the same rounded coordinates. Returns null when none is saved
     * or the stored data can't be read.
     */
    public static GeoPlace findPlace(Context context, String latitude, String longitude) {
        if (context == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(SharedPreference.getString(context, GEO_PLACES, "{}"));
            String key = getPlaceKey(latitude, longitude);
            if (data.has(key)) {
                // The stored string is parsed again with Gson into a new GeoPlace on each lookup.
                return new Gson().fromJson(data.getString(key), GeoPlace.class);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    private static String getPlaceKey(String latitude, String longitude) {
        // trim removes spaces only at the ends: " 21.0285" and "105.8542 " still give
        // "21.0285ll105.8542", but a space at the end of the latitude stays before "ll". A null
        // coordinate becomes the text null in the key.
        return (latitude + "ll" + longitude).trim();
    }
}
