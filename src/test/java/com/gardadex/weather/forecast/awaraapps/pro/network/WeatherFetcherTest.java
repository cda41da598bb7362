package com.gardadex.weather.forecast.awaraapps.pro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherFetcherTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** Collects what WeatherFetcher hands to its listener. */
    static class Listener implements WeatherListener {
        String result;
        int status;

        @Override
        public void onSuccess(RequestType requestType, String result, String address) {
            this.result = result;
        }

        @Override
        public void onError(RequestType requestType, int status, String errorMessage) {
            this.status = status;
        }

        boolean answered() {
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
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(fetch(lat, lon).result);
        assertNotNull(entity);
        ApplicationModules.getInstants().saveWeatherData(context, id, entity);
        return ApplicationModules.getInstants().getWeatherData(context, id);
    }

    @Test
    public void forecastsOfTwoPlacesDifferAndKeepTheFieldsTheScreensRead() {
        WeatherEntity reykjavik = fetchAndSave("Reykjavik", 64.1466, -21.9426);
        WeatherEntity cairo = fetchAndSave("Cairo", 30.0444, 31.2357);

        assertEquals("Atlantic/Reykjavik", reykjavik.getTimezone());
        assertEquals("Africa/Cairo", cairo.getTimezone());
        assertEquals(0f, Float.parseFloat(reykjavik.getOffset()), 0f);
        assertTrue(Float.parseFloat(cairo.getOffset()) >= 2f);
        assertNotEquals(reykjavik.getCurrently().getTemperature(), cairo.getCurrently().getTemperature(), 0.01);
        assertFalse(reykjavik.getCurrently().getSummary().isEmpty());
        assertNotEquals(WeatherUtils.getWeatherIconRes(null),
                WeatherUtils.getWeatherIconRes(cairo.getCurrently().getIcon()));
        assertEquals(48, cairo.getHourly().getData().size());
        assertEquals(8, cairo.getDaily().getData().size());
    }

    @Test
    public void anAnswerThatIsNoForecastOrTheServerDownReachOnError() {
        // The stand-in's more-apps page: a plain 200 answer that is not a forecast.
        System.setProperty("weather.server", rule.server.url() + "/moreapp.php?app_id=1&r=");
        Listener other = fetch(40.7128, -74.0060);
        assertNull(other.result);
        assertEquals(-101, other.status);

        rule.server.stop();
        Listener down = fetch(40.7128, -74.0060);
        assertNull(down.result);
        assertEquals(-101, down.status);
    }
}
