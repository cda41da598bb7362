/*
 * Connects AppWidgetsGuideFragment to its layout. The constructor fills the pager, indicator and
 * Next-button fields, and routes clicks on the next-page row to onNextGuide and clicks on the
 * container to fakeClick. unbind, which may run only once, clears the fields and removes both
 * click listeners.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.weather.indicator.CirclePageIndicatorLockScreen;

public class AppWidgetsGuideFragment_ViewBinding implements Unbinder {
    private AppWidgetsGuideFragment target;

    /**
     * Kept only so that unbind can detach the listeners set on these views.
     */
    private View nextPageView;
    private View containerView;

    public AppWidgetsGuideFragment_ViewBinding(AppWidgetsGuideFragment target, View source) {
        this.target = target;

        target.pagerWidgetGuide = Utils.findRequiredViewAsType(source, R.id.pager_widget_guide, "field 'pagerWidgetGuide'", ViewPager.class);
        target.circlePager = Utils.findRequiredViewAsType(source, R.id.circle_pager, "field 'circlePager'", CirclePageIndicatorLockScreen.class);
        target.tvNextGuide = Utils.findRequiredViewAsType(source, R.id.tv_next_guide, "field 'tvNextGuide'", TextView.class);
        target.ivNextGuide = Utils.findRequiredViewAsType(source, R.id.iv_next_guide, "field 'ivNextGuide'", AppCompatImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ll_next_page, "method 'onNextGuide'");
        nextPageView = view;
        // ButterKnife's debouncing listener drops further clicks until the first one has been
        // handled and the main loop has moved on. A quick double tap therefore advances one page
        // rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onNextGuide();
            }
        });
        // Here the label names a method, not a field, for the exception raised if the id is
        // missing.
        view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
        containerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        AppWidgetsGuideFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pagerWidgetGuide = null;
        target.circlePager = null;
        target.tvNextGuide = null;
        target.ivNextGuide = null;

        // Removing the listeners drops their references to the fragment, which the anonymous
        // classes capture through target.
        nextPageView.setOnClickListener(null);
        nextPageView = null;
        containerView.setOnClickListener(null);
        containerView = null;
    }
}
