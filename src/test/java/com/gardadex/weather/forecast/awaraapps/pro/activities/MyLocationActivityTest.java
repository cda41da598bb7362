/*
 * Covers the place picker, MyLocationActivity, as reached from the home screen. open starts
 * MainActivity, taps the title and builds the picker from the intent that tap started for result.
 * finishPicker hands the picker's result back and brings MainActivity to the front again. In
 * between, each test searches, picks or deletes places in the picker. It then checks the home
 * pager's page names, read from the Address argument of each page fragment, along with the title
 * and the drawer lock. Searches go to the ServerRule's server.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.fragments.NavigationDrawerFragment;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.AddressPagerAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    private final Address paris = HomeLauncher.place("Paris, France", 48.8566, 2.3522);
    private final Address oslo = HomeLauncher.place("Oslo, Norway", 59.9139, 10.7522);
    /**
     * Controller and activity of the home screen, set by open and used again by finishPicker.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;
    /**
     * The intent the title tap started for result; finishPicker passes it back so the result
     * answers that request.
     */
    private Intent request;
    private MyLocationActivity picker;

    /** Starts the home page on the places and opens the picker with a tap on its title, as a user does. */
    private void open(Address... places) {
        home = HomeLauncher.start(places);
        main = home.get();
        main.findViewById(R.id.llTitleToolbar).performClick();
        request = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // Follows the order of a real switch: the caller pauses, the picker is created and shown
        // by setup, then the caller stops.
        home.pause();
        picker = Robolectric.buildActivity(MyLocationActivity.class, request).setup().get();
        home.stop();
    }

    /** Hands the picker's result back as a device does: MainActivity restarts, gets it, resumes. */
    private void finishPicker() {
        ShadowActivity shadow = Shadows.shadowOf(picker);
        // The picker must already have finished itself, otherwise no result is ready to hand back.
        assertTrue(picker.isFinishing());
        // Restart, result delivery, then resume, so the result reaches MainActivity before it
        // resumes, as on a device.
        home.restart();
        Shadows.shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        home.resume();
        // Lets the pager settle through HomeLauncher.frames before callers read the title or
        // current item.
        HomeLauncher.frames(pager());
    }

    /** The title, and the shown page's temperature once its weather has come. */
    private void assertShown(String name) {
        assertEquals(name, ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(name, pageName(pager().getCurrentItem()));
        HomeLauncher.awaitTemperature(main);
    }

    private void search(String text) {
        ((EditText) picker.findViewById(R.id.et_search_location)).setText(text);
        picker.findViewById(R.id.btn_search_location).performClick();
    }

    /** The row of the list (saved places or search results) that shows the name. */
    private static View row(ViewGroup list, int textId, String name) {
        // Only child views the list currently holds are searched; null means no such row shows the
        // name yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(textId)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private ViewPager pager() {
        return main.findViewById(R.id.pager);
    }

    private String pageName(int page) {
        AddressPagerAdapter adapter = (AddressPagerAdapter) pager().getAdapter();
        // Reads the formatted name from the Address serialized into the page fragment's arguments
        // under "Address".
        return ((Address) adapter.getItem(page).getArguments().getSerializable("Address")).getFormatted_address();
    }

    private List<String> pageNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager().getAdapter().getCount(); i++) {
            names.add(pageName(i));
        }
        return names;
    }

    @Test
    public void aSearchedCityAddedFromTheStandInGetsItsPageAndIsShown() {
        open(HomeLauncher.place("Berlin, Germany", 52.52, 13.405));
        // A partial name; results reach the list asynchronously.
        search("Nai");
        ListView results = picker.findViewById(R.id.lv_search_location);
        ServerRule.waitUntil(() -> {
            // A ListView creates child rows only during layout, so it is laid out on every poll to
            // turn newly arrived adapter items into views.
            results.layout(0, 0, 1000, 1000); // lays out the rows the adapter now has
            return row(results, R.id.tv_info_location_search, "Nairobi, Kenya") != null;
        });
        row(results, R.id.tv_info_location_search, "Nairobi, Kenya").performClick();
        finishPicker();
        // The page list is the failure message, so a miss shows which pages exist.
        assertTrue(pageNames().toString(), pageNames().contains("Nairobi, Kenya"));
        assertShown("Nairobi, Kenya");
    }

    @Test
    public void aSearchWithNoMatchSaysSo() {
        open(paris);
        search("Atlantis");
        // Passes once the latest toast is the not-found message.
        ServerRule.waitUntil(() -> picker.getString(R.string.msg_location_not_found_search).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDeletedPlaceLosesItsPage() {
        open(paris, oslo);
        RecyclerView saved = picker.findViewById(R.id.rv_my_location);
        row(saved, R.id.tvInfoLocation, "Oslo, Norway").findViewById(R.id.ivDelete).performClick();
        // Confirms the deletion in the alert dialog, then runs the main looper so work the
        // deletion posted finishes before leaving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Leaves with back and no pick; the home pager must still drop the deleted place.
        picker.onBackPressed();
        finishPicker();
        assertFalse(pageNames().toString(), pageNames().contains("Oslo, Norway"));
        // With Oslo gone, Paris is the shown page.
        assertShown("Paris, France");
    }

    @Test
    public void pickingASavedPlaceShowsItsPage() {
        open(paris, oslo);
        row(picker.findViewById(R.id.rv_my_location), R.id.tvInfoLocation, "Oslo, Norway").performClick();
        finishPicker();
        assertShown("Oslo, Norway");
    }

    @Test
    public void backingOutChangesNothingAndFreesTheDrawer() {
        open(paris, oslo);
        // The drawer is locked closed while the picker is up and must be unlocked again after the
        // picker returns RESULT_CANCELED.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
        picker.onBackPressed();
        finishPicker();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(picker).getResultCode());
        assertEquals("Paris, France", pageName(pager().getCurrentItem()));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
    }
}
