/*
 * Checks that turning on the drawer's tg_notifi_ongoing toggle posts the ongoing weather
 * notification in Fahrenheit when that unit is chosen. The toggle starts NotificationService,
 * which the test runs by hand. The test then waits for notification 1122 and inflates its
 * RemoteViews. It compares the shown temperature and address with the weather cached for the
 * place, then checks that a repeating alarm was scheduled to run the same service.
 */
package com.gardadex.weather.forecast.awaraapps.pro.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void theDrawerToggleOnPostsThePlaceTemperatureInTheChosenUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The unit setting is stored as the string "true", not as a boolean.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        Address place = HomeLauncher.place("New York, NY, USA", 40.7128, -74.0060);
        MainActivity activity = HomeLauncher.start(place).get();
        // Clearing the started services makes the next started service the one the toggle starts.
        shadowOf(app).clearStartedServices();
        ((ToggleButton) activity.findViewById(R.id.tg_notifi_ongoing)).performClick();

        Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // 1122 is the ongoing notification's id; it is posted once the service's weather arrives.
        ServerRule.waitUntil(() -> shadowOf(manager).getNotification(1122) != null);

        Notification notification = shadowOf(manager).getNotification(1122);
        // Inflates the notification's RemoteViews into real views so their text can be read.
        View content = notification.contentView.apply(app, null);
        TextView temperature = content.findViewById(R.id.tv_temperature_second);
        // Looks up the weather cached for the place under the id ApplicationModules derives from
        // it.
        WeatherEntity saved = ApplicationModules.getInstance().getWeatherData(app, ApplicationModules.getAddressId(place));
        // Only the first space-separated word is compared, for example "72°F" out of "72°F Clear",
        // against the cached Fahrenheit value rounded.
        assertEquals(Math.round(saved.getCurrently().getTemperature()) + "\u00b0F",
                temperature.getText().toString().split(" ")[0]);
        assertEquals("New York, NY, USA", ((TextView) content.findViewById(R.id.tv_address_second)).getText().toString());

        // A repeating alarm runs the service again.
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        assertEquals(NotificationService.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
    }
}
