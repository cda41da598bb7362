package com.gardadex.weather.forecast.awaraapps.pro.weather.customview;

import android.support.v4.view.ViewPager;

import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.AddressPagerAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;

import java.util.ArrayList;

/**
 * Page listener of the home pager (given to the indicator, which passes the pager's events on).
 * The pages are [mirror of the last address, address 0 … address n-1, mirror of address 0]; the
 * advertisement entry is the last address. When a swipe comes to rest on a mirror page, the pager
 * jumps without animation to the real page of the same address, so the places wrap around. The
 * page it rests on is then loaded through AddressPagerAdapter.updateFragment, which sets the
 * title, the background and the ads of that page. Loading after the swipe has settled also puts
 * it after MainActivity's own page listener, which resets the background on every page change.
 */
public class HomePageChangeListener implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private AddressPagerAdapter pagerAdapter;
    /**
     * The list the adapter was built on; MainActivity may refill it in place.
     */
    private ArrayList<Address> addresses;
    /**
     * Set when a page is selected, so a drag that ends on the page it started from reloads
     * nothing.
     */
    private boolean pageSelected;
    /**
     * The pager's scroll state; a page selected while it is idle (setCurrentItem without a
     * scroll, as setupPager does) is loaded at once, since no settling will follow.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public HomePageChangeListener(ViewPager viewPager, AddressPagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pageSelected = true;
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state != ViewPager.SCROLL_STATE_IDLE || !pageSelected) {
            return;
        }
        int position = viewPager.getCurrentItem();
        int size = addresses.size();
        pageSelected = false;
        // Mirror pages exist only with more than one address. The jump selects the real page
        // while the pager is idle, so onPageSelected loads it.
        if (size > 1 && (position == 0 || position == size + 1)) {
            viewPager.setCurrentItem(position == 0 ? size : 1, false);
            return;
        }
        pagerAdapter.updateFragment(position);
    }
}
