/*
 * Brackets every test with a local WeatherServer: before() starts it and only then publishes its
 * url() as the system property weather.server, and after() clears that property before it stops
 * the server. waitUntil lets asynchronous HTTP answers arrive by draining the main looper and
 * checking a condition again and again until a wall-clock deadline.
 */
package com.gardadex.weather.forecast.awaraapps.pro.testing;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.gardadex.weather.forecast.awaraapps.pro.stubs.WeatherServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * Starts the server stand-in of stubs/ on this machine and points the app's hosts at it; waits for
 * Volley answers by idling the main looper.
 */
public class ServerRule extends ExternalResource {
    public WeatherServer server;

    @Override
    protected void before() throws Throwable {
        server = new WeatherServer();
        server.start();
        System.setProperty("weather.server", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("weather.server");
        server.stop();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The 20 ms sleep gives the server and network threads real time to answer between
                // looper passes.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }
}
