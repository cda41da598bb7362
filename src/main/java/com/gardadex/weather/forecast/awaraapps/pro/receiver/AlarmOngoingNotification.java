/*
 * Restarts NotificationService on each received broadcast, but only when the stored
 * KEY_NOTIFICATION_ONGOING flag is true. Any exception from reading the flag or starting the
 * service is logged instead of escaping onReceive.
 */
package com.gardadex.weather.forecast.awaraapps.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.service.NotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                context.startService(new Intent(context, NotificationService.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
