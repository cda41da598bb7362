/*
 * Checks that a screen-on broadcast starts the LockScreen weather-news service only from 05:00,
 * and only once per day. The test saves a place, allows overlays, and sets Robolectric's clock
 * with AlarmServiceTest.setClock. It then sends screen-on broadcasts through the screenOn helper
 * and reads which service each one started. The order matters: a screen-on at 04:59 starts
 * nothing, the first one at 05:00 starts LockScreen, and a second one the same day starts nothing.
 * Moving the clock forward a day makes LockScreen start again.
 */
package com.gardadex.weather.forecast.awaraapps.pro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.service.AlarmServiceTest;
import com.gardadex.weather.forecast.awaraapps.pro.service.LockScreen;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

// Instrumented so that WeatherNewsManager's System.currentTimeMillis() reads Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.gardadex.weather.forecast.awaraapps.pro.news")
public class ScreenStateReceiverTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Sends the broadcast, then idles the main looper so the registered receiver runs before
     * returning. The result is the next started service, or null when the broadcast started none.
     */
    private static Intent screenOn(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void weatherNewsShowsOnceADayFromFiveWithTheLockScreenOff() {
        Application app = RuntimeEnvironment.getApplication();
        Preference.saveAddress(app, HomeLauncher.place("New York, NY, USA", 40.7128, -74.0060));
        ShadowSettings.setCanDrawOverlays(true);

        // One minute before five, a screen-on starts no service.
        AlarmServiceTest.setClock(4, 59);
        assertNull(screenOn(app));

        // At exactly 05:00 the first screen-on of the day starts LockScreen.
        AlarmServiceTest.setClock(5, 0);
        Intent started = screenOn(app);
        assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());
        // Creating the service adds its views to the window manager; the overlay is taken as the
        // second of those views.
        LockScreen lockScreen = Robolectric.buildService(LockScreen.class, started).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(lockScreen.getSystemService(WindowManager.class));
        View overlay = windows.getViews().get(1);
        ViewPager pager = overlay.findViewById(R.id.viewpager_lock_screen);
        // The pager gets its adapter only after its setup has run, so the test waits for it before
        // the next screen-on.
        ServerRule.waitUntil(() -> pager.getAdapter() != null);

        // Same day, second screen-on: nothing is started.
        assertNull(screenOn(app));

        // A day later (Robolectric's clock is SystemClock's) it shows again.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 24 * 3600 * 1000L);
        assertEquals(LockScreen.class.getName(), screenOn(app).getComponent().getClassName());
    }
}
