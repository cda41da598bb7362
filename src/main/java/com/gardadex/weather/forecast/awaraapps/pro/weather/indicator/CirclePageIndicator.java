package com.gardadex.weather.forecast.awaraapps.pro.weather.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.AddressPagerAdapter;

/**
 * The home pager's indicator. With AddressPagerAdapter the pager has a mirror page at each end, so
 * this draws one dot per address (the advertisement entry, last in the list, included) instead of
 * one per page, and a mirror page lights the dot of the address it shows.
 */
public class CirclePageIndicator extends CirclePageIndicatorLockScreen {

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDotCount() {
        ViewPager pager = getViewPager();
        if (pager != null && pager.getAdapter() instanceof AddressPagerAdapter) {
            return ((AddressPagerAdapter) pager.getAdapter()).getAddressCount();
        }
        return super.getDotCount();
    }

    @Override
    protected int getDotIndex(int position) {
        ViewPager pager = getViewPager();
        if (pager != null && pager.getAdapter() instanceof AddressPagerAdapter) {
            return ((AddressPagerAdapter) pager.getAdapter()).getAddressIndex(position);
        }
        return super.getDotIndex(position);
    }
}
