/*
 * Tests the daily forecast alarm that the drawer's tg_alarm toggle schedules. The setClock helpers
 * move Robolectric's clock, which the instrumented service package reads. runAlarm fires a
 * scheduled PendingIntent and runs the AlarmService it starts synchronously. The first test checks
 * that a delivery at 06:02 posts notification 1100 once and that a second delivery in the same
 * hour does nothing. The second test checks that turning the alarm on at 19:00 puts its earliest
 * trigger at 06:00 the next day. ScreenStateReceiverTest also calls setClock.
 */
package com.gardadex.weather.forecast.awaraapps.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.gardadex.weather.forecast.awaraapps.pro.BaseApplication;
import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.RadarActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// Instrumented so that AlarmService's System.currentTimeMillis() reads Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.gardadex.weather.forecast.awaraapps.pro.service")
public class AlarmServiceTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Same as setClock(0, hour, minute): today at hour:minute.
     */
    public static void setClock(int hour, int minute) {
        setClock(0, hour, minute);
    }

    /** Robolectric's clock, which the instrumented package reads, at hour:minute, days after today. */
    static void setClock(int days, int hour, int minute) {
        // Starts from the present, so seconds and milliseconds keep their current values and only
        // the date, hour and minute change. For example, setClock(1, 6, 2) gives tomorrow at 06:02
        // and the current seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
    }

    /**
     * Clearing the started services first makes the next started service the one this send starts.
     * handleIntent then runs AlarmService's work on the calling thread.
     */
    private static void runAlarm(Application app, PendingIntent operation) throws Exception {
        shadowOf(app).clearStartedServices();
        operation.send();
        Robolectric.buildIntentService(AlarmService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    @Test
    public void theDrawerToggleGivesTheDailyForecastOnceInItsHourOpeningTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = HomeLauncher.start(HomeLauncher.place("New York, NY, USA", 40.7128, -74.0060)).get();
        ((ToggleButton) activity.findViewById(R.id.tg_alarm)).performClick();
        // Keeps the scheduled alarm whose intent carries HOUR_OF_DAY 6. If several match, the last
        // one wins. If none matches, it stays null and runAlarm fails on it.
        PendingIntent six = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("HOUR_OF_DAY", -1) == 6) {
                six = alarm.operation;
            }
        }

        // Tomorrow's 06:02 is hours after the home page cached the forecast (by the real clock):
        // the cache is shown, then fetched again, and the answer posted once more.
        List<Request<?>> queued = new ArrayList<>();
        List<Request<?>> finished = new ArrayList<>();
        // Records every request queued and finished on the app's shared Volley queue, so the test
        // can wait for the network work the alarm causes.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.add(request);
            }
        };
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener(listener);
        setClock(1, 6, 2);
        runAlarm(app, six);
        // Waits until at least one request was queued and every queued request has finished; an
        // empty queue alone would pass the containsAll check too early.
        ServerRule.waitUntil(() -> !queued.isEmpty() && finished.containsAll(queued));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // 1100 is the id the daily forecast notification is posted under.
        Notification notification = shadowOf(manager).getNotification(1100);
        assertEquals("New York, NY, USA", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text must be a whole Celsius number with the degree sign, then text in parentheses,
        // for example "-3°C (Clear)".
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).matches("-?\\d+\u00b0C \\(.+\\)"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Delivered again in the same hour: nothing is fetched or posted.
        manager.cancelAll();
        queued.clear();
        // 06:04 falls in the same hour as the first delivery.
        setClock(1, 6, 4);
        runAlarm(app, six);
        // The listener is removed before the assertions so it doesn't keep recording into later
        // work.
        BaseApplication.getInstance().getRequestQueue().removeRequestEventListener(listener);
        assertTrue(queued.isEmpty());
        assertNull(shadowOf(manager).getNotification(1100));
    }

    @Test
    @Config(instrumentedPackages = {"com.gardadex.weather.forecast.awaraapps.pro.service",
            "com.gardadex.weather.forecast.awaraapps.pro.helpers"})
    public void turnedOnInTheEveningTheFirstForecastComesTomorrowAtSix() {
        Application app = RuntimeEnvironment.getApplication();
        Preference.saveAddress(app, HomeLauncher.place("Paris, France", 48.8566, 2.3522));
        // 19:00 today is already past 06:00, so the first trigger must roll over to tomorrow.
        setClock(19, 0);
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, new Intent(app, RadarActivity.class)).setup().get();
        ((ToggleButton) radar.findViewById(R.id.tg_alarm)).performClick();
        // Takes the earliest trigger time among the alarms that carry an HOUR_OF_DAY extra; alarms
        // without the extra are ignored.
        long first = Long.MAX_VALUE;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("HOUR_OF_DAY")) {
                first = Math.min(first, alarm.triggerAtTime);
            }
        }
        // The expected time is built from the shadow clock the app reads: tomorrow at 06:00:00.
        // Milliseconds are left as the clock had them, so the app's own calculation must keep them
        // the same way.
        Calendar six = Calendar.getInstance();
        six.setTimeInMillis(ShadowSystem.currentTimeMillis());
        six.add(Calendar.DATE, 1);
        six.set(Calendar.HOUR_OF_DAY, 6);
        six.set(Calendar.MINUTE, 0);
        six.set(Calendar.SECOND, 0);
        assertEquals(six.getTimeInMillis(), first);
    }
}
