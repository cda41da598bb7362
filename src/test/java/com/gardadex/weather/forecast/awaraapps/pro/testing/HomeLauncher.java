/*
 * Test helpers shared by the service and news tests for starting and driving the home screen under
 * Robolectric. start saves places, runs the launcher SettingActivity, sets the current-location
 * preference and builds MainActivity from the intent SettingActivity started. It then advances the
 * main looper past the splash and the delayed pager setup. shownPage and awaitTemperature read the
 * page the home pager shows. drag, swipeToNext and frames feed touch events and then draw frames,
 * because Robolectric advances scrolls and view animations only when the window is drawn.
 */
package com.gardadex.weather.forecast.awaraapps.pro.testing;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.SettingActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.AddressPagerAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Geometry;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Location;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the app as the launcher does: saves places the way the location screen does, starts the
 * manifest's launcher activity (SettingActivity), follows it to MainActivity and lets the splash
 * and the pager's delayed setup run out.
 */
public class HomeLauncher {

    /** A place as a search result hands it to Preference.saveAddress. */
    public static Address place(String name, double lat, double lng) {
        // The place has a name and a location only; the false argument is passed to Address as it
        // stands.
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** start(false, places): the saved places only, the first of them on page 1. */
    public static ActivityController<MainActivity> start(Address... places) {
        return start(false, places);
    }

    /**
     * Saves the places, starts the launcher, sets the current-location page on or off (as the
     * location screen's switch does; the first start turns it on) and returns MainActivity once
     * its pager is built.
     */
    public static ActivityController<MainActivity> start(boolean currentLocation, Address... places) {
        Application app = RuntimeEnvironment.getApplication();
        for (Address place : places) {
            Preference.saveAddress(app, place);
        }
        // Setting up SettingActivity is what starts MainActivity. The current-location preference
        // is saved after it runs, so this call's value replaces whatever SettingActivity stored.
        Robolectric.buildActivity(SettingActivity.class).setup();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", currentLocation, app);
        // The intent SettingActivity started, so MainActivity is built with the extras
        // SettingActivity gave it.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the splash (at most 7 s) and the pager, set up 1 s after onCreate
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        return controller;
    }

    /** The view of the page the home pager shows. */
    public static View shownPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Asks the adapter for the fragment at the current index and returns its view.
        return ((AddressPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Waits until the shown page's temperature is a number: it reads "--" until its weather has come. */
    public static void awaitTemperature(MainActivity activity) {
        // Matches only a whole number, optionally negative, so "--" keeps the wait going.
        ServerRule.waitUntil(() -> ((TextView) shownPage(activity).findViewById(R.id.tvTemperature)).getText().toString().matches("-?\\d+"));
    }

    /**
     * A finger drag on the view from (x, y) by (dx, dy) pixels, then frames until the scroll or
     * view animation it started has ended. View animations run as drawn (Robolectric's own runner
     * would end them without telling the view, e.g. SwipeRefreshLayout's spinner).
     */
    public static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Real view animations stay on only for this gesture; the finally block turns them off
        // even if dispatch throws.
        ShadowView.setUseRealViewAnimations(true);
        try {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten move events, 10 ms apart, each covering a tenth of the distance. With dx of
            // -600, the fifth move is at x - 300 at t + 50, and the up follows at t + 110.
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
            frames(view);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** A swipe to the next page, dragged above the page's own horizontal strips. */
    public static void swipeToNext(View pager) {
        // Starts at 80% of the width and 15% of the height and drags left by 60% of the width; on
        // a 1000-pixel pager that is from 800 to 200.
        drag(pager, pager.getWidth() * 0.8f, pager.getHeight() * 0.15f, -pager.getWidth() * 0.6f, 0);
    }

    /**
     * Robolectric draws no frames by itself, and scrolls (ViewPager) and view animations
     * (SwipeRefreshLayout) advance only when drawn: this idles the looper and draws the window a
     * few times, one second apart.
     */
    public static void frames(View view) {
        View root = view.getRootView();
        // The canvas is the root's size, so drawing it covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Each round advances the clock one second, then draws. Three rounds give scrolls and
        // animations three seconds to finish.
        for (int i = 0; i < 3; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // the frame time a drawn frame gives view animations
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
        // Runs whatever the last frame posted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
