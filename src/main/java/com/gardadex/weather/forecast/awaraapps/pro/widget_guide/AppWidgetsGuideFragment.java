/*
 * Pages through four guide steps in a ViewPager with a dot indicator and a Next button that
 * changes to a finish button on the last page. onCreateView binds the views; onViewCreated builds
 * the step list, the pager adapter and the page listener; onDestroyView releases the bindings.
 * Tapping the button on the last page hands control to the hosting activity's onBackPressed.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gardadex.weather.forecast.awaraapps.pro.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
    @BindView(com.gardadex.weather.forecast.awaraapps.pro.R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(com.gardadex.weather.forecast.awaraapps.pro.R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;
    @BindView(com.gardadex.weather.forecast.awaraapps.pro.R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(com.gardadex.weather.forecast.awaraapps.pro.R.id.tv_next_guide)
    TextView tvNextGuide;
    private Context context;
    private GuidePagerAdapter pagerAdapter;
    /**
     * Holds the four steps. Its last index, 3, marks the final page for both updateNextButton and
     * onNextGuide.
     */
    private List<GuideStep> guideSteps = new ArrayList<>();
    private Unbinder unbinder;

    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment appWidgetsGuideFragment = new AppWidgetsGuideFragment();
        appWidgetsGuideFragment.setArguments(args);
        return appWidgetsGuideFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(com.gardadex.weather.forecast.awaraapps.pro.R.layout.fragment_widget_guide, container, false);
        // Kept so onDestroyView() can release the bound views. Unbinding more than once per bind throws.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        // Must run before the adapter is built, because the adapter is given this list.
        addGuideSteps();

        pagerAdapter = new GuidePagerAdapter(getActivity().getSupportFragmentManager(), guideSteps);
        pagerWidgetGuide.setAdapter(pagerAdapter);
        circlePager.setViewPager(pagerWidgetGuide);
        // The listener below fires only on page changes, not for the page shown at the start, so
        // the button is set for page 0 here.
        updateNextButton(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void addGuideSteps() {
        // onViewCreated runs again whenever the view is recreated, such as on return from the back
        // stack. Clearing keeps the list at four steps instead of eight.
        guideSteps.clear();
        guideSteps.add(new GuideStep(getString(com.gardadex.weather.forecast.awaraapps.pro.R.string.lbl_guide_app_widgets_step_0), com.gardadex.weather.forecast.awaraapps.pro.R.drawable.guide_step_0));
        guideSteps.add(new GuideStep(getString(com.gardadex.weather.forecast.awaraapps.pro.R.string.lbl_guide_app_widgets_step_1), com.gardadex.weather.forecast.awaraapps.pro.R.drawable.guide_step_1));
        guideSteps.add(new GuideStep(getString(com.gardadex.weather.forecast.awaraapps.pro.R.string.lbl_guide_app_widgets_step_2), com.gardadex.weather.forecast.awaraapps.pro.R.drawable.guide_step_2));
        guideSteps.add(new GuideStep(getString(com.gardadex.weather.forecast.awaraapps.pro.R.string.lbl_guide_app_widgets_step_3), com.gardadex.weather.forecast.awaraapps.pro.R.drawable.guide_step_3));
    }

    private void updateNextButton(int position) {
        // With four steps, position 3 shows the OK label and a check icon, while positions 0 to 2
        // show Next with an arrow.
        if (position == guideSteps.size() - 1) {
            tvNextGuide.setText(getString(com.gardadex.weather.forecast.awaraapps.pro.R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(com.gardadex.weather.forecast.awaraapps.pro.R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(com.gardadex.weather.forecast.awaraapps.pro.R.string.lbl_next));
            ivNextGuide.setImageResource(com.gardadex.weather.forecast.awaraapps.pro.R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(com.gardadex.weather.forecast.awaraapps.pro.R.id.ll_next_page)
    void onNextGuide() {
        // On the last page the tap goes to the activity's back handling, which also restores its
        // guide menu action. Otherwise the pager moves one page ahead, for example from 1 to 2,
        // and onPageSelected then updates the button.
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
            getActivity().onBackPressed();
        } else {
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    /**
     * Registering a listener makes the container clickable. Taps on its empty areas are then
     * consumed here instead of reaching views underneath.
     */
    @OnClick(com.gardadex.weather.forecast.awaraapps.pro.R.id.rl_container)
    void fakeClick() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; the fields stay null until the next
        // onCreateView binds them again.
        unbinder.unbind();
    }
}
