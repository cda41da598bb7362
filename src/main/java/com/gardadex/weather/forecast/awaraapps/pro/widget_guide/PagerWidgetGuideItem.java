package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.c.a.e_2;
import com.c.a.g_2;
import com.utility.DebugLog;

/**
 * A single pager page. It shows one step's description and image, taken from its argument bundle.
 */
public class PagerWidgetGuideItem extends i {
    @BindView(com.gardadex.weather.forecast.awaraapps.pro.R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(com.gardadex.weather.forecast.awaraapps.pro.R.id.tv_step_description)
    TextView tvStepDescription;
    Unbinder unbinder;
    private GuideStep guideStep;

    public static PagerWidgetGuideItem newInstance(GuideStep guideStep) {
        Bundle args = new Bundle();
        // The step is passed as a Parcelable argument, so it is restored with the fragment instead
        // of living only in a field.
        args.putParcelable("widgetGuide", guideStep);
        PagerWidgetGuideItem pagerWidgetGuideItem = new PagerWidgetGuideItem();
        pagerWidgetGuideItem.g(args);
        return pagerWidgetGuideItem;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Without arguments, guideStep stays null, and the view setup below reads it. Pages should
        // therefore be made only through newInstance.
        if (i() != null) {
            guideStep = i().getParcelable("widgetGuide");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.gardadex.weather.forecast.awaraapps.pro.R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        tvStepDescription.setText(guideStep.description);
        loadStepImage(k(), guideStep.imageResId, ivStepOfGuide);
    }

    /**
     * Uses the same loading chain as the preview adapter. Failures are logged and dropped, so a
     * bad resource id cannot break the page.
     */
    public void loadStepImage(Context context, int previewResId, ImageView target) {
        try {
            e_2.b(context)
                    .a(Integer.valueOf(previewResId))
                    .d()
                    .a(previewResId)
                    .a(g_2.IMMEDIATE)
                    .a(target);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void g() {
        super.g();
        // Must pair with the single bind in view creation, since a second unbind without a new
        // bind throws.
        unbinder.unbind();
    }
}
