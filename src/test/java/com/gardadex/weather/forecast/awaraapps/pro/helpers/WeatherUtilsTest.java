/*
 * Checks WeatherUtils' unit conversions, its wind-speed formatting, which follows the
 * WIND_SPEED_UNIT preference, and its mapping of forecast icon names to drawables and backgrounds.
 * It runs under Robolectric so that a Context and app resources exist.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.models.WindSpeed;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {

    @Test
    public void forecastUnitsConvertToTheShownUnits() {
        // 212 °F is 100 °C, and −40 is the same on both scales, which pins both the slope and the
        // offset.
        assertEquals(100.0, WeatherUtils.fahrenheitToCelsius(212.0), 1e-9);
        assertEquals(-40.0, WeatherUtils.fahrenheitToCelsius(-40.0), 1e-9);
        // One standard atmosphere, 1013.25 hPa, is 760 mmHg and 29.92 inHg.
        assertEquals(760.0, WeatherUtils.hPaToMmHg(1013.25), 0.01);
        assertEquals(29.92, WeatherUtils.hPaToInHg(1013.25), 0.01);
        assertEquals(25.4, WeatherUtils.inchesToMillimeters(1.0), 1e-9);

        Context context = RuntimeEnvironment.getApplication();
        // With no preference set, 100 shows as 161 km/h (100×1.609), so the input is taken in
        // miles per hour. It then shows as 45 m/s (44.7 rounded) and 87 kt (86.9 rounded), all
        // rounded to whole numbers.
        assertEquals("161 km/h", WeatherUtils.formatWindSpeed(context, 100.0));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
        assertEquals("45 m/s", WeatherUtils.formatWindSpeed(context, 100.0));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
        assertEquals("87 kt", WeatherUtils.formatWindSpeed(context, 100.0));
    }

    @Test
    public void forecastIconsMapToTheirDrawablesAndAnyOtherToTheDefault() {
        assertEquals(R.drawable.ic_weather_rain, WeatherUtils.getWeatherIconRes("rain"));
        assertEquals(R.drawable.ic_weather_partly_cloudy_night, WeatherUtils.getWeatherIconRes("partly-cloudy-night"));
        // Unknown names such as "hail", and null, fall back to ic_cloudy_max.
        assertEquals(R.drawable.ic_cloudy_max, WeatherUtils.getWeatherIconRes("hail"));
        assertEquals(R.drawable.ic_cloudy_max, WeatherUtils.getWeatherIconRes(null));
        // For this summary the three-argument form returns the humidity drawable when its flag is
        // true, and the plain icon mapping when it is false.
        assertEquals(R.drawable.humidity, WeatherUtils.getWeatherIconRes("Humid and Clear", "clear-day", true));
        assertEquals(R.drawable.ic_weather_clear_day, WeatherUtils.getWeatherIconRes("Humid and Clear", "clear-day", false));
        assertEquals(R.drawable.bg_snow, WeatherUtils.getWeatherBackground("snow"));
        assertEquals(R.drawable.bg1, WeatherUtils.getWeatherBackground("DEFAULT_BACKGROUND"));
    }
}
