/*
 * Feeds a ViewPager one HomeWeatherFragment per address, with wrap-around pages. With two or more
 * addresses, page 0 repeats the last address and page size + 1 repeats the first, so the pager has
 * size + 2 pages. getItem makes fragments lazily and keeps them in a SparseArray by page position.
 * updateFragment loads an address into a page's fragment; if that fragment is not made yet, it
 * stores the page in pendingPosition so that finishUpdate retries it once the pager has made the
 * fragment.
 */
package com.gardadex.weather.forecast.awaraapps.pro.lockscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.gardadex.weather.forecast.awaraapps.pro.fragments.HomeWeatherFragment;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;

import java.util.ArrayList;

public class AddressPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();

    /**
     * Keys run from 0 to getCount() - 1; a value stays null until getItem makes that page's
     * fragment.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    /** A real page that updateFragment was asked for before its fragment was made. */
    private int pendingPosition = -1;

    public AddressPagerAdapter(FragmentManager fm, ArrayList<Address> data) {
        super(fm);
        addresses = data;
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        resetFragments();
    }

    private void resetFragments() {
        fragments.clear();
        int size = addresses.size();
        // Same bound as getCount: size + 2 slots with two or more addresses, else size (0 or 1).
        for (int i = 0; i < (size > 1 ? size + 2 : size); i++) {
            fragments.put(i, null);
        }
    }

    // Page 0 mirrors the last address and page size + 1 mirrors the first one.
    public int getAddressIndex(int position) {
        // Example with 3 addresses (5 pages): position 0 gives 2, position 4 gives 0 and position
        // 2 gives 1. With one address, position 0 gives 0.
        int result = addresses.size();
        if (position == 0) {
            result--;
        } else if (position == ++result) {
            result = 0;
        } else {
            result = position - 1;
        }
        return result;
    }

    @Override
    public int getCount() {
        int size = addresses.size();
        return size > 1 ? size + 2 : size;
    }


    public void updateFragment(int position) {
        // Cleared first so only the most recent unfinished request is kept, and a successful retry
        // from finishUpdate does not repeat.
        pendingPosition = -1;
        int index = addresses.size();
        boolean valid = true;
        if (position == 0) {
            index--;
            // Mirror pages at 0 and size + 1 are left untouched here; with one address, page 0 is
            // its only page.
            valid = index == 0;
        } else if (position == ++index) {
            index = 0;
            valid = false;
        } else {
            index = position - 1;
        }

        if (fragments.get(position) != null && valid) {
            HomeWeatherFragment fragment = (HomeWeatherFragment) fragments.get(position);
            fragment.updateAddress(addresses.get(index), index == 0);
            // With a single address, page 0 gets its address loaded but its ads visibility is not
            // updated.
            if (addresses.size() > 1 && position != 0 && position != getCount() - 1) {
                fragment.updateAdsVisibility();
            }
        } else if (valid) {
            pendingPosition = position;
        }
    }

    /**
     * A page selected right after the adapter was set (before the pager's first layout made its
     * fragment) is loaded once the fragment is made, if it is still the current page.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // With nothing pending, SparseArray.get(-1) returns null, so this does nothing.
        if (fragments.get(pendingPosition) != null && ((ViewPager) container).getCurrentItem() == pendingPosition) {
            updateFragment(pendingPosition);
        }
    }

    public void refreshFragment(int position) {
        // Unlike updateFragment, mirror pages are reloaded too; e.g. with 3 addresses, position 0
        // loads address 2 with a false flag.
        int index = addresses.size();
        if (position == 0) {
            index--;
        } else if (position == ++index) {
            index = 0;
        } else {
            index = position - 1;
        }
        if (fragments.get(position) != null) {
            HomeWeatherFragment fragment = (HomeWeatherFragment) fragments.get(position);
            fragment.updateAddress(addresses.get(index), index == 0);
        }
    }

    public void onPageSelected(int position){
        int index = addresses.size();
        boolean valid= true;
        // Only pages 1 to size count here; the mirror pages, and page 0 when there is one address,
        // get no ads update.
        if (position != 0 && position != ++index) {
            valid = true;
        } else {
            valid = false;
        }

        if (fragments.get(position) != null && valid) {
            ((HomeWeatherFragment) fragments.get(position)).updateAdsVisibility();
        }
    }

    public void loadRadar(int position){
        // Any exception from the fragment, including a failed cast, is printed and dropped.
        try {
            if (fragments.get(position) != null) {
                ((HomeWeatherFragment) fragments.get(position)).loadRadar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        int index = getAddressIndex(position);
        if (fragments.get(position) == null) {
            // The flag is false only for page 1, the first real page; the mirror pages, and page 0
            // when there is one address, get true.
            fragments.put(position, HomeWeatherFragment.newInstance(addresses.get(index), position == 1 ? false : true));
        }
        return fragments.get(position);
    }

    public int getAddressCount() {
        return addresses == null ? 0 : addresses.size();
    }
}
