/*
 * Exercises the widget guide screen. The tests check that MainActivity's drawer starts it, that
 * its grid lists sixteen previews from Widget [4x1] to Transparent widget [5x4], and that tapping
 * a preview card opens a four-page guide which the Next control walks through until it closes.
 * open() builds and resumes the activity and drains the main looper, so the grid's first rows are
 * laid out before a test reads them.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideActivityTest {
    /**
     * String resources for guide pages 0 to 3, indexed by the pager position in the walk test.
     */
    private static final int[] STEPS = {R.string.lbl_guide_app_widgets_step_0, R.string.lbl_guide_app_widgets_step_1,
            R.string.lbl_guide_app_widgets_step_2, R.string.lbl_guide_app_widgets_step_3};

    @Rule
    public ServerRule serverRule = new ServerRule();

    /** The intent the drawer's widgets row sends. */
    private AppWidgetsGuideActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWidgetsGuideActivity.class);
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * ViewPager keeps only the current page and its neighbours as children, so a step's string is
     * searched for in the joined text of those pages rather than in one chosen page.
     */
    private static String pageTexts(ViewPager pager) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            texts.append(((TextView) pager.getChildAt(i).findViewById(R.id.tv_step_description)).getText()).append('|');
        }
        return texts.toString();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerWidgetsRowStartsTheGuide() {
        MainActivity main = HomeLauncher.start(false, HomeLauncher.place("Paris, France", 48.8566, 2.3522)).get();
        main.findViewById(R.id.ll_weather_widgets).performClick();
        // The started intent is only recorded, not launched, so just its target class is checked.
        Intent sent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AppWidgetsGuideActivity.class.getName(), sent.getComponent().getClassName());
    }

    @Test
    public void gridListsSixteenPreviewsInBothStyles() {
        AppWidgetsGuideActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rv_app_widgets);
        assertEquals(16, grid.getAdapter().getItemCount());
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("Widget [4x1]", ((TextView) first.findViewById(R.id.tv_widget_name)).getText().toString());
        // scrollToPosition alone only records the target. Measuring and laying out the grid at
        // 1080 × 1800 makes it bind and attach the last item, so findViewByPosition(15) finds it.
        grid.scrollToPosition(15);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        View last = grid.getLayoutManager().findViewByPosition(15);
        assertEquals("Transparent widget [5x4]", ((TextView) last.findViewById(R.id.tv_widget_name)).getText().toString());
    }

    @Test
    public void cardOpensGuideAndNextWalksStepsThenClosesIt() {
        AppWidgetsGuideActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rv_app_widgets);
        // Clicks the card of the fourth preview (position 3); the idle lets the guide's fragment
        // transaction and the menu update run.
        grid.getLayoutManager().findViewByPosition(3).findViewById(R.id.card_view).performClick();
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_widget_guide).isVisible());

        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        TextView next = activity.findViewById(R.id.tv_next_guide);
        assertEquals(4, pager.getAdapter().getCount());
        for (int step = 0; step < 4; step++) {
            assertEquals(step, pager.getCurrentItem());
            assertTrue(pageTexts(pager).contains(activity.getString(STEPS[step])));
            // The label reads Next on pages 0 to 2 and OK, got it on page 3, where the tap closes
            // the guide instead of advancing.
            assertEquals(step == 3 ? "OK, got it" : "Next", next.getText().toString());
            activity.findViewById(R.id.ll_next_page).performClick();
            idle();
        }
        // After the fourth tap the guide fragment is removed and the toolbar item returns, while
        // the activity itself stays open.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AppWidgetsGuideFragment"));
        assertTrue(menu.findItem(R.id.action_widget_guide).isVisible());
        assertFalse(activity.isFinishing());
    }
}
