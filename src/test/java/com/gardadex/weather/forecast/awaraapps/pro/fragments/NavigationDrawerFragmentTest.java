/*
 * Drives the home screen's drawer under Robolectric. Each test starts MainActivity with saved
 * places from HomeLauncher, then clicks drawer views found through the static
 * NavigationDrawerFragment. It checks either the home page text re-rendered from the ServerRule
 * forecast, the dialogs and toasts shown, or the intents started. The helpers share one pattern:
 * loaded waits until the forecast has filled a view, number reads its leading value, and
 * latestDialog runs the main looper before taking the newest dialog. Tests that need a starting
 * state write it through SharedPreference before start, so the screen comes up with it.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.MyLocationActivity;
import com.gardadex.weather.forecast.awaraapps.pro.news.WeatherNewsManager;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;
import com.utility.SharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen's drawer: its rows, the unit toggles, the unit dialog and the news toggle. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * The application context is used both for preferences and for the package manager shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity start() {
        return HomeLauncher.start(HomeLauncher.place("Paris, France", 48.8566, 2.3522)).get();
    }

    /** A view of the shown home page, once the forecast has filled it. */
    private static TextView loaded(MainActivity activity, int id) {
        ViewPager pager = activity.findViewById(R.id.pager);
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        TextView view = page.findViewById(id);
        // The forecast arrives from the server after start, so this blocks until the view has
        // text. The same view is returned, so later assertions see any re-render in place.
        ServerRule.waitUntil(() -> view.getText().length() > 0);
        return view;
    }

    /** A view of the drawer (the home screen has its own llLocation). */
    private static <T extends View> T drawer(int id) {
        return MainActivity.navigationDrawerFragment.getView().findViewById(id);
    }

    private static double number(TextView view) {
        // Parses the first space-separated token as a double; for example "12.5 km/h" gives 12.5.
        // A text whose first token is not a number throws NumberFormatException.
        return Double.parseDouble(view.getText().toString().split(" ")[0]);
    }

    private static MaterialDialog latestDialog() {
        // The click that opens a dialog only queues its showing, so the looper is run first. The
        // cast assumes the newest dialog is a MaterialDialog.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fahrenheitAndTwelveHourTogglesReRenderTheHomePage() {
        MainActivity activity = start();
        TextView temperature = loaded(activity, R.id.tvTemperature);
        TextView unit = loaded(activity, R.id.tvTypeTemperature);
        TextView sunrise = loaded(activity, R.id.tvSunrise);
        // The page starts in Celsius and in 24-hour time, which gives the toggles a visible change
        // to cause.
        assertEquals("C", unit.getText().toString());
        double celsius = number(temperature);
        assertTrue(sunrise.getText().toString(), sunrise.getText().toString().matches("\\d\\d:\\d\\d"));
        drawer(R.id.tgTemperature).performClick();
        drawer(R.id.tg_time_format_menu).performClick();
        assertEquals("F", unit.getText().toString());
        // Fahrenheit is C×9/5+32; for example 20 gives 68. The tolerance of 1.5 absorbs both shown
        // values being rounded.
        assertEquals(celsius * 9 / 5 + 32, number(temperature), 1.5);
        assertTrue(sunrise.getText().toString(), sunrise.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void kmhHpaAndADateFormatChosenInTheUnitDialogShowOnTheHomePage() {
        // The test starts from m/s and mmHg so that the km/h and hPa picks below each change the
        // shown text.
        SharedPreference.setString(app, "WIND_SPEED_UNIT", "Ms");
        SharedPreference.setString(app, "PRESSURE_UNIT", "mmHg");
        MainActivity activity = start();
        TextView wind = loaded(activity, R.id.tvWind);
        TextView pressure = loaded(activity, R.id.tvPressure);
        // In the wind text the number is the second token and the unit the third, unlike pressure,
        // where the number comes first.
        double ms = Double.parseDouble(wind.getText().toString().split(" ")[1]), mmHg = number(pressure);
        drawer(R.id.ll_unit_settings).performClick();
        // Advances the clock half a second before the fragment tagged "dialog" is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        dialog.findViewById(R.id.rl_distance_format).performClick();
        // List rows are picked by position: row 1 for distance, row 2 for pressure and row 3 for
        // date. The expected km/h, hPa and yyyy/MM/dd results depend on that row order.
        latestDialog().getRecyclerView().getChildAt(1).performClick();
        dialog.findViewById(R.id.rl_pressure_format).performClick();
        latestDialog().getRecyclerView().getChildAt(2).performClick();
        dialog.findViewById(R.id.rl_date_format).performClick();
        latestDialog().getRecyclerView().getChildAt(3).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Done must remove the unit dialog fragment before the page is read again.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        TextView date = loaded(activity, R.id.tvDate);
        assertTrue(date.getText().toString(), date.getText().toString().matches(".*\\d{4}/\\d\\d/\\d\\d.*"));
        assertEquals(activity.getString(R.string.distance_km), wind.getText().toString().split(" ")[2]);
        // One m/s is 3.6 km/h, so 5 m/s should show about 18. The tolerance of 2.5 allows for
        // rounding on both readings.
        assertEquals(ms * 3.6, Double.parseDouble(wind.getText().toString().split(" ")[1]), 2.5);
        assertEquals(activity.getString(R.string.unit_hPa), pressure.getText().toString().split(" ")[1]);
        // One hPa is 0.750062 mmHg, so 760 mmHg reads back as about 1013 hPa.
        assertEquals(mmHg / 0.750062, number(pressure), 1.5);
    }

    @Test
    public void theLockScreenToggleTurnsOnAfterAnUnlockThatChangedNothing() {
        // With overlay permission granted, the lock-screen toggle can turn on without going to
        // settings first.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = start();
        // Sends the app's unlock broadcast and runs the looper so its receiver has handled it
        // before the toggle is clicked.
        activity.sendBroadcast(new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.pro.weather.unlock"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        drawer(R.id.tg_lock_screen).performClick();
        assertEquals(activity.getString(R.string.msg_lock_screen_on), ShadowToast.getTextOfLatestToast());
        ImageView lock = activity.findViewById(R.id.iv_lock_home);
        // Both the toast text and the drawable the lock icon was created from must show the on
        // state.
        assertEquals(R.drawable.ic_lock_home, Shadows.shadowOf(lock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareRateMoreAppsFullVersionAndReportOpenTheAppsLinks() throws Exception {
        // Registers a share target package with an ACTION_SEND text/plain filter, so the share row
        // finds a handler and aims its intent at that package.
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(facebook);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(facebook, filter);
        MainActivity activity = start();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        drawer(R.id.llShare).performClick();
        // The started activity carries the share intent in EXTRA_INTENT; it is unwrapped to check
        // its target package and text.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.weatherforecast.live.pro",
                share.getStringExtra(Intent.EXTRA_TEXT));
        drawer(R.id.ll_report_problem).performClick();
        Intent report = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertArrayEquals(new String[]{"app@weatherapps.example"}, report.getStringArrayExtra(Intent.EXTRA_EMAIL));
        drawer(R.id.llRate).performClick();
        assertEquals("market://details?id=com.example.weatherforecast.live.pro", shadow.getNextStartedActivity().getDataString());
        // the link the more-apps lookup saved at start
        ServerRule.waitUntil(() -> !SharedPreference.getString(app, "MORE_APPS_INFO", "").isEmpty());
        drawer(R.id.llMoreApp).performClick();
        assertEquals("market://developer?id=Stand-in+Developer", shadow.getNextStartedActivity().getDataString());
        // The full-version row must be visible; it opens the store page of the package id with the
        // extra suffix.
        assertEquals(View.VISIBLE, drawer(R.id.rl_get_full_version).getVisibility());
        drawer(R.id.ll_get_full_version).performClick();
        assertEquals("market://details?id=com.example.weatherforecast.live.pro.pro", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void homeAndLocationsRowsAndTheSettingsExtraDriveTheDrawer() {
        MainActivity activity = HomeLauncher.start(HomeLauncher.place("Paris, France", 48.8566, 2.3522),
                HomeLauncher.place("Oslo, Norway", 59.9139, 10.7522)).get();
        // The drawer starts closed.
        assertFalse(NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START));
        ViewPager pager = activity.findViewById(R.id.pager);
        // Moving the pager to index 2 lets the home row show that it jumps back to index 1.
        pager.setCurrentItem(2);
        drawer(R.id.llHome).performClick();
        assertEquals(1, pager.getCurrentItem());
        drawer(R.id.llLocation).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        // Locations opens MyLocationActivity for a result with request code 110, and the drawer
        // stays locked closed while it is open.
        assertEquals(110, started.requestCode);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));

        // A second activity is started with OPEN_APP_SETTINGS. The clock is advanced eight seconds
        // and HomeLauncher.frames is run on the drawer layout before the test checks that the
        // drawer is open.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("OPEN_APP_SETTINGS", true)).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        HomeLauncher.frames(NavigationDrawerFragment.drawerLayout);
        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void newsToggleAsksForOverlaysWhenTurnedOnAndConfirmsTurningOff() {
        // Two cancels of the overlay prompt: at start the app turns news off instead of asking.
        SharedPreference.setInt(app, "com.gardadex.weather.forecast.awaraapps.pro.live.proCOUNT_CANCEL_OVERLAY_PERMISSION", 2);
        MainActivity activity = start();
        CompoundButton news = drawer(R.id.tg_daily_weather_news);
        // Because of the saved cancel count, news starts switched off with its toggle unchecked.
        assertFalse(WeatherNewsManager.isWeatherNewsEnabled(app));
        assertFalse(news.isChecked());
        // Switching news on enables it at once and shows a dialog. Its positive button starts the
        // overlay settings screen for a result with code 1102.
        news.performClick();
        assertTrue(WeatherNewsManager.isWeatherNewsEnabled(app));
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(1102, asked.requestCode);
        // Switching off first asks for confirmation and leaves the toggle checked; only the
        // negative button then disables news and unchecks it.
        news.performClick();
        assertTrue(news.isChecked());
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(WeatherNewsManager.isWeatherNewsEnabled(app));
        assertFalse(news.isChecked());
    }
}
