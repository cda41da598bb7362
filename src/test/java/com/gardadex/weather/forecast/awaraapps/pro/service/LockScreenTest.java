/*
 * Drives the overlay lock screen end to end in Robolectric, with London saved as the only place.
 * Helpers turn the lock screen on from the home screen or from saved preferences and run the
 * ServiceLockScreen that gets started. They also send screen-on broadcasts and run the LockScreen
 * service they start. The overlay is found among the window manager's views and read or swiped
 * through its widgets. The tests cover the cached and refreshed temperature, the case where no
 * server answers and nothing is cached, turning it on from the radar drawer, and turning it off
 * from the lock screen's own settings dialog.
 */
package com.gardadex.weather.forecast.awaraapps.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.RadarActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Geometry;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Location;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Used both as the address id for the weather cache lookup and as the address text the overlay
     * must show.
     */
    private static final String PLACE = "London, England, United Kingdom";

    @Rule
    public ServerRule serverRule = new ServerRule();

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        // Each test starts with London saved as a place, so the lock screen always has one address
        // to page through.
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        Address place = new Address(PLACE, false);
        place.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        Preference.saveAddress(app, place);
    }

    /**
     * The home screen's lock button, as a new user taps it: the overlay settings page opens (1102),
     * the user allows drawing over other apps and comes back.
     */
    private MainActivity turnOnFromHome() {
        // The home's lock button opens the overlay-permission settings page instead of turning the
        // lock screen on directly while drawing over apps is not allowed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_lock_home).performClick();
        Intent request = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // The permission is granted before the result arrives, and the result is RESULT_CANCELED.
        // Turning the lock screen on must therefore depend on the permission check and not on the
        // result code.
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        return home;
    }

    /** Runs the ServiceLockScreen that was started, as the system would. */
    private ServiceController<ServiceLockScreen> runArmingService() {
        // Consumes started services until ServiceLockScreen is found; any other services met on
        // the way are dropped from the queue.
        Intent armed = next(true, ServiceLockScreen.class);
        assertNotNull("ServiceLockScreen not started", armed);
        // Creates the service and delivers one start command with flags 0 and start id 1, as a
        // first start would.
        return Robolectric.buildService(ServiceLockScreen.class, armed).create().startCommand(0, 1);
    }

    /** The lock screen was turned on before this start: overlays allowed, setting saved, arming service run. */
    private void armSavedLockScreen() {
        // Sets directly what turnOnFromHome would leave behind: overlays allowed and
        // KEY_LOCK_SCREEN true.
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        app.startService(new Intent(app, ServiceLockScreen.class));
        runArmingService();
    }

    /**
     * Reads the started queue when started is true and the stopped queue otherwise. Intents for
     * other classes are discarded, and null comes back once the queue is empty.
     */
    private Intent next(boolean started, Class<?> service) {
        Intent intent;
        while ((intent = started ? shadowApp.getNextStartedService() : shadowApp.getNextStoppedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Screen on; runs the lock screen a receiver starts, or returns null when none is started. */
    private ServiceController<LockScreen> screenOn() {
        // only what this screen on starts: from 05:00 the day's first one also starts the weather news
        shadowApp.clearStartedServices();
        // Idling the main looper lets the screen-on receivers run before the started queue is
        // read.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent intent = next(true, LockScreen.class);
        return intent == null ? null : Robolectric.buildService(LockScreen.class, intent).create();
    }

    /**
     * Every view the app has added to the window manager, the overlay among them.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * The overlay is the added view that holds the lock screen pager. Null means it has been
     * removed or not yet added.
     */
    private View overlay() {
        for (View view : windows()) {
            if (view.findViewById(R.id.viewpager_lock_screen) != null) {
                return view;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) overlay().findViewById(id)).getText().toString();
    }

    private String temperature() {
        // Drops one leading zero so the text compares with celsius(); for example, "07" becomes
        // "7".
        return text(R.id.tv_temperature_lock).replaceFirst("^0", "");
    }

    private static String celsius(WeatherEntity weather) {
        // The cache holds Fahrenheit. This converts to Celsius and rounds, so 212 F gives "100".
        return String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature())));
    }

    private WeatherEntity cached() {
        // Null when nothing has been cached for PLACE.
        return ApplicationModules.getInstance().getWeatherData(app, PLACE);
    }

    private LockScreen showLockScreen() {
        ServiceController<LockScreen> lock = screenOn();
        assertNotNull("LockScreen not started on screen on", lock);
        // the overlay comes first, its page once the pager has made it
        ServerRule.waitUntil(() -> overlay() != null && overlay().findViewById(R.id.tv_address_lock) != null
                && PLACE.equals(text(R.id.tv_address_lock)));
        // Returns the service itself, so a test can call unlock on it.
        return lock.get();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch lands halfway down the view; only x changes from one event to the next.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    private void swipeUnlockBar() {
        View bar = overlay().findViewById(R.id.iv_unlock);
        // Presses near the bar's left end, drags to its right edge and lifts there: a full
        // left-to-right swipe.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth());
    }

    @Test
    public void turnedOnFromHomeNextScreenOnShowsFirstPlaceWeatherAndUnlockBarRemovesIt() {
        // Counts the windows after arming but before the overlay, so the final check proves
        // unlocking removed exactly what showing added.
        turnOnFromHome();
        runArmingService();
        int windows = windows().size();
        showLockScreen();
        // The shown temperature must equal the cached Fahrenheit value in Celsius, rounded.
        assertEquals(celsius(cached()), temperature());
        assertTrue("max below min", Integer.parseInt(text(R.id.tv_temperature_max_lock))
                >= Integer.parseInt(text(R.id.tv_temperature_min_lock)));
        // the details page, one swipe away
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(cached().getCurrently().getDewPoint()))), text(R.id.tvDewPoint));

        swipeUnlockBar();
        // Unlocking removes the overlay and leaves the window count as it was before it was shown.
        assertNull(overlay());
        assertEquals(windows, windows().size());
    }

    @Test
    public void serverDownWithNothingCachedTheUnlockBarStillOpensTheScreen() {
        armSavedLockScreen();
        // With weather.server at local port 1 no forecast arrives, so the overlay must still come
        // up and unlock with nothing cached.
        System.setProperty("weather.server", "http://127.0.0.1:1");
        assertNotNull("LockScreen not started on screen on", screenOn());
        // Only the unlock bar is waited for; the address page may never fill without weather.
        ServerRule.waitUntil(() -> overlay().findViewById(R.id.iv_unlock) != null);
        assertNull(cached());
        swipeUnlockBar();
        assertNull(overlay());
    }

    @Test
    public void radarDrawerTurnsItOnAfterTheOverlayPermissionIsAllowed() {
        Intent intent = new Intent(app, RadarActivity.class);
        intent.putExtra("ADDRESS_ID", PLACE);
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        // Like the home's lock button, the radar drawer's toggle first sends the user to the
        // overlay-permission page.
        radar.findViewById(R.id.tg_lock_screen).performClick();
        Intent request = Shadows.shadowOf(radar).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(radar).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Once the permission holds, the result, even when cancelled, saves the lock screen as
        // enabled and starts the arming service.
        assertTrue(PreferenceHelper.isLockScreenEnable(app));
        runArmingService();
    }

    @Test
    public void refreshedWeatherReplacesStaleCachedWeather() {
        armSavedLockScreen();
        // The first showing fills the cache with fetched weather, and unlocking removes the
        // overlay so the next screen-on starts fresh.
        showLockScreen().unlock();
        // the cache turns stale and holds another temperature (212 F, 100 C)
        JsonObject json = new Gson().toJsonTree(cached()).getAsJsonObject();
        json.getAsJsonObject("currently").addProperty("temperature", 212);
        WeatherEntity stale = new Gson().fromJson(json, WeatherEntity.class);
        // An updated time of 0 makes the cached entry stale. The wait below can then tell a
        // refreshed entry by its positive time.
        stale.setUpdatedTime(0);
        ApplicationModules.getInstance().saveWeatherData(app, PLACE, stale);

        showLockScreen();
        ServerRule.waitUntil(() -> cached().getUpdatedTime() > 0);
        // After the refresh, the overlay shows the fetched temperature and not the stale 100.
        assertEquals(celsius(cached()), temperature());
    }

    @Test
    public void turnedOffInLockScreenSettingsStopsArmingAndHomeFollows() {
        MainActivity home = turnOnFromHome();
        ServiceController<ServiceLockScreen> armed = runArmingService();
        showLockScreen();
        // The settings button on the overlay opens a dialog; its toggle turns the lock screen off
        // and Done applies the change.
        overlay().findViewById(R.id.iv_setting_lock).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.tg_lock_screen_menu).performClick();
        settings.findViewById(R.id.tvDoneLock).performClick();
        // Idling lets the posted work from Done run before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertNull(overlay());
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        // Turning it off must stop the arming service, not just hide the overlay.
        assertNotNull("ServiceLockScreen not stopped", next(false, ServiceLockScreen.class));
        ImageView lockIcon = home.findViewById(R.id.iv_lock_home);
        // The home screen's lock icon switches to the unlocked drawable while the home is still
        // running.
        assertEquals(R.drawable.ic_unlock_home, Shadows.shadowOf(lockIcon.getDrawable()).getCreatedFromResId());
        // With the arming service destroyed, a screen-on starts no LockScreen and no overlay
        // appears.
        armed.destroy();
        assertNull(screenOn());
        assertNull(overlay());
    }
}
