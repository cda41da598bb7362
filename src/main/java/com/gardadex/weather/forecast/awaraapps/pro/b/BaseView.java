/*
 * FrameLayout base that, when built with a BaseActivity context, keeps that activity and calls its
 * onBaseInit hook; with any other context getBaseActivity returns null. Subclasses supply
 * initViews.
 */
package com.gardadex.weather.forecast.awaraapps.pro.b;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseView extends FrameLayout implements ActivityAwareView {

    private BaseActivity baseActivity;

    public BaseView(Context context) {
        super(context);
        attachBaseActivity(context);
    }

    private void attachBaseActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onBaseInit();
        }
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    protected abstract void initViews();
}
