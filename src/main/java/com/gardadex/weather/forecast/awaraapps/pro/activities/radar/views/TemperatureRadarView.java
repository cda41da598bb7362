/*
 * Shows the collapsible temperature legend on the radar screen. It inflates its layout, fills a
 * vertical list through TemperatureAdapter with the RadarModels from RadarModelProvider, and
 * labels the unit from the settings. A single toggle button flips the legend between hidden and
 * shown with a slide animation and swaps the button icon to match. The collapsed flag is the only
 * state the toggle keeps, and it starts false, so the first tap hides the legend.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.RadarView;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.adapters.TemperatureAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.b.BaseView;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.radar.RadarModelProvider;
import com.gardadex.weather.forecast.awaraapps.pro.models.AppSettings;
import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

public class TemperatureRadarView extends BaseView implements View.OnClickListener {
    private Context context;
    private AppSettings settings;
    private View rootView;
    private TextView unitLabel;
    private ImageView toggleIcon;
    private LinearLayout contentLayout;
    private FrameLayout toggleContainer;
    private RecyclerView recyclerView;
    private RadarView radarScreen;

    private TemperatureAdapter adapter;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;

    /**
     * False means the legend is visible; flipped on each toggle tap.
     */
    private boolean collapsed = false;
    private List<RadarModel> temperatures = new ArrayList<>();

    public TemperatureRadarView(Context context, RadarView radarScreen, AppSettings settings) {
        super(context);
        this.context = context;
        this.radarScreen = radarScreen;
        this.settings = settings;
        initView();
    }

    /**
     * Adds the inflated layout to this view before initViews, which finds its children through
     * rootView.
     */
    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_temperature_radar, null);
        addView(rootView);
        initViews();
    }

    @Override
    protected void initViews() {
        temperatures.clear();
        // The field now points at the provider's list, and the adapter below is built on that
        // list, not on the one cleared above.
        temperatures = RadarModelProvider.getRadarModels();

        toggleIcon = (ImageView) rootView.findViewById(R.id.iv_menu_chart_radar);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.view_temperature_radar);
        toggleContainer = (FrameLayout) rootView.findViewById(R.id.btn_menu_chart_radar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_temperature_radar);
        unitLabel = (TextView) rootView.findViewById(R.id.tv_type_temperate_radar);

        adapter = new TemperatureAdapter(context, temperatures, settings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Only the toggle container is registered, so onClick has to handle just its id.
        toggleContainer.setOnClickListener(this);

        // Only "F", compared ignoring case, shows Fahrenheit; any other setting labels the legend
        // Celsius.
        if (settings.temperature.equalsIgnoreCase("F")) unitLabel.setText("° F");
        else unitLabel.setText("° C");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_chart_radar:
                // Both animations are loaded again on every tap, so each run starts from a new
                // Animation object.
                slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);

                // Toggle the temperature scale between hidden and shown
                collapsed = !collapsed;
                // Example: starting expanded, the first tap sets collapsed to true, shows the
                // widen icon and slides the legend up out of sight; a second tap restores the
                // compact icon and slides it back down.
                if (collapsed) {
                    toggleIcon.setImageResource(R.drawable.ic_button_widen);
                    contentLayout.setAnimation(slideUpAnimation);
                    // INVISIBLE hides the legend but keeps its space in the layout, unlike GONE.
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    toggleIcon.setImageResource(R.drawable.ic_button_compact);
                    contentLayout.setAnimation(slideDownAnimation);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
