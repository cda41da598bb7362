/*
 * Exercises WeatherFetcher and LocationFetcher against ServerRule's local server. Listener records
 * each callback, and fetch starts one forecast request and blocks in ServerRule.waitUntil until an
 * answer arrives. fetchAndSave runs the same parse, save and read-back path through
 * ApplicationModules. Other tests point the "weather.server" system property at a socket that
 * accepts connections but never replies, or at a page that is not a forecast, to drive the timeout
 * and error paths, where each failure reaches the listener as status −101. Timeouts are reached by
 * advancing Robolectric's main-looper clock instead of waiting in real time.
 */
package com.gardadex.weather.forecast.awaraapps.pro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.gardadex.weather.forecast.awaraapps.pro.BaseApplication;

import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherFetcherTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** Collects what WeatherFetcher hands to its listener. */
    static class Listener implements WeatherListener {
        /**
         * result and status together act as the answered flag, with 0 meaning no error yet. A
         * success that handed over a null result would not count as answered.
         */
        String result;
        int status;
        /** "type ok" or "type status", in the order they came. */
        final List<String> events = new ArrayList<>();

        @Override
        public void onSuccess(RequestType requestType, String result, String address) {
            this.result = result;
            events.add(requestType + " ok");
        }

        @Override
        public void onError(RequestType requestType, int status, String errorMessage) {
            this.status = status;
            events.add(requestType + " " + status);
        }

        boolean answered() {
            // True after either callback, so waitUntil stops on success and on failure alike.
            return result != null || status != 0;
        }
    }

    private static Listener fetch(double lat, double lon) {
        final Listener listener = new Listener();
        new WeatherFetcher(listener).getWeatherData(lat, lon, 0L);
        ServerRule.waitUntil(listener::answered);
        return listener;
    }

    /** As the home page: fetch, parse, save under the place's id, read back. */
    private static WeatherEntity fetchAndSave(String id, double lat, double lon) {
        Context context = RuntimeEnvironment.getApplication();
        // parseWeatherEntity's result is checked for null before saving, so an answer that does
        // not parse fails here rather than later.
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(fetch(lat, lon).result);
        assertNotNull(entity);
        ApplicationModules.getInstance().saveWeatherData(context, id, entity);
        // The entity is read back from the store, so the checks cover what survives saving, not
        // just the parsed object.
        return ApplicationModules.getInstance().getWeatherData(context, id);
    }

    @Test
    public void forecastsOfTwoPlacesDifferAndKeepTheFieldsTheScreensRead() {
        WeatherEntity reykjavik = fetchAndSave("Reykjavik", 64.1466, -21.9426);
        WeatherEntity cairo = fetchAndSave("Cairo", 30.0444, 31.2357);

        assertEquals("Atlantic/Reykjavik", reykjavik.getTimezone());
        assertEquals("Africa/Cairo", cairo.getTimezone());
        // Reykjavik keeps UTC all year, giving offset 0. Cairo is UTC+2 or +3, hence the check of
        // at least 2.
        assertEquals(0f, Float.parseFloat(reykjavik.getOffset()), 0f);
        assertTrue(Float.parseFloat(cairo.getOffset()) >= 2f);
        assertNotEquals(reykjavik.getCurrently().getTemperature(), cairo.getCurrently().getTemperature(), 0.01);
        assertFalse(reykjavik.getCurrently().getSummary().isEmpty());
        // Cairo's icon must map to something other than the fallback that null gets, meaning it is
        // a name WeatherUtils knows.
        assertNotEquals(WeatherUtils.getWeatherIconRes(null),
                WeatherUtils.getWeatherIconRes(cairo.getCurrently().getIcon()));
        // The saved forecast keeps 48 hourly entries and 8 daily ones.
        assertEquals(48, cairo.getHourly().getData().size());
        assertEquals(8, cairo.getDaily().getData().size());
    }

    @Test
    public void aForecastAskedWhileADaysHoursLoadStillComes() {
        Listener listener = new Listener();
        WeatherFetcher fetcher = new WeatherFetcher(listener);
        // The hourly request uses the current time in epoch seconds. The forecast request is made
        // while it is still in flight, and both callbacks must arrive in either order, which is
        // why containsAll is used.
        fetcher.requestHourlyWeather(48.8566, 2.3522, System.currentTimeMillis() / 1000L);
        fetcher.getWeatherData(48.8566, 2.3522, 0L);
        ServerRule.waitUntil(() -> listener.events.size() == 2);
        assertTrue(listener.events.toString(), listener.events.containsAll(List.of("WEATHER_REQUEST ok", "WEATHER_REQUEST_HOURLY ok")));
    }

    /** A server that takes connections and never answers, until it is closed. */
    private static ServerSocket stall() throws Exception {
        // Port 0 takes any free port. Connections queue in the backlog of 10 without ever being
        // accepted or answered, so requests hang until their timeout.
        ServerSocket socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        System.setProperty("weather.server", "http://127.0.0.1:" + socket.getLocalPort());
        return socket;
    }

    @Test
    public void stalledRequestsEndInOneErrorEachAtTheTenSecondTimeout() throws Exception {
        List<Request<?>> finished = new ArrayList<>();
        // Records every request Volley's queue finishes, so the end of both requests can be seen
        // after the socket closes.
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.add(request);
            }
        });
        Listener listener = new Listener();
        try (ServerSocket stalled = stall()) {
            WeatherFetcher fetcher = new WeatherFetcher(listener);
            fetcher.getWeatherData(48.8566, 2.3522, 0L);
            fetcher.requestHourlyWeather(48.8566, 2.3522, System.currentTimeMillis() / 1000L);
            // Ten seconds of looper time reach the timeout. Each request fails once with −101, in
            // the order it was issued.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(List.of("WEATHER_REQUEST -101", "WEATHER_REQUEST_HOURLY -101"), listener.events);
        }
        // the server gone, the cancelled requests end without reaching the listener again
        ServerRule.waitUntil(() -> finished.size() == 2);
        assertEquals(2, listener.events.size());
    }

    @Test
    public void stalledLocationLookupsStopLocatingAtTheTimeout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (ServerSocket stalled = stall()) {
            // The first fetcher starts before a key is saved and the second after, so the two take
            // different lookup paths.
            LocationFetcher keyRequest = new LocationFetcher(new Listener());
            keyRequest.detectLocation(context);
            PreferenceHelper.saveApiKeyFindLocation(context, "key");
            LocationFetcher ipLookup = new LocationFetcher(new Listener());
            ipLookup.detectLocation(context);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // the screens look again only once these are free
            assertFalse(keyRequest.isLocating());
            assertFalse(ipLookup.isLocating());
        }
    }

    @Test
    public void anAnswerThatIsNoForecastOrTheServerDownReachOnError() {
        // The stand-in's more-apps page: a plain 200 answer that is not a forecast.
        System.setProperty("weather.server", rule.server.url() + "/moreapp.php?app_id=1&r=");
        // A 200 answer whose body is not a forecast reaches onError with −101 and no result.
        Listener other = fetch(40.7128, -74.0060);
        assertNull(other.result);
        assertEquals(-101, other.status);

        // With the server stopped, the refused connection also ends in −101.
        rule.server.stop();
        Listener down = fetch(40.7128, -74.0060);
        assertNull(down.result);
        assertEquals(-101, down.status);
    }
}
