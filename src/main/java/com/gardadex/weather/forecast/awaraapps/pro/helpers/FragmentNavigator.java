/*
 * Swaps fragments into a container, either recording the swap on the back stack or clearing the
 * stack first.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentNavigator {
    
    public static void showFragment(Fragment frag, boolean addToBackStack,
            String fragmentTag, FragmentManager fm, int containerId) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(containerId, frag, fragmentTag);
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag);
        } else {
            clearBackStack(fm);
        }
        transaction.commit();
    }

    public static void clearBackStack(FragmentManager fm) {
        // Each pop lowers the count while i rises, so this loop pops only about half: from 4
        // entries it pops two and stops. The inclusive pop below removes the rest.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStackImmediate();
        }
        if(fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
