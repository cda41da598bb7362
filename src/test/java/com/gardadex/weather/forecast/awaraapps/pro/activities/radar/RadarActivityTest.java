/*
 * Checks RadarActivity on its own, without MainActivity or a server rule. Before each test, two
 * places and the RAIN_SNOW layer are saved and the activity is started for Paris. The WebView's
 * last loaded URL, decoded, tells which page or JavaScript call the activity loaded, so tests read
 * the map's place and overlay from it. Other checks read text views, the drop menu, the drawer
 * fragment and the result the activity sets before it finishes.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Address paris = HomeLauncher.place("Paris, France", 48.8566, 2.3522);
    private final Address oslo = HomeLauncher.place("Oslo, Norway", 59.9139, 10.7522);
    private ActivityController<RadarActivity> controller;
    private RadarActivity activity;

    @Before
    public void saveTwoPlacesAndALayer() {
        Preference.saveAddress(app, paris);
        Preference.saveAddress(app, oslo);
        // The saved layer read on start; the first test expects it to become the 'rain' overlay.
        PreferenceHelper.setRadarType(app, "RAIN_SNOW");
        // the intent MainActivity.openRadar builds for the shown place
        Intent intent = new Intent(app, RadarActivity.class);
        intent.putExtra("ADDRESS_ID", ApplicationModules.getAddressId(paris));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setup takes the activity through create, start, resume and visible, and idle then runs
        // whatever was posted meanwhile.
        controller = Robolectric.buildActivity(RadarActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastPage() {
        // Uri.decode undoes percent-encoding so assertions can match plain text such as "lat:
        // 48.8566".
        return Uri.decode(Shadows.shadowOf((WebView) activity.findViewById(R.id.web_view_radar)).getLastLoadedUrl());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private <T extends View> T drawer(int id) {
        // Searches only inside the fr_navigation_menu_radar view.
        return activity.findViewById(R.id.fr_navigation_menu_radar).findViewById(id);
    }

    @Test
    public void opensThePageForThePlaceAndSavedLayerWithTheLegend() {
        // The loaded page embeds the place's coordinates; the whole page is the failure message.
        assertTrue(lastPage(), lastPage().contains("lat: 48.8566, lon: 2.3522"));
        // RAIN_SNOW maps to the 'rain' overlay with millimetres as its metric.
        assertTrue(lastPage().contains("W.setOverlay('rain');"));
        assertTrue(lastPage().contains("W.overlays.rain.setMetric('mm');"));
        assertEquals("Paris, France", text(R.id.tv_address_radar));
        assertEquals(app.getString(R.string.lbl_rain_snow), text(R.id.tv_type_radar));
        ViewGroup legend = activity.findViewById(R.id.fr_temperature_radar);
        assertEquals(View.VISIBLE, legend.getVisibility());
        RecyclerView bands = legend.findViewById(R.id.rv_temperature_radar);
        // The legend is visible for this layer and lists 31 bands.
        assertEquals(31, bands.getAdapter().getItemCount());
    }

    @Test
    public void choosingALayerSavesItAndSwitchesTheOverlay() {
        activity.findViewById(R.id.btn_drop_menu_radar).performClick();
        idle();
        RecyclerView menu = activity.findViewById(R.id.rv_drop_menu);
        // Item 4 of the drop menu is the humidity layer: the choice is saved as HUMIDITY at once
        // and loaded as a javascript: call switching to 'rh', not as a new page.
        menu.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.view_type_radar_item).performClick();
        assertEquals("HUMIDITY", PreferenceHelper.getRadarType(app));
        assertTrue(lastPage(), lastPage().startsWith("javascript:W.setOverlay('rh');"));
        // Picking a layer also hides the drop menu, and the legend stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fr_temperature_radar).getVisibility());
    }

    @Test
    public void nextPlaceShowsTheNextSavedPlaceAndBackReturnsIt() {
        // Next walks the saved places in order and wraps: with two places, Paris goes to Oslo,
        // then back to Paris.
        activity.findViewById(R.id.iv_next_radar).performClick();
        assertTrue(lastPage().contains("lat: 59.9139, lon: 10.7522"));
        assertEquals("Oslo, Norway", text(R.id.tv_address_radar));
        activity.findViewById(R.id.iv_next_radar).performClick();
        assertEquals("Paris, France", text(R.id.tv_address_radar));
        // Previous from Paris returns to Oslo, and back then finishes with RESULT_OK and the shown
        // place's name under ADDRESS_NAME.
        activity.findViewById(R.id.iv_previous_radar).performClick();
        activity.onBackPressed();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Oslo, Norway", shadow.getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    @Test
    public void drawerHomeReturnsTheFirstPlace() {
        // Moves to Oslo first, so the result proves that home returns the first saved place, not
        // the shown one.
        activity.findViewById(R.id.iv_next_radar).performClick();
        activity.findViewById(R.id.btn_menu_radar).performClick();
        idle();
        activity.findViewById(R.id.fr_navigation_menu_radar).findViewById(R.id.llHome).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Paris, France", Shadows.shadowOf(activity).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    @Test
    public void theLockScreenToggleTurnsOnAfterAnUnlockThatChangedNothing() {
        // Overlay permission is granted before the unlock broadcast, so the toggle can switch on
        // and confirm with the lock-screen-on toast.
        ShadowSettings.setCanDrawOverlays(true);
        activity.sendBroadcast(new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.pro.weather.unlock"));
        idle();
        drawer(R.id.tg_lock_screen).performClick();
        assertEquals(app.getString(R.string.msg_lock_screen_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromTheOverlaySettingsWithoutTheGrantTheLockScreenStaysOffUnasked() {
        CompoundButton lock = drawer(R.id.tg_lock_screen);
        lock.performClick();
        // With no grant, a tap opens the overlay-permission settings for result instead of
        // switching on.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Shadows.shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The round trip out to the settings screen and back; with the permission still missing,
        // the toggle stays unchecked and no dialog asks again.
        controller.pause().stop().restart().resume();
        idle();
        assertFalse(lock.isChecked());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unitSettingsTappedJustBeforeLeavingOpensAgainOnReturn() {
        drawer(R.id.ll_unit_settings).performClick();
        // Leaves right after the tap and lets a second pass while away; the tap after returning
        // must still show the fragment tagged "dialog".
        controller.pause().stop();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        drawer(R.id.ll_unit_settings).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog").isVisible());
    }
}
