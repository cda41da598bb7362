/*
 * Decides on each broadcast whether the LockScreen service runs. With the lock screen disabled it
 * just stops it. Otherwise it updates call-state flags when phone-state permission is granted and
 * stops the service. It starts the service again only for screen-on or boot with network
 * available, no call ringing or off-hook, KEY_LOCK_SCREEN set and at least one saved address. In
 * every other case it calls WeatherUtils.stopLockScreen.
 */
package com.gardadex.weather.forecast.awaraapps.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.PermissionHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.service.LockScreen;
import com.utility.DebugLog;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * These flags keep their values between calls on the same instance. Without phone-state
     * permission they are not refreshed.
     */
    public volatile boolean ringing = false;
    public volatile boolean offHook = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherUtils.stopLockScreen(context);
        } else {
            String action = intent.getAction();

            // Track the call state so the lock screen is not shown during a call
            if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                int phoneState = telephonyManager.getCallState();

                switch (phoneState) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        DebugLog.loge("CALL_STATE_RINGING");
                        ringing = true;
                        break;

                    // An answered call is no longer ringing, so ringing is cleared while offHook
                    // is set.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        DebugLog.loge("CALL_STATE_OFFHOOK");
                        offHook = true;
                        ringing = false;
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        DebugLog.loge("CALL_STATE_IDLE");
                        ringing = false;
                        offHook = false;
                        break;
                }
            }

            Intent lockScreen = new Intent(context, LockScreen.class);
            // Stopping first means a qualifying broadcast restarts the service fresh. Stopping a
            // service that is not running has no effect.
            context.stopService(lockScreen);

            // Example: a screen-off broadcast fails the action check and goes to the else branch,
            // stopping the lock screen.
            if (WeatherUtils.isNetworkAvailable(context)
                    && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED)) && !offHook && !ringing
                    && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                try {
                    // With no saved addresses the service stays stopped.
                    if (!ApplicationModules.getAddressList(context).isEmpty())
                        context.startService(lockScreen);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            } else {
                WeatherUtils.stopLockScreen(context);
            }
        }
    }
}
