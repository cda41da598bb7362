/*
 * Wraps Android SharedPreferences to store flags, integers, strings, Gson-serialized objects, a
 * location API key and the radar type. It uses three kinds of store: a file named after the app
 * package, a separate file per key for the SPR boolean pair, and the default shared preferences
 * used by the other SPR, API key and radar methods. A value is visible only to a reader that uses
 * the same store and key. Writes go through apply, so they are queued asynchronously and not
 * confirmed.
 */
package com.gardadex.weather.forecast.awaraapps.pro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.utility.DebugLog;

import java.lang.reflect.Type;

public class PreferenceHelper {
    private static final String PREFERENCE_NAME = "preference";
    private static final String RADAR_TYPE = "RADAR_TYPE";
    private static Context context;

    private static String TAG = "PreferenceHelper";
    /**
     * Cached store shared by getInt and setInt: each call with a non-null context points it at the
     * package-named file, and a call with a null context falls back to whatever an earlier call
     * left here.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private PreferenceHelper() {

    }


    /**
     * Save boolean values preference by context
     */
    public static void saveBoolean(Context mcontext, String key,
                                   boolean value) {
        // A null context skips the write silently.
        if (mcontext != null) {
            SharedPreferences sharedPreferences = mcontext.getSharedPreferences(mcontext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Get boolean values preference by context
     */
    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        // With a null context this returns false regardless of defaultValue.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, defaultValue);
        } else {
            return false;
        }
    }


    /**
     * Get int values preference by context
     */
    public static Integer getInt(Context context, Object key,
                                 Integer defaultValue) {
        if (context != null)
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        try {
            // The key is turned into a string with String.valueOf, so an Integer key 5 and the
            // String "5" address the same entry. If no context has ever set the cached field, or
            // the stored value is not an int, the exception is logged and defaultValue is
            // returned.
            return sharedPreferences.getInt(String.valueOf(key), defaultValue);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return defaultValue;
    }



    /**
     * Set int values preference by context
     */
    public static void setInt(Context context, Object key,
                              Integer value) {
        try {
            // Any failure, including a null context before an earlier call has set the cached
            // store, is logged and the value is not saved.
            if (context != null)
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(String.valueOf(key), value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLockScreenEnable(Context mContext) {
        // Reads the per-key file that saveBooleanSPR writes under this key; returns false when the
        // flag was never saved.
        String key = "KEY_LOCK_SCREEN";
        return getBooleanSPR(key, mContext);
    }

    public static void saveBooleanSPR(String key, boolean value, Context mContext) {
        // The key is both the preference file name and the entry name, so each flag lives in its
        // own file; getBooleanSPR must be given the same key to read it back.
        SharedPreferences pre = mContext.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBooleanSPR(String key, Context mContext) {
        SharedPreferences pre = mContext.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        return pre.getBoolean(key, false);
    }

    public static void saveStringSPR(String key, String value,
                                     Context mContext) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(mContext).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveObjectSPR(Object inputObject, String key, Context context) {
        // A null object, key or context makes this a no-op.
        if (inputObject == null || key == null || context == null) return;
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            Gson gson = new Gson();
            // Gson serialises the object's fields to a JSON string, and getObjectSPR needs a
            // matching Type to rebuild it; any serialisation error is printed and nothing is
            // stored.
            String json = gson.toJson(inputObject);
            if (json != null) {
                editor.putString(key, json);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Object getObjectSPR(String key, Type type, Context context) {

        Object builtObject = null;
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            String existingData = sharedPref.getString(key, "");
            Gson gson = new Gson();
            // Malformed JSON is caught and yields null; the caller casts the returned Object to
            // the type it expects.
            builtObject = gson.fromJson(existingData, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return builtObject;
    }

    public static String getStringKey(String key,
                                      Context mContext) {
        SharedPreferences pre = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // A missing key yields the literal "fail" rather than null.
        return pre.getString(key, "fail");
    }

    // Create a method for save Integer
    public static void saveIntSPR(String key, int value, Context mContext) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(mContext).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // create a method for get Integer
    public static int getIntSPR(String key, Context mContext) {
        SharedPreferences pre = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // A missing key yields 0, so a stored 0 and an absent value look the same.
        return pre.getInt(key, 0);
    }

    public static void saveApiKeyFindLocation(Context mContext, String json) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(mContext).edit();
        editor.putString("API_KEY", json);
        editor.apply();
    }

    public static String getApiKeyFindLocation(Context mContext) {
        SharedPreferences pre = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Returns "" until saveApiKeyFindLocation has stored a value.
        return pre.getString("API_KEY", "");
    }

    public static String getRadarType(Context mContext) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Falls back to "TEMPERATURE" until setRadarType stores a value under the same RADAR_TYPE
        // key.
        return pre.getString(RADAR_TYPE, "TEMPERATURE");
    }

    public static void setRadarType(Context mContext, String radarType) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(mContext).edit();
        editor.putString(RADAR_TYPE, radarType);
        editor.apply();
    }

}
