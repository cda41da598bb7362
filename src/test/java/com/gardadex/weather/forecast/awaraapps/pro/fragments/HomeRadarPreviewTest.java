/*
 * Robolectric tests of the home page's radar preview. Each test starts MainActivity through
 * HomeLauncher with one or two saved places served by ServerRule, and finds the page the ViewPager
 * is showing through shownPage. They check three things: the preview WebView loads HTML holding
 * the place's coordinates; a tap on its overlay or on the drawer's radar row starts RadarActivity
 * for a result; and the preview and the shown page stay right across a stop, restart and resume of
 * the activity. The preview HTML is not there as soon as the activity starts, so every read of it
 * goes through ServerRule.waitUntil first.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.RadarActivity;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeRadarPreviewTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Resolves the fragment through the pager's own adapter at the pager's current index, so
     * callers read whichever page is on screen. It assumes the adapter is a
     * FragmentStatePagerAdapter and that the fragment it returns already has a view.
     */
    private static Fragment shownPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void previewShowsThePlaceAndATapOpensTheRadarForIt() {
        MainActivity activity = HomeLauncher.start(HomeLauncher.place("Paris, France", 48.8566, 2.3522)).get();
        View page = shownPage(activity).getView();
        ShadowWebView preview = Shadows.shadowOf((WebView) page.findViewById(R.id.web_radar_address));
        // Waits for the first loadDataWithBaseURL call, because getLastLoadDataWithBaseURL is null
        // until then and the next line would throw.
        ServerRule.waitUntil(() -> preview.getLastLoadDataWithBaseURL() != null);
        assertTrue(preview.getLastLoadDataWithBaseURL().data.contains("lat: 48.8566, lon: 2.3522"));
        // The tap goes to the overlay view laid over the preview, not to the WebView. The started
        // intent is then read from the activity's shadow.
        page.findViewById(R.id.tv_overlay_web_radar).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), started.intent.getComponent().getClassName());
        // The launch is pinned to request code 888, with the place's formatted name carried in the
        // ADDRESS_ID extra.
        assertEquals(888, started.requestCode);
        assertEquals("Paris, France", started.intent.getStringExtra("ADDRESS_ID"));
    }

    @Test
    public void aPreviewLeftLoadingLoadsAgainWhenTheHomeScreenReturns() {
        ActivityController<MainActivity> home = HomeLauncher.start(HomeLauncher.place("Paris, France", 48.8566, 2.3522));
        ShadowWebView preview = Shadows.shadowOf((WebView) shownPage(home.get()).getView().findViewById(R.id.web_radar_address));
        ServerRule.waitUntil(() -> preview.getLastLoadDataWithBaseURL() != null);
        // Takes the activity through a full background-and-return cycle. The shadow captured
        // before the cycle is checked afterwards, so the same WebView instance must still be alive
        // and hold the place's data.
        home.pause().stop().restart().resume();
        // Runs everything posted to the main thread during resume before the assertions read the
        // WebView.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // a destroyed WebView shows nothing
        assertFalse(preview.wasDestroyCalled());
        assertTrue(preview.getLastLoadDataWithBaseURL().data.contains("lat: 48.8566, lon: 2.3522"));
    }

    @Test
    public void drawerOpensTheRadarAndItsResultShowsThePlace() {
        // Two places are saved so that the radar's result can move the home screen from the first
        // place to the second.
        ActivityController<MainActivity> home = HomeLauncher.start(HomeLauncher.place("Paris, France", 48.8566, 2.3522),
                HomeLauncher.place("Oslo, Norway", 59.9139, 10.7522));
        MainActivity activity = home.get();
        activity.findViewById(R.id.llWeatherRadar).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result is delivered after restart and before resume, the same order the framework
        // uses when the activity comes back from one it started.
        home.pause().stop().restart();
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("ADDRESS_NAME", "Oslo, Norway"));
        home.resume();
        HomeLauncher.frames(activity.findViewById(R.id.pager));
        // The shown page's "Address" argument holds the serialized place. Its formatted address
        // and the title must both match the ADDRESS_NAME returned by the radar.
        Address shown = (Address) shownPage(activity).getArguments().getSerializable("Address");
        assertEquals("Oslo, Norway", shown.getFormatted_address());
        assertEquals("Oslo, Norway", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }
}
