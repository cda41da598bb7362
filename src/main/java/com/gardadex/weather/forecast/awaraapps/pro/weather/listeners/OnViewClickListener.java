/*
 * Adapter that forwards every View.OnClickListener click, unchanged, to the abstract onViewClick,
 * so subclasses implement that method instead of onClick.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.listeners;

import android.view.View;

/**
 * A View.OnClickListener whose handler is named onViewClick.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
