/*
 * Binds the toolbar, app bar and widget list of AppWidgetsGuideActivity to its fields in the
 * constructor, and nulls them in unbind, which may run only once.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardadex.weather.forecast.awaraapps.pro.R;

public class AppWidgetsGuideActivity_ViewBinding implements Unbinder {
    private AppWidgetsGuideActivity target;

    public AppWidgetsGuideActivity_ViewBinding(AppWidgetsGuideActivity target, View source) {
        this.target = target;

        // Each required lookup throws, naming the quoted field, when the layout lacks that id.
        // onCreate therefore fails at once rather than later on a null view.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.rvAppWidgets = Utils.findRequiredViewAsType(source, R.id.rv_app_widgets, "field 'rvAppWidgets'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AppWidgetsGuideActivity target = this.target;
        // A second unbind throws here because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.appBarLayout = null;
        target.rvAppWidgets = null;
    }
}
