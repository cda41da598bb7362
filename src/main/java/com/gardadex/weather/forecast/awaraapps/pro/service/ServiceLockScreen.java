package com.gardadex.weather.forecast.awaraapps.pro.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.receiver.LockScreenReceiver;

/**
 * Keeps the lock screen armed while it is enabled. Screen on and off broadcasts reach only
 * receivers registered at run time, so this service holds one LockScreenReceiver registered for
 * them as long as it runs; the receiver then shows LockScreen on screen on.
 */
public class ServiceLockScreen extends Service {

    /**
     * One instance for the service's life, so the receiver's call-state flags carry over between
     * broadcasts.
     */
    private LockScreenReceiver lockScreenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With the preference off the service stops without registering anything.
        if (!PreferenceHelper.isLockScreenEnable(this)) {
            stopSelf();
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            lockScreenReceiver = new LockScreenReceiver();
            registerReceiver(lockScreenReceiver, filter);
        }
    }

    /**
     * Sticky, so the system restarts the service after killing it; onCreate then checks the
     * preference again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (lockScreenReceiver != null) {
            unregisterReceiver(lockScreenReceiver);
            lockScreenReceiver = null;
        }
        super.onDestroy();
    }
}
