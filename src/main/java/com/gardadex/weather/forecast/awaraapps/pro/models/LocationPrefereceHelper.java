/*
 * Writes and reads one int, a location position, under the preference key "POSITION" through
 * PreferenceHelper. When nothing was saved, the getter returns whatever that helper yields.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;

public class LocationPrefereceHelper {
    public void setLocationPosition(int mPosition, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", mPosition, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }
}
