/*
 * Robolectric tests of the home screen's exit and ad flows, each started through HomeLauncher
 * against the fake server of ServerRule. Dialogs are driven by clicking their buttons, then idle
 * runs delayed main-thread work before the asserts. Several starts inside one test share the app's
 * saved state, so a later start sees what an earlier one recorded.
 */
package com.gardadex.weather.forecast.awaraapps.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AdsHelper;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.utility.SharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackAndExitTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Advances the main looper clock by one second and runs whatever falls due, so posted and
     * short-delayed work such as dismissals and ad loads completes.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Closes a started home screen the way leaving the app does. */
    private static void close(ActivityController<MainActivity> home) {
        // Runs the rest of the lifecycle, so the next start in the same test begins after a fully
        // destroyed activity.
        home.pause().stop().destroy();
    }

    /** The pro prompt, if one is showing. */
    private static MaterialDialog proPrompt() {
        // Matches on the content text because several MaterialDialogs may have been shown; only
        // one that is still showing with the pro title counts.
        String text = RuntimeEnvironment.getApplication().getString(R.string.lbl_get_pro_version_title);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()
                    && text.equals(((MaterialDialog) dialog).getContentView().getText().toString())) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void backAtHomeAsksForARatingThenShowsTheExitDialogUntilNeverShowAgainIsTicked() {
        ActivityController<MainActivity> first = HomeLauncher.start();
        // On the first start, back brings up the framework rating dialog instead of the exit
        // dialog, and its negative button finishes the activity.
        first.get().onBackPressed();
        android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.get().isFinishing());
        close(first);

        MainActivity activity = HomeLauncher.start().get();
        // The second start goes straight to the support-library exit dialog, which hosts the
        // shared banner adBannerFour as the first child of its ad container.
        activity.onBackPressed();
        idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertSame(AppConstants.adBannerFour, ((ViewGroup) exit.findViewById(R.id.ll_ads_container_exit)).getChildAt(0));
        exit.findViewById(R.id.cb_never_show_again).performClick();
        // With never-show-again ticked, the negative button only dismisses the dialog and the
        // activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        // The next back finishes at once, and the latest dialog is still the old exit dialog,
        // which shows that no new one appeared.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertSame(exit, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theThirdStartOffersTheProVersionAndNoThanksEndsTheOffers() {
        for (int start = 1; start <= 3; start++) {
            ActivityController<MainActivity> home = HomeLauncher.start();
            assertEquals(start == 3, proPrompt() != null);
            if (start == 3) {
                proPrompt().getActionButton(DialogAction.NEUTRAL).performClick();
                idle();
            }
            close(home);
        }
        // as after four more starts: the next one would offer it again
        SharedPreference.setInt(RuntimeEnvironment.getApplication(), "GET_PRO_APP_VERSION", 9);
        HomeLauncher.start();
        assertEquals(null, proPrompt());
    }

    @Test
    public void theFirstPopOfADetailPageShowsAnInterstitialTheSecondNot() {
        MainActivity activity = HomeLauncher.start(HomeLauncher.place("Paris, France", 48.8566, 2.3522)).get();
        View page = HomeLauncher.shownPage(activity);
        HomeLauncher.awaitTemperature(activity);
        for (int pop = 1; pop <= 2; pop++) {
            // The splash used up the one open-app ad; here one is ready again, as when it loads late.
            activity.interstitialAd.loadAd(AdsHelper.buildAdRequest(activity));
            // Opening the detail page pushes exactly one back-stack entry, and back pops it again.
            page.findViewById(R.id.llMoreHour).performClick();
            HomeLauncher.frames(page);
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
            activity.onBackPressed();
            HomeLauncher.frames(page);
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            // A shown interstitial reports not loaded, so !isLoaded is true only when the ad was
            // shown: expected on pop 1 and not on pop 2.
            assertEquals("ad shown at pop " + pop, pop == 1, !activity.interstitialAd.isLoaded());
        }
    }

    @Test
    public void theGiftButtonAppearsOnceItsAdHasLoadedAndShowsIt() {
        MainActivity activity = HomeLauncher.start().get();
        View gift = activity.findViewById(R.id.iv_gift_home);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        // The click shows the app-wide interstitial, which leaves it unloaded; after idle a new
        // one has loaded and the gift stays visible.
        assertFalse(AppConstants.interstitialAd.isLoaded());
        idle();
        assertTrue(AppConstants.interstitialAd.isLoaded());
        assertEquals(View.VISIBLE, gift.getVisibility());
    }
}
