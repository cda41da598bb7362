/*
 * Drives the transparent weather widgets of several sizes end to end against the local
 * WeatherServer. addWidget places a widget through ShadowAppWidgetManager. The WorkQueue shadow
 * captures the WidgetService work this enqueues, and runWork executes that work and waits until
 * the forecast for PLACE is saved with a fresh update time. Views are read back from the shadow's
 * inflated widget view or from the widget's last RemoteViews, which PartialUpdates keeps complete.
 * Each test starts with an empty work list and Paris saved as the address, and tearDown restores
 * the default time zone that the day-label tests change.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets.transparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.SettingActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Geometry;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Location;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.service.WidgetService;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.WidgetHelper;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.base.BaseWidgetProvider;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.hourly.WidgetHourlyService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetTransparentProviderTest.WorkQueue.class, WidgetTransparentProviderTest.PartialUpdates.class})
public class WidgetTransparentProviderTest {

    // This is the formatted address WeatherServer builds for Paris: name, region and country,
    // because the name and region differ. forecast() uses this exact string as the key of the
    // saved weather.
    private static final String PLACE = "Paris, Île-de-France, France";
    // Tokyo's name and region are equal, so the server's formatted address for it drops the
    // region.
    private static final String TOKYO = "Tokyo, Japan";

    /** Keeps the work JobIntentService enqueues, which Robolectric's JobScheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so tests can read it without the shadow instance. setUp clears it so work from
         * one test does not carry into the next.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            // The intent is recorded and the parent still runs, so the shadow's own record of the
            // job is unchanged.
            return super.enqueue(job, item);
        }
    }

    /** Merges a partial update into the widget's last views, as the device's widget service does. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // widgetInfos and lastRemoteViews are private fields of ShadowAppWidgetManager read by
            // name. Merging onto the stored views and then doing a full update keeps both earlier
            // and partial actions in what getViewFor later inflates.
            Object info = ((Map<?, ?>) ReflectionHelpers.getField(this, "widgetInfos")).get(appWidgetId);
            RemoteViews last = ReflectionHelpers.getField(info, "lastRemoteViews");
            last.mergeRemoteViews(views);
            updateAppWidget(appWidgetId, last);
        }
    }

    @Rule
    public ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    // The JVM default zone is captured when the test object is built, so tearDown can restore it
    // after tests that change it.
    private final TimeZone zone = TimeZone.getDefault();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        WorkQueue.work.clear();
        widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        Address address = new Address();
        address.setFormatted_address(PLACE);
        address.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        // The widgets are expected to show this saved address as their place name.
        Preference.saveAddress(app, address);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Places a widget of the provider. Robolectric hands a broadcast for one provider to every
     * receiver whose filter takes the action, so the other sizes stop listening.
     */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(app).getRegisteredReceivers()) {
            // Only other BaseWidgetProvider classes are dropped; the exact-class comparison keeps
            // the requested provider registered.
            if (w.broadcastReceiver instanceof BaseWidgetProvider && w.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        return widgets.createWidget(provider, layout);
    }

    /** Runs the queued WidgetService work in one service as the job would, and waits until the forecast is saved. */
    private WeatherEntity runWork() {
        // Placing a widget or tapping refresh must already have queued work, or there is nothing
        // to run.
        assertTrue("no work queued", !WorkQueue.work.isEmpty());
        WidgetService service = Robolectric.buildService(WidgetService.class, WorkQueue.work.get(0)).create().get();
        // The loop runs over a copy because each intent is removed from the shared list inside it;
        // removing from the list being iterated would throw ConcurrentModificationException.
        for (Intent intent : new ArrayList<>(WorkQueue.work)) {
            WorkQueue.work.remove(intent);
            ReflectionHelpers.callInstanceMethod(service, "onHandleWork",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        }
        // Only a forecast saved at or after this moment counts, so a saved copy that is older does
        // not end the wait.
        final long start = System.currentTimeMillis();
        ServerRule.waitUntil(() -> forecast() != null && forecast().getUpdatedTime() >= start);
        // Two seconds of looper time also run work posted with a delay after the save.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return forecast();
    }

    private WeatherEntity forecast() {
        // Gives null until weather for PLACE has been saved.
        return ApplicationModules.getInstance().getWeatherData(app, PLACE);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private RemoteViews lastViews(int widgetId) {
        Object info = ((Map<?, ?>) ReflectionHelpers.getField(widgets, "widgetInfos")).get(widgetId);
        return ReflectionHelpers.getField(info, "lastRemoteViews");
    }

    @Test
    public void addedWidgetShowsTemperatureAndPlaceFromServer() {
        int id = addWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        assertEquals(PLACE, text(id, R.id.tv_address_name));
        assertEquals("--", text(id, R.id.tv_temp));

        double f = runWork().getCurrently().getTemperature();
        // The server answers in US units, so f is in °F, and the widget shows Celsius from the
        // rounded Fahrenheit value. For example, f = 68.4 rounds to 68, and (68 − 32) / 1.8 = 20
        // gives "20".
        assertEquals(String.valueOf(Math.round((Math.round(f) - 32) / 1.8)), text(id, R.id.tv_temp));
        assertEquals(PLACE, text(id, R.id.tv_address_name));

        // the minute tick redraws the widget, here in the unit chosen meanwhile
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // With Fahrenheit saved, the tick redraw shows the rounded value itself, "68" in the
        // example above.
        assertEquals(String.valueOf(Math.round(f)), text(id, R.id.tv_temp));
    }

    @Test
    public void dayLabelWithAChosenDateFormatIsTheDevicesDate() {
        // a device zone whose date differs from GMT's right now
        boolean am = java.time.ZonedDateTime.now(ZoneOffset.UTC).getHour() < 12;
        // Etc/GMT+12 is UTC−12 (POSIX sign inversion) and Pacific/Kiritimati is UTC+14. At 09:00
        // UTC the first reads 21:00 of the previous day; at 15:00 UTC the second reads 05:00 of
        // the next day.
        TimeZone.setDefault(TimeZone.getTimeZone(am ? "Etc/GMT+12" : "Pacific/Kiritimati"));
        SharedPreference.setString(app, "DATE_FORMAT", "dd.MM.yyyy");
        int id = addWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        runWork();
        // With a date format chosen, the day label must match the widget's own date field, which
        // uses the device zone.
        assertEquals(text(id, R.id.tv_widget_date), text(id, R.id.tv_widget_day));
    }

    @Test
    public void dayLabelOfAPlacesWidgetIsThePlacesDate() {
        // a device zone whose date differs from the place's right now
        boolean am = ZonedDateTime.now(ZoneId.of("Europe/Paris")).getHour() < 12;
        // The same choice is made relative to Paris. A Paris morning is the previous evening at
        // UTC−12, and a Paris afternoon or evening is already the next day in Kiritimati.
        TimeZone.setDefault(TimeZone.getTimeZone(am ? "Etc/GMT+12" : "Pacific/Kiritimati"));
        int id = addWidget(WidgetTransparentProvider_5x1.class, R.layout.view_widget_transparent_5x1);
        runWork();
        // The app's medium date format, pinned to Paris's zone. The label only has to end with it,
        // so text before the date is allowed.
        java.text.DateFormat paris = android.text.format.DateFormat.getMediumDateFormat(app);
        paris.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        assertTrue(text(id, R.id.tv_widget_day), text(id, R.id.tv_widget_day).endsWith(paris.format(new Date())));
    }

    @Test
    public void resizeToATallerCellPicksTheLargerLayout() {
        int id = addWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        assertEquals(R.layout.view_widget_transparent_4x1, lastViews(id).getLayoutId());
        // Reporting a maximum size of 400 × 130 is expected to switch the 4x1 widget to its note8
        // layout.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 400);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 130);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.view_widget_transparent_4x1_note8, lastViews(id).getLayoutId());
    }

    @Test
    public void hourlyListPagesByFiveRowsOnTap() throws Exception {
        int id = addWidget(WidgetTransparentProvider_4x4.class, R.layout.view_widget_transparent_4x4);
        runWork();
        Intent adapter = null;
        // Finds the adapter intent set on widget_hourly_list by reading the private action list of
        // RemoteViews and the fields of its SetRemoteViewsAdapterIntent entries by name.
        for (Object action : (List<?>) ReflectionHelpers.getField(lastViews(id), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == R.id.widget_hourly_list) {
                adapter = ReflectionHelpers.getField(action, "mIntent");
            }
        }
        assertEquals(WidgetHourlyService.class.getName(), adapter.getComponent().getClassName());
        // Builds the hourly service from that intent and asks it directly for the factory the
        // launcher would bind to.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetHourlyService.class, adapter)
                .create().get().onGetViewFactory(adapter);
        factory.onCreate();
        ListView list = widgets.getViewFor(id).findViewById(R.id.widget_hourly_list);
        String[] first = rows(factory, list);

        // a row tap sends the list's template; the host then reloads the list
        ((PendingIntent) list.getTag()).send(app, 0, new Intent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        factory.onDataSetChanged();
        String[] next = rows(factory, list);
        for (int i = 0; i < 5; i++) {
            // Rows are 24-hour HH:MM times, and each one on the next page is five hours later; for
            // example, 21:00 becomes 02:00, because plusHours wraps at midnight.
            assertEquals(LocalTime.parse(first[i]).plusHours(5).toString(), next[i]);
        }
    }

    private static String[] rows(RemoteViewsService.RemoteViewsFactory factory, ListView list) {
        // Each page has exactly five rows. Each row is applied against the list for its context
        // and parent before its time label is read.
        assertEquals(5, factory.getCount());
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            View row = factory.getViewAt(i).apply(list.getContext(), list);
            rows[i] = ((TextView) row.findViewById(R.id.tv_day_item_widget_hourly)).getText().toString();
        }
        return rows;
    }

    @Test
    public void refreshButtonRefetchesStaleData() {
        int id = addWidget(WidgetTransparentProvider_5x1.class, R.layout.view_widget_transparent_5x1);
        WeatherEntity entity = runWork();
        // The saved time is moved back one hour (3,600,000 ms) so that a refresh finds the data
        // stale.
        entity.setUpdatedTime(System.currentTimeMillis() - 3600000L);
        ApplicationModules.getInstance().saveWeatherData(app, PLACE, entity);

        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Just after the tap, the refresh animation view must be visible, before any new data
        // arrives.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());

        // The refetched forecast must be under a minute old, and the plain refresh icon must be
        // visible again.
        assertTrue(System.currentTimeMillis() - runWork().getUpdatedTime() < 60000L);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).getVisibility());
    }

    @Test
    public void refreshTapKeepsTheWeatherWhenTheLauncherRebuildsTheWidget() {
        int id = addWidget(WidgetTransparentProvider_4x4.class, R.layout.view_widget_transparent_4x4);
        runWork();
        String temperature = text(id, R.id.tv_temp);
        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Rebuilding the view from the stored RemoteViews, as after a rotation, shows whether the
        // animation state, temperature and place were sent to the widget or were only set on the
        // live view.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(temperature, text(id, R.id.tv_temp));
        assertEquals(PLACE, text(id, R.id.tv_address_name));
    }

    @Test
    public void refreshesOfTwoPlacesQueuedTogetherEachShowTheirOwnWeather() {
        Address tokyo = new Address();
        tokyo.setFormatted_address(TOKYO);
        tokyo.setGeometry(new Geometry(new Location(35.6762, 139.6503)));
        Preference.saveAddress(app, tokyo);
        int paris = addWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        // Tokyo holds fresh weather of 212 F (100 C); Paris's turns stale
        JsonObject json = new Gson().toJsonTree(runWork()).getAsJsonObject();
        // A copy of the fresh Paris forecast, with currently.temperature set to 212, is saved
        // under TOKYO's key. It keeps Paris's recent update time, so it counts as fresh; 212 °F is
        // (212 − 32) / 1.8 = 100 °C.
        json.getAsJsonObject("currently").addProperty("temperature", 212);
        ApplicationModules.getInstance().saveWeatherData(app, TOKYO, new Gson().fromJson(json, WeatherEntity.class));
        WeatherEntity stale = forecast();
        // An update time of 0 makes the Paris data as stale as possible.
        stale.setUpdatedTime(0);
        ApplicationModules.getInstance().saveWeatherData(app, PLACE, stale);

        int other = addWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        WidgetHelper.setAddressIndex(app, other, 1);
        // The tick and the tap queue work for both widgets before runWork handles it all in one
        // service. Paris must then show refetched weather, and the second widget must show Tokyo's
        // own 100, not Paris's values.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        widgets.getViewFor(other).findViewById(R.id.iv_refresh_widget).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        double f = runWork().getCurrently().getTemperature();
        assertEquals(String.valueOf(Math.round((Math.round(f) - 32) / 1.8)), text(paris, R.id.tv_temp));
        assertEquals(TOKYO, text(other, R.id.tv_address_name));
        assertEquals("100", text(other, R.id.tv_temp));
    }

    @Test
    public void tapOpensMainActivityOnTheWidgetsPlace() {
        int id = addWidget(WidgetTransparentProvider_5x4.class, R.layout.view_widget_transparent_5x4);
        runWork();
        widgets.getViewFor(id).findViewById(R.id.rl_widget).performClick();
        // Tapping the widget body is expected to start SettingActivity first, not MainActivity.
        Intent tap = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), tap.getComponent().getClassName());

        // Only onCreate runs. The intent that SettingActivity starts from there must reach
        // MainActivity with the widget's place and the KEY_HAS_WIDGET flag.
        Robolectric.buildActivity(SettingActivity.class, tap).create();
        Intent main = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PLACE, main.getStringExtra("KEY_LOCATION_WIDGET"));
        assertTrue(main.getBooleanExtra("KEY_HAS_WIDGET", false));
    }
}
