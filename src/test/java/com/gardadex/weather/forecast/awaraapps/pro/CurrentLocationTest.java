/*
 * Robolectric tests of how the current-location page gets its name: from an IP lookup on the fake
 * server of ServerRule, or from a device fix named by the Geocoder or by a web geocode. Further
 * tests cover a denied permission, GPS turned off and a failing lookup. startAndFixInShinjuku
 * builds on startAndLocateByIp: it grants permission and turns GPS on, then runs LocationService
 * and FetchAddressIntentService by hand around a simulated fix. Robolectric only records started
 * services, so nextStarted pulls each service's intent from that record.
 */
package com.gardadex.weather.forecast.awaraapps.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.AddressPagerAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.models.FamousCity;
import com.gardadex.weather.forecast.awaraapps.pro.service.FetchAddressIntentService;
import com.gardadex.weather.forecast.awaraapps.pro.service.LocationService;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Fine and coarse location are always granted or denied together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The next started intent of that service, or null when the app started none. */
    private Intent nextStarted(Class<?> service) {
        Intent intent;
        do {
            // Each call removes an intent from Robolectric's queue, so intents skipped for other
            // services are gone for later calls; a null intent ends the loop once the queue is
            // empty.
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    /** Starts with the current-location page on and waits for the IP lookup that start runs. */
    private MainActivity startAndLocateByIp() {
        MainActivity activity = HomeLauncher.start(true, HomeLauncher.place("Paris, France", 48.8566, 2.3522)).get();
        ServerRule.waitUntil(() -> ApplicationModules.getCurrentAddress(app) != null);
        return activity;
    }

    /** The device's Geocoder, naming every fix with the address lines of a street in Shinjuku. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address street = new Address(Locale.getDefault());
            street.setAddressLine(0, "3 Chome Nishishinjuku");
            street.setAddressLine(1, "Shinjuku City");
            street.setAddressLine(2, "Japan");
            return Collections.singletonList(street);
        }
    }

    /** With permission and GPS on, the splash has started LocationService: a fix at Shinjuku arrives. */
    private MainActivity startAndFixInShinjuku() {
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = startAndLocateByIp();
        // Before any fix, the IP lookup names the page "New York,United States", with no space
        // after the comma.
        assertEquals("New York,United States", title(activity));
        // Runs the LocationService the app started, with that service's own intent; the idle that
        // follows lets its start-up work finish before the fix is sent.
        Robolectric.buildService(LocationService.class, nextStarted(LocationService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.70);
        fix.setLongitude(139.70);
        // The fix at 35.70, 139.70 goes to the app's location listeners, and the next idle handles
        // it, which leads to the FetchAddressIntentService start used below.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(FetchAddressIntentService.class, nextStarted(FetchAddressIntentService.class)).create().startCommand(0, 2);
        return activity;
    }

    @Test
    public void deviceFixBecomesThePageOfTheNearestCity() {
        MainActivity activity = startAndFixInShinjuku();
        // the Geocoder gives nothing and no place is tracked there: the web geocode names the fix
        ServerRule.waitUntil(() -> title(activity).equals("Tokyo, Japan"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void deviceFixIsNamedByTheLastTwoGeocoderLines() {
        MainActivity activity = startAndFixInShinjuku();
        // The title is the last two of the three Geocoder lines, joined by a comma and a space;
        // the first line is dropped.
        ServerRule.waitUntil(() -> title(activity).equals("Shinjuku City, Japan"));
    }

    @Test
    public void withPermissionDeniedTheIpLookupNamesTheCurrentPlace() {
        shadowOf(app).denyPermissions(LOCATION);
        MainActivity activity = startAndLocateByIp();
        // With the permission denied, the start asks for it under request code 1004.
        assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Set before the request is answered, so the lookup that the denial starts sees the new
        // city.
        serverRule.server.setIpCity("Seoul");
        activity.onRequestPermissionsResult(1004, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ServerRule.waitUntil(() -> title(activity).equals("Seoul,South Korea"));
        // Null means no LocationService was started after the denial.
        assertNull(nextStarted(LocationService.class));
    }

    @Test
    public void failedLookupKeepsTheSavedPlaces() {
        shadowOf(app).denyPermissions(LOCATION);
        // The stale key makes the place lookup fail, so no current address can be saved.
        PreferenceHelper.saveApiKeyFindLocation(app, "stale-key");
        MainActivity activity = HomeLauncher.start(true, HomeLauncher.place("Paris, France", 48.8566, 2.3522)).get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Paris and the ad page, no current-location page
        ServerRule.waitUntil(() -> ((AddressPagerAdapter) pager.getAdapter()).getAddressCount() == 2);
        assertEquals("Paris, France", title(activity));
        assertNull(ApplicationModules.getCurrentAddress(app));
    }

    @Test
    public void gpsOffAsksForTheGpsSettings() {
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = HomeLauncher.start(HomeLauncher.place("Paris, France", 48.8566, 2.3522)).get();
        AlertDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // Keeps the last support AlertDialog among all dialogs shown; dialogs of other types
            // leave the previous match in place.
            dialog = shown instanceof AlertDialog ? (AlertDialog) shown : dialog;
        }
        assertEquals(app.getString(R.string.msg_gps_settings), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        // Skips other started-for-result activities until it reaches the one with request code
        // 116.
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.requestCode != 116);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
    }

    @Test
    public void famousCitiesAreSeededFromTheAsset() {
        HomeLauncher.start();
        // Seeding is still running when start returns, so the test polls until the list is
        // non-empty.
        ServerRule.waitUntil(() -> !ApplicationModules.getInstance().getFamousCities(app).isEmpty());
        boolean paris = false;
        for (FamousCity city : ApplicationModules.getInstance().getFamousCities(app)) {
            // Paris must appear with its latitude from the asset, and |= keeps the flag true once
            // any row matches.
            paris |= city.address_name.equals("Paris, France") && city.latitude == 48.8566;
        }
        assertTrue(paris);
    }
}
