/*
 * Exercises the forecast screens reached from Paris's home page: the hourly list, one day's hours,
 * the daily list's detail dialog, the current and detail sheets, and the daily chart. Each test
 * starts MainActivity against the ServerRule's server and waits in home until ApplicationModules
 * holds the forecast. It then opens a screen and compares its text with values derived from that
 * stored WeatherEntity. The tests turn stored temperatures into the default Celsius display with
 * (t - 32) * 5 / 9. Fragments opened over the pager are looked up in fragment_container.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.Pressure;
import com.gardadex.weather.forecast.awaraapps.pro.models.WindSpeed;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.Currently;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataHour;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ForecastListsTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    private final Address paris = HomeLauncher.place("Paris, France", 48.8566, 2.3522);
    /**
     * Read when the instance is built, before any test changes it, so restoreZone can put it back
     * after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The home page of Paris once its forecast is stored, laid out. */
    private View home(MainActivity activity) {
        // Waits until a forecast for Paris is stored, since every later comparison reads it.
        ServerRule.waitUntil(() -> stored() != null);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Takes the fragment for the current pager item from the adapter and lays out its view
        // with frames.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        HomeLauncher.frames(page);
        return page;
    }

    private WeatherEntity stored() {
        return ApplicationModules.getInstance().getWeatherData(RuntimeEnvironment.getApplication(), ApplicationModules.getAddressId(paris));
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so any position can be read whether
     * or not it is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void moreHoursListsTheStandInsHoursInOrderAndTheArrowReturnsHome() {
        // a device eight hours ahead of the place
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        MainActivity activity = HomeLauncher.start(paris).get();
        View page = home(activity);
        page.findViewById(R.id.llMoreHour).performClick();
        HomeLauncher.frames(page);
        assertTrue(shown(activity) instanceof HourlyWeatherFragment);
        ListView list = shown(activity).getView().findViewById(R.id.lvHour);
        List<DataHour> hours = stored().getHourly().getData();
        // 48 rows, one for each stored hourly entry the loop then checks.
        assertEquals(48, list.getAdapter().getCount());
        // Times are formatted in the place's zone, so a Tokyo device zone must not shift them.
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of("Europe/Paris"));
        for (int i = 0; i < hours.size(); i++) {
            DataHour hour = hours.get(i);
            assertEquals(hhmm.format(Instant.ofEpochSecond(hour.getTime())), text(row(list, i), R.id.tvTimeHour));
            // Each row is the stored Fahrenheit value in Celsius, rounded: 68.9 °F gives (68.9 -
            // 32) * 5 / 9 = 20.5, shown as 21.
            assertEquals(String.valueOf(Math.round((hour.getTemperature() - 32) * 5 / 9)), text(row(list, i), R.id.tvTemperature));
            if (i > 0) {
                // the row's date turns at the place's midnight
                assertEquals(text(row(list, i), R.id.tvTimeHour).equals("00:00"),
                        !text(row(list, i), R.id.tvDateHourly).equals(text(row(list, i - 1), R.id.tvDateHourly)));
            }
        }
        Toolbar toolbar = shown(activity).getView().findViewById(R.id.toolbar_hourly);
        // Clicks every ImageButton in the toolbar, the navigation arrow among them; afterwards
        // fragment_container is empty and the pager is visible.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        HomeLauncher.frames(page);
        assertNull(shown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void moreHoursKeepsTheMoonPhaseAfterAUnitChange() {
        MainActivity activity = HomeLauncher.start(paris).get();
        View page = home(activity);
        page.findViewById(R.id.llMoreHour).performClick();
        HomeLauncher.frames(page);
        // Flips the temperature unit from the drawer while the hourly list is open.
        MainActivity.navigationDrawerFragment.getView().findViewById(R.id.tgTemperature).performClick();
        ListView list = shown(activity).getView().findViewById(R.id.lvHour);
        // The moon phase is stored as a string and parsed to a double before naming; row 0 must
        // still show the label followed by that name.
        String moon = WeatherUtils.getMoonPhaseName(Double.parseDouble(stored().getDaily().getData().get(0).getMoonPhase()), activity);
        assertEquals(activity.getString(R.string.lbl_moon_phases) + " " + moon, text(row(list, 0), R.id.tv_moon_phases));
    }

    @Test
    public void aWeekdayTapFetchesThatDaysHoursAndASecondTapIsServedFromTheCache() {
        MainActivity activity = HomeLauncher.start(paris).get();
        View page = home(activity);
        List<DataDay> days = stored().getDaily().getData();
        RecyclerView strip = page.findViewById(R.id.rvDay);
        // Taps the third day of the strip, index 2.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_day_of_week).performClick();
        HomeLauncher.frames(page);
        assertTrue(shown(activity) instanceof HourlyFragment);
        ListView list = shown(activity).getView().findViewById(R.id.lvHour);
        // The list's adapter appears once that day's hours have arrived.
        ServerRule.waitUntil(() -> list.getAdapter() != null);
        int count = list.getAdapter().getCount();
        // The hours must cover exactly that day: the first at days[2].time, then one every 3600
        // seconds, the last one hour before days[3].time, so a 24-hour day gives 24 rows.
        assertEquals(days.get(2).getTime(), ((DataHour) list.getAdapter().getItem(0)).getTime());
        for (int i = 1; i < count; i++) {
            assertEquals(3600, ((DataHour) list.getAdapter().getItem(i)).getTime() - ((DataHour) list.getAdapter().getItem(i - 1)).getTime());
        }
        assertEquals(days.get(3).getTime() - 3600, ((DataHour) list.getAdapter().getItem(count - 1)).getTime());

        activity.onBackPressed();
        HomeLauncher.frames(page);
        // With the network cut, getting the same count and first hour shows that the second tap is
        // served from what the first one stored.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_day_of_week).performClick();
        HomeLauncher.frames(page);
        ListView again = shown(activity).getView().findViewById(R.id.lvHour);
        assertEquals(count, again.getAdapter().getCount());
        assertEquals(days.get(2).getTime(), ((DataHour) again.getAdapter().getItem(0)).getTime());
    }

    @Test
    public void aRowsDetailDialogShowsThatRowsValuesInTheChosenUnits() {
        Application app = RuntimeEnvironment.getApplication();
        // Fahrenheit, miles per hour and inches of mercury are chosen before start so the dialog
        // formats in those units.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        SharedPreference.setString(app, "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
        SharedPreference.setString(app, "PRESSURE_UNIT", Pressure.inHg.toString());
        MainActivity activity = HomeLauncher.start(paris).get();
        View page = home(activity);
        page.findViewById(R.id.llMoreDay).performClick();
        HomeLauncher.frames(page);
        assertTrue(shown(activity) instanceof DailyWeatherFragment);
        ListView list = shown(activity).getView().findViewById(R.id.lvDay);
        // Opens the detail dialog of row 1, which is compared with daily entry 1.
        row(list, 1).findViewById(R.id.tv_detail_weather_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View sheet = dialog.getWindow().getDecorView();
        DataDay day = stored().getDaily().getData().get(1);
        // The date line is the full weekday name of that day in Paris, in the default locale.
        assertEquals(Instant.ofEpochSecond(day.getTime()).atZone(ZoneId.of("Europe/Paris")).getDayOfWeek()
                .getDisplayName(TextStyle.FULL, Locale.getDefault()), text(sheet, R.id.tvDateHourly));
        // With Fahrenheit on, the stored values are shown unconverted, only rounded.
        assertEquals(String.valueOf(Math.round(day.getTemperatureMax())), text(sheet, R.id.tvMaxTemperature));
        assertEquals(String.valueOf(Math.round(day.getTemperatureMin())), text(sheet, R.id.tvMinTemperature));
        assertEquals(Math.round(day.getWindSpeed()) + " mph", text(sheet, R.id.tvWidSpeed));
        // The stored pressure times 0.02953 is rounded: 1013 gives 29.91, shown as 30 inHg.
        assertEquals(Math.round(day.getPressure() * 0.02953) + " inHg", text(sheet, R.id.tvPressure));
    }

    @Test
    public void theWindRowShowsDirectionAndSpeedAndTheRainRowTheChanceOfRain() {
        MainActivity activity = HomeLauncher.start(paris).get();
        View page = home(activity);
        Currently now = stored().getCurrently();
        // Direction name from the bearing, the speed converted to km/h and rounded, then the km
        // label; the page and the currently dialog must show the same text.
        String wind = WeatherUtils.getWindDirection(now.getWindBearing(), activity) + " "
                + Math.round(WeatherUtils.convertWindToKmh(now.getWindSpeed())) + " " + activity.getString(R.string.distance_km);
        // The chance of rain is read from the page, not computed; it must end with % and match the
        // rain-probability field both here and in the dialog.
        String rain = text(page, R.id.tv_chance_of_rain);
        assertTrue(rain, rain.endsWith("%"));
        assertEquals(wind, text(page, R.id.tvWind));
        assertEquals(rain, text(page, R.id.tv_rain_probability));
        page.findViewById(R.id.tv_detail_currently).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(wind, text(dialog, R.id.tvWind));
        assertEquals(rain, text(dialog, R.id.tv_rain_probability));
    }

    /** Each bar rises from 2 degrees below the week's lowest minimum to its day's maximum. */
    @Test
    public void theDailyChartsBarsStandOnTheWeeksLowestMinimum() {
        MainActivity activity = HomeLauncher.start(paris).get();
        RecyclerView chart = home(activity).findViewById(R.id.rvChartDaily);
        int n = chart.getAdapter().getItemCount();
        // Heights, maxima, the floor (lowest minimum minus 2) and the index of the highest maximum
        // are gathered over every bar.
        int[] height = new int[n], max = new int[n];
        int floor = Integer.MAX_VALUE, top = 0;
        for (int i = 0; i < n; i++) {
            // Creates and binds a holder for each position, so bars off screen are read too.
            RecyclerView.ViewHolder bar = chart.getAdapter().createViewHolder(chart, 0);
            chart.getAdapter().bindViewHolder(bar, i);
            height[i] = bar.itemView.findViewById(R.id.iv_chart_item_daily).getLayoutParams().height;
            // Strips everything but digits and minus signs, such as a degree sign, before parsing.
            max[i] = Integer.parseInt(text(bar.itemView, R.id.tv_temp_max).replaceAll("[^-0-9]", ""));
            floor = Math.min(floor, Integer.parseInt(text(bar.itemView, R.id.tv_temp_min).replaceAll("[^-0-9]", "")) - 2);
            top = max[i] > max[top] ? i : top;
        }
        // The tallest bar must have height, otherwise every cross product below would be a trivial
        // 0 = 0.
        assertTrue(height[top] > 0);
        for (int i = 0; i < n; i++) {
            // Each height is proportional to max - floor, compared by cross-multiplying to avoid
            // integer division: with floor 8 and the top max of 20 at height 120, a max of 14
            // needs height 60, since 120 × 6 = 60 × 12.
            assertEquals(height[top] * (max[i] - floor), height[i] * (max[top] - floor));
        }
    }

    @Test
    public void theCurrentlyAndTheWholeDetailSheetOpenFromTheHomePage() {
        MainActivity activity = HomeLauncher.start(paris).get();
        View page = home(activity);
        page.findViewById(R.id.tv_detail_currently).performClick();
        Dialog currently = ShadowDialog.getLatestDialog();
        assertTrue(currently.isShowing());
        // The currently dialog shows the stored temperature converted to Celsius and rounded.
        assertEquals(Math.round((stored().getCurrently().getTemperature() - 32) * 5 / 9),
                Long.parseLong(text(currently.getWindow().getDecorView(), R.id.tvTemperature)));
        // Dismissed so the next getLatestDialog returns the sheet opened after it.
        currently.dismiss();
        page.findViewById(R.id.tv_detail_weather_detail).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Humidity is stored as a fraction, so 0.83 is shown as 83%.
        assertEquals(Math.round(stored().getCurrently().getHumidity() * 100) + "%", text(sheet.getWindow().getDecorView(), R.id.tvHumidity));
    }
}
