/*
 * Schedules background work with AlarmManager. One alarm is a repeating 15-minute broadcast to
 * AlarmOngoingNotification that accompanies NotificationService; the others wake AlarmService
 * daily at 6, 12 and 18 o'clock. Each schedule call first cancels the matching alarms, so repeated
 * calls replace them instead of stacking. Cancelling works by rebuilding a PendingIntent with the
 * same target component and request code, which AlarmManager matches regardless of extras.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;

import com.gardadex.weather.forecast.awaraapps.pro.receiver.AlarmOngoingNotification;
import com.gardadex.weather.forecast.awaraapps.pro.service.AlarmService;
import com.gardadex.weather.forecast.awaraapps.pro.service.NotificationService;

import java.util.Calendar;

public class AlarmScheduler {

    /**
     * Request_code of alarm run ongoing notification service
     */
    private static int alarmRequestCode = 102;

    public static void startNotificationService(Context context) {
        context.startService(new Intent(context, NotificationService.class));
        // The repeating alarm is rescheduled every time the service is started.
        scheduleOngoingAlarm(context);
    }

    public static void cancelOngoingNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(1122);
        //cancel alarm
        cancelOngoingAlarm(context);
    }

    private static void cancelOngoingAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmOngoingNotification.class);
            alarmManager.cancel(PendingIntent.getBroadcast(context, alarmRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void scheduleOngoingAlarm(Context context) {
        // Cancelling first keeps a single repeating alarm for this request code.
        cancelOngoingAlarm(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AlarmOngoingNotification.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmRequestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // 1000 * 60 * 15 = 900000 ms, and the first run comes one interval after now. The
        // elapsed-realtime clock keeps counting during sleep, the WAKEUP type wakes the device,
        // and inexact repeating lets the system batch the alarm.
        long duration = 1000 * 60 * 15; // once every 15min
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + duration, duration, pi);
    }




    public static void scheduleForecastAlarms(Context context) {
        cancelForecastAlarms(context);

        int startRequestCode = 111;

        // Request codes 111, 112 and 113 keep the three PendingIntents distinct;
        // cancelForecastAlarms relies on these same codes.
        scheduleDailyAlarm(context, startRequestCode++, 6, 0, 0); // 6:00 AM
        scheduleDailyAlarm(context, startRequestCode++, 12, 0, 0); // 12:00 PM
        scheduleDailyAlarm(context, startRequestCode++, 18, 0, 0); // 6:00 PM

    }

    public static void scheduleDailyAlarm(Context context, int requestCode, int hourOfDay, int minute, int second) {
        Intent intent = new Intent(context, AlarmService.class);
        // The hour travels as an extra, and extras do not make PendingIntents distinct, so each
        // alarm needs its own request code.
        intent.putExtra("HOUR_OF_DAY", hourOfDay);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // An hour already past today is first run tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Example: at 13:30, hour 12 gives 12:00 today, which has passed, so the first run moves
        // to 12:00 tomorrow; hour 18 stays at 18:00 today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelForecastAlarms(Context context) {

        int startRequestCode = 111;

        Intent alarmServiceIntent = new Intent(context, AlarmService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // This intent carries no HOUR_OF_DAY extra, yet it still matches the scheduled alarms
        // because PendingIntent matching ignores extras.
        am.cancel(PendingIntent.getService(context, startRequestCode++, alarmServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(context, startRequestCode++, alarmServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(context, startRequestCode++, alarmServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT));

    }
}
