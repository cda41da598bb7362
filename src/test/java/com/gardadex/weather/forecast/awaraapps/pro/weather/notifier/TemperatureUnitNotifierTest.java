/*
 * Tests how a temperature-unit change spreads to screens. It hosts a counting DailyWeatherFragment
 * subclass inside each of two counting RadarActivity subclasses, destroys the second pair in
 * setUp, and then fires a change either from the unit dialog or from the drawer toggle. After
 * either change, the live pair's counters must read exactly one and the destroyed pair's zero, and
 * the radar label and first day row must show Fahrenheit.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.notifier;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.RadarActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.fragments.DailyWeatherFragment;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;

import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * A temperature-unit change from the unit dialog and one from the radar drawer's toggle each reach
 * a live activity (BaseActivity) and a live fragment (BaseWeatherFragment) once, and both redraw
 * in the new unit; a destroyed activity and its fragment hear nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureUnitNotifierTest {

    /**
     * Counts each notification and then delegates, so the real redraw still runs and the
     * assertions can check both how often and how the screen was updated.
     */
    public static class Radar extends RadarActivity {
        int heard;

        @Override
        public void onTemperatureUnitChanged() {
            heard++;
            super.onTemperatureUnitChanged();
        }
    }

    public static class Daily extends DailyWeatherFragment {
        int heard;

        @Override
        public void onTemperatureUnitChanged() {
            heard++;
            super.onTemperatureUnitChanged();
        }
    }

    private Radar radar, gone;
    private Daily daily, goneDaily;

    @Before
    public void setUp() {
        // What SettingActivity saves on the first start; the drawer toggles save only with it.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", RuntimeEnvironment.getApplication());
        radar = Robolectric.buildActivity(Radar.class).setup().get();
        daily = addDaily(radar);
        // The second activity is destroyed only after its fragment is attached, so both were live
        // before they must stop hearing changes.
        ActivityController<Radar> goneController = Robolectric.buildActivity(Radar.class).setup();
        gone = goneController.get();
        goneDaily = addDaily(gone);
        goneController.pause().stop().destroy();
    }

    private static Daily addDaily(Radar host) {
        Bundle args = new Bundle();
        ArrayList<DataDay> days = new ArrayList<>();
        days.add(new DataDay());
        args.putSerializable("KEY_DAY", days);
        args.putString("KEY_TIMEZONE", "UTC");
        Daily fragment = new Daily();
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists when setUp returns.
        // The argument list holds one default DataDay, which gives the day list the single row the
        // assertion reads.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void doneInTheUnitDialogReachesEachLiveScreenOnce() {
        drawerView(R.id.ll_unit_settings).performClick();
        // Half a second of looper time lets the dialog opened by the drawer row be shown before it
        // is looked up by the tag dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View dialog = radar.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        dialog.findViewById(R.id.tg_temperature).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        assertHeardOnceInFahrenheit();
    }

    @Test
    public void theDrawerTemperatureToggleReachesEachLiveScreenOnce() {
        // No looper idling follows this tap, so this path is expected to notify and redraw
        // synchronously.
        drawerView(R.id.tgTemperature).performClick();
        assertHeardOnceInFahrenheit();
    }

    private View drawerView(int id) {
        Fragment drawer = radar.getSupportFragmentManager().findFragmentByTag("TAG_NAVIGATION_MENU");
        return drawer.getView().findViewById(id);
    }

    private void assertHeardOnceInFahrenheit() {
        // A count of exactly one rules out a screen hearing the same change twice; zero on the
        // destroyed pair shows it was no longer reached.
        assertEquals(1, radar.heard);
        assertEquals(1, daily.heard);
        assertEquals(0, gone.heard);
        assertEquals(0, goneDaily.heard);
        assertEquals("° F", ((TextView) radar.findViewById(R.id.tv_type_temperate_radar)).getText().toString());
        // 0 °F, shown as -18 in Celsius before the change.
        ListView list = (ListView) daily.getView().findViewById(R.id.lvDay);
        // Row 0 is requested from the adapter with no view to reuse, so it is built from the
        // adapter's current data and unit, whatever the ListView has laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0", ((TextView) row.findViewById(R.id.tvMaxTemperature)).getText().toString());
    }
}
