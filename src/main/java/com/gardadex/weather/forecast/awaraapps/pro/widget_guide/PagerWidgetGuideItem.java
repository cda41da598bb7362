/*
 * Shows one guide step, a description text and an image, on a ViewPager page. newInstance stores
 * the step in the fragment's arguments and onCreate reads it back. onViewCreated fills the views
 * bound in onCreateView, and onDestroyView releases them.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;

public class PagerWidgetGuideItem extends Fragment {
    @BindView(com.gardadex.weather.forecast.awaraapps.pro.R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(com.gardadex.weather.forecast.awaraapps.pro.R.id.tv_step_description)
    TextView tvStepDescription;
    Unbinder unbinder;
    private GuideStep guideStep;

    public static PagerWidgetGuideItem newInstance(GuideStep guideStep) {
        Bundle args = new Bundle();
        // The GuideStep travels as a Parcelable in the arguments Bundle, which the fragment
        // framework restores when it recreates the page.
        args.putParcelable("widgetGuide", guideStep);
        PagerWidgetGuideItem pagerWidgetGuideItem = new PagerWidgetGuideItem();
        pagerWidgetGuideItem.setArguments(args);
        return pagerWidgetGuideItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the step stored under the same "widgetGuide" key that newInstance used; with
        // no arguments, guideStep stays null.
        if (getArguments() != null) {
            guideStep = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.gardadex.weather.forecast.awaraapps.pro.R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the bound views are present.
        tvStepDescription.setText(guideStep.description);
        loadStepImage(getContext(), guideStep.imageResId, ivStepOfGuide);
    }

    /**
     * Same Glide call as the preview adapter: the resource is its own placeholder, shown without a
     * fade at top priority. Any exception is logged instead of thrown.
     */
    public void loadStepImage(Context context, int previewResId, ImageView target) {
        try {
            Glide.with(context)
                    .load(Integer.valueOf(previewResId))
                    .dontAnimate()
                    .placeholder(previewResId)
                    .priority(Priority.IMMEDIATE)
                    .into(target);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; the next onCreateView binds them afresh.
        unbinder.unbind();
    }
}
