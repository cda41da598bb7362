/*
 * Pager adapter that turns a list of guide steps into pages, one fragment per step. The pager asks
 * getCount for the page total and calls getItem whenever it needs a page, getting a new fragment
 * built from the step at that index. The list is held by reference, so positions stay valid only
 * while it is unchanged.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One PagerWidgetGuideItem page per guide step. The fragment manager passed in is the activity's,
 * which keeps the page fragments after the guide is closed; a state adapter makes new pages each
 * time instead of looking the old ones up by tag, so a reopened guide shows its pages.
 */
public class GuidePagerAdapter extends FragmentStatePagerAdapter {

    private List<GuideStep> guideSteps;

    public GuidePagerAdapter(FragmentManager fm, List<GuideStep> guideSteps) {
        super(fm);
        this.guideSteps = guideSteps;
    }

    @Override
    public Fragment getItem(int position) {
        return PagerWidgetGuideItem.newInstance(guideSteps.get(position));
    }

    @Override
    public int getCount() {
        return guideSteps.size();
    }
}
