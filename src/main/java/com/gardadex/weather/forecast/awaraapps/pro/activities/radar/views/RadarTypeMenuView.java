/*
 * Builds the radar-type drop menu. It loads the available RadarTypes, restores the saved selection
 * (seeding it with the first type when none is stored), and shows them in a two-column grid
 * through RadarTypeAdapter, which calls back here on taps. A tap is accepted only while the
 * network is connected; it then saves the type, moves the highlight and tells the radar screen.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.RadarView;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.adapters.RadarTypeAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.b.BaseView;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.radar.DisplayFlags;
import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarType;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeMenuView extends BaseView implements RadarTypeListener {
    private Context context;

    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    private View rootView;
    /**
     * Mirrors the saved preference; handed to the adapter when it is created and pushed to it
     * again on every accepted tap.
     */
    private String selectedType = "";

    private RadarView radarScreen;

    private List<RadarType> radarTypes = new ArrayList<>();

    public RadarTypeMenuView(Context context, RadarView radarScreen) {
        super(context);
        this.radarScreen = radarScreen;
        this.context = context;
        initView();
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        // Must run before initViews, because the adapter is created from the type list and
        // selection this fills.
        loadRadarTypes();
        initViews();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        // Cleared first so that calling initView again does not append duplicate entries.
        radarTypes.addAll(DisplayFlags.getRadarTypes(context));

        // Fall back to the first type when none has been saved yet
        selectedType = PreferenceHelper.getRadarType(context);
        if (selectedType.isEmpty()) {
            // Requires at least one available radar type, since index 0 is read without a check.
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initViews() {
        adapter = new RadarTypeAdapter(context, radarTypes, RadarTypeMenuView.this, selectedType);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onTypeSelected(RadarType type) {
        if (!UtilsLib.isNetworkConnect(context)) {
            // Offline taps leave the selection, preference and highlight unchanged; only a toast
            // is shown.
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            selectedType = type.type;
            PreferenceHelper.setRadarType(context, selectedType);

            // The adapter redraws all rows, so the tapped entry becomes the only highlighted one.
            adapter.setSelectedType(selectedType);
            radarScreen.onRadarTypeSelected(type);
        }
    }
}
