/*
 * Refreshes every widget through WeatherUtils.updateAllWidgets each time the broadcast arrives,
 * after logging the tick.
 */
package com.gardadex.weather.forecast.awaraapps.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.utility.DebugLog;

/**
 * Handles the clock tick broadcast.
 */
public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");
        WeatherUtils.updateAllWidgets(context);
    }
}
