/*
 * Backs a grid of radar-type choices: each row shows one RadarType's title and icon. The row whose
 * type matches the stored selection string, compared ignoring case, gets the active icon, active
 * background and black text, while the other rows get the plain icon, background and white text.
 * Tapping a row only forwards that RadarType to the listener; the highlight moves only when an
 * owner calls setSelectedType, which rebinds every row.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.views.RadarTypeListener;
import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {

    private Context context;
    private List<RadarType> radarTypes;
    /**
     * Type string of the highlighted entry, matched against RadarType.type ignoring case, so a
     * value that matches no entry leaves every row unhighlighted.
     */
    private String selectedType;
    private RadarTypeListener listener;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_drop, parent, false);

        return new RadarTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        RadarType radarType = radarTypes.get(position);

        holder.titleText.setText(radarType.title);

        // Highlight the currently selected radar type
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconImage.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            // Both branches reset icon, background and text color, so a recycled holder never
            // keeps the highlight of the row it showed before.
            holder.iconImage.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener receives the bound RadarType; selectedType is not changed here, so the
        // highlight stays put until setSelectedType is called.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so holders are recycled freely between positions.
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Every row is rebound because both the previously highlighted row and the new one must be
        // redrawn.
        notifyDataSetChanged();
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconImage;
        ViewGroup container;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            container = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
