/*
 * Links MainActivity's mProgressLoading field to the FrameLayout with id progress_loading inside
 * the given view; Utils.findRequiredViewAsType fails when that view is missing or of another type.
 * unbind nulls the field and drops the target, and a second unbind throws.
 */
package com.gardadex.weather.forecast.awaraapps.pro;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressLoading = null;
    }
}
