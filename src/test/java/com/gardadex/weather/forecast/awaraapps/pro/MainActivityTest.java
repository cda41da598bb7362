/*
 * Drives MainActivity under Robolectric against the ServerRule's HTTP server and checks what the
 * home screen shows for saved places passed to HomeLauncher.start. It covers the title, the
 * Celsius temperature, the background for the stored icon, page order with the ad page and
 * wrap-around, the clock, the no-network dialog, pruning of hourly data and a rebuild on a locale
 * change. Most tests wait with ServerRule.waitUntil until ApplicationModules holds weather for the
 * place. They then compare the views with that stored entity or with a second query to the same
 * server.
 */
package com.gardadex.weather.forecast.awaraapps.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Each test instance gets its own address; its address id is the key under which
     * ApplicationModules stores the weather that stored() reads back.
     */
    private final Address paris = HomeLauncher.place("Paris, France", 48.8566, 2.3522);

    private static View page(MainActivity activity) {
        return HomeLauncher.shownPage(activity);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id the ivHome drawable was created from, so a background can be compared
     * with the id WeatherUtils.getWeatherBackground returns.
     */
    private static int background(MainActivity activity) {
        return Shadows.shadowOf(((ImageView) activity.findViewById(R.id.ivHome)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns null until the app has fetched and saved weather for the address, which is what the
     * waitUntil conditions poll for.
     */
    private static WeatherEntity stored(Address address) {
        return ApplicationModules.getInstance().getWeatherData(RuntimeEnvironment.getApplication(), ApplicationModules.getAddressId(address));
    }

    /** The stand-in's current temperature (°F) at a place, asked the way the app asks its proxy. */
    private double standInTemperature(double lat, double lng) throws Exception {
        // Built in the same form the app sends, a query string naming the coordinates, which is
        // then URL-safe Base64 encoded into the param parameter.
        String request = "version=1&type=2&app_id=test&request=https://api.example/forecast/key/" + lat + "," + lng;
        URL url = new URL(serverRule.server.url() + "/api.php?param=" + Base64.getUrlEncoder().encodeToString(request.getBytes("UTF-8")));
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The response body is one Base64 token; it is decoded and the first number after
            // "temperature" inside the "currently" object is taken, so a negative reading such as
            // -3.5 matches too, and assertTrue fails the test if the body has another shape.
            Matcher m = Pattern.compile("\"currently\":\\{[^}]*\"temperature\":(-?[0-9.]+)")
                    .matcher(new String(Base64.getDecoder().decode(in.next()), "UTF-8"));
            assertTrue(m.find());
            return Double.parseDouble(m.group(1));
        }
    }

    @Test
    public void launcherShowsTheSavedPlaceWithTheStandInsTemperature() throws Exception {
        MainActivity activity = HomeLauncher.start(paris).get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
        assertEquals("Paris, France", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        HomeLauncher.awaitTemperature(activity);
        // The server answers in Fahrenheit and the page shows Celsius: 50 °F gives (50 - 32) * 5 /
        // 9 = 10; the delta of 1 allows for a different rounding of the same reading.
        long celsius = Math.round((standInTemperature(48.8566, 2.3522) - 32) * 5 / 9);
        assertEquals(celsius, Long.parseLong(text(page(activity), R.id.tvTemperature)), 1);
        assertEquals("C", text(page(activity), R.id.tvTypeTemperature));
        // The background must be the one WeatherUtils maps from the icon of the stored current
        // conditions.
        assertEquals(WeatherUtils.getWeatherBackground(stored(paris).getCurrently().getIcon()), background(activity));
    }

    @Test
    public void pullToRefreshFetchesAgainOnceTheDataIsOld() {
        MainActivity activity = HomeLauncher.start(paris).get();
        // Waits for the first fetch so there is an entity to age.
        ServerRule.waitUntil(() -> stored(paris) != null);
        WeatherEntity old = stored(paris);
        // Moves the stored update time back 16 minutes (16 * 60 * 1000 = 960000 ms) and saves it,
        // so only a fresh save after the pull can pass the 15-minute check below.
        old.setUpdatedTime(old.getUpdatedTime() - 16 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(activity, ApplicationModules.getAddressId(paris), old);
        SwipeRefreshLayout refresh = page(activity).findViewById(R.id.swipe_refresh_layout);
        // A drag gesture on the shown page's SwipeRefreshLayout starts the pull-to-refresh.
        HomeLauncher.drag(refresh, refresh.getWidth() / 2f, 10, 0, 300);
        // Passes only once a save lands more than 15 minutes after the aged time, which the aged
        // value alone cannot meet, and the refresh spinner has stopped.
        ServerRule.waitUntil(() -> stored(paris).getUpdatedTime() > old.getUpdatedTime() + 15 * 60 * 1000 && !refresh.isRefreshing());
    }

    @Test
    public void swipingReachesTheNextPlaceThenTheAdPageThenWrapsAround() {
        // With two saved places, swiping goes Paris, Oslo, then the ad page.
        MainActivity activity = HomeLauncher.start(paris, HomeLauncher.place("Oslo, Norway", 59.9139, 10.7522)).get();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView title = activity.findViewById(R.id.tvTitle);
        HomeLauncher.swipeToNext(pager);
        assertEquals("Oslo, Norway", title.getText().toString());
        // Waits for Oslo's temperature before swiping on.
        HomeLauncher.awaitTemperature(activity);
        HomeLauncher.swipeToNext(pager);
        assertEquals(activity.getString(R.string.txt_advertisement), title.getText().toString());
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.ll_adsview).getVisibility());
        // The ad page uses the background WeatherUtils gives for the ADD_LOCATION_BACKGROUND key.
        assertEquals(WeatherUtils.getWeatherBackground("ADD_LOCATION_BACKGROUND"), background(activity));
        HomeLauncher.swipeToNext(pager);
        // Swiping past the ad page lands on item 1, not 0, and shows Paris again.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Paris, France", title.getText().toString());
    }

    @Test
    public void theClockTicksAtThePlacesTime() {
        MainActivity activity = HomeLauncher.start(paris).get();
        // Waits for the first clock text, then empties it so only a redraw caused by the tick can
        // fill it again.
        ServerRule.waitUntil(() -> !text(page(activity), R.id.tvHour).isEmpty());
        TextView hour = page(activity).findViewById(R.id.tvHour);
        hour.setText("");
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        // Times are read in the place's zone, not the device's, before and after the broadcast, so
        // either value passes if a minute boundary falls in between.
        String before = ZonedDateTime.now(ZoneId.of("Europe/Paris")).format(hhmm);
        // ACTION_TIME_TICK is the once-a-minute broadcast; idling the main looper runs the
        // receiver's work before the check.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String after = ZonedDateTime.now(ZoneId.of("Europe/Paris")).format(hhmm);
        assertTrue(hour.getText() + " is not " + after, hour.getText().toString().equals(before) || hour.getText().toString().equals(after));
    }

    @Test
    public void withoutNetworkTheNoNetworkDialogShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves the ConnectivityManager with no active network before the activity starts.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = HomeLauncher.start(paris).get();
        boolean shown = false;
        // Scans every dialog shown so far, since others may be up too; shown turns true if any one
        // is showing with the network-settings message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown |= dialog.isShowing() && message != null
                    && message.getText().toString().equals(activity.getString(R.string.msg_network_setttings));
        }
        assertTrue(shown);
    }

    @Test
    public void onlineWithCurrentLocationOffNoNoNetworkDialogShows() {
        // The leading false is the flag StartAppTest passes as true; here, with a network present,
        // no showing dialog may carry the network-settings message.
        MainActivity activity = HomeLauncher.start(false, paris).get();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            assertFalse(dialog.isShowing() && message != null
                    && message.getText().toString().equals(activity.getString(R.string.msg_network_setttings)));
        }
    }

    @Test
    public void hourlyDaysThatHaveBegunArePrunedAfterTheStart() {
        Context app = RuntimeEnvironment.getApplication();
        // Hourly entries are keyed by epoch seconds: one an hour in the past (now - 3600) and one
        // a day ahead (now + 86400), both under the key "p".
        long now = System.currentTimeMillis() / 1000;
        ApplicationModules.getInstance().saveHourlyWeatherData(app, now - 3600, "p", new WeatherEntity());
        ApplicationModules.getInstance().saveHourlyWeatherData(app, now + 86400, "p", new WeatherEntity());
        // Only starting the app matters here, so the controller is not kept.
        HomeLauncher.start(paris);
        // After start, the entry whose time has begun must disappear while the future one stays.
        ServerRule.waitUntil(() -> ApplicationModules.getInstance().getHourlyWeatherData(app, now - 3600, "p") == null);
        assertNotNull(ApplicationModules.getInstance().getHourlyWeatherData(app, now + 86400, "p"));
    }

    @Test
    public void aLocaleChangeRebuildsTheHomePage() {
        ActivityController<MainActivity> controller = HomeLauncher.start(paris);
        // The locale broadcast goes out first, then the configuration change recreates the
        // activity with a French locale and makes it visible.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.setLocale(Locale.FRANCE);
        MainActivity rebuilt = controller.configurationChange(config).visible().get();
        // Advances the main looper's clock by eight seconds so tasks the rebuilt activity posted
        // with a delay run before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("Paris, France", text(rebuilt.getWindow().getDecorView(), R.id.tvTitle));
        HomeLauncher.awaitTemperature(rebuilt);
    }
}
