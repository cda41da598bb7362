package com.gardadex.weather.forecast.awaraapps.pro.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.PermissionHelper;
import com.gardadex.weather.forecast.awaraapps.pro.service.LockScreen;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

/**
 * Registered by WeatherNewsManager for screen on and off. The first screen on of the day (from
 * 05:00, while weather news is enabled) shows today's weather in the LockScreen overlay and marks
 * the news shown for the day.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                || !WeatherNewsManager.shouldShowWeatherNews(context)) {
            return;
        }
        // LockScreen needs the overlay permission (without it, it would open the settings page or
        // turn the lock screen off) and a saved address to show.
        if (!RuntimePermissions.checkOverlayPermission(context)
                || ApplicationModules.getAddressList(context).isEmpty()) {
            return;
        }
        // Not over a ringing or ongoing call; the call state is readable only with the permission.
        if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                return;
            }
        }
        WeatherNewsManager.markWeatherNewsShown(context);
        try {
            context.startService(new Intent(context, LockScreen.class));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
