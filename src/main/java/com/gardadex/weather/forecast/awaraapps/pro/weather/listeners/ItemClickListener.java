/*
 * One-method callback through which a list row reports its view, its adapter position and a flag.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.listeners;

import android.view.View;

/**
 * A click on a list row; position is the row's index in the adapter's list.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, boolean check);
}
