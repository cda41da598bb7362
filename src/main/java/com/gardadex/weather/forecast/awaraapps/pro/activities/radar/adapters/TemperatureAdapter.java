/*
 * Fills a vertical temperature legend: each row shows a RadarModel's minimum and maximum
 * temperature on either side of a colored bar. Values are shown as stored when the settings unit
 * is "C"; otherwise they are converted to Fahrenheit, rounded and formatted. The bar color comes
 * only from the row's position, not from the temperatures. Bands are three rows wide from position
 * 0, so rows 0–2 share one color and rows 3–5 the next, except that rows 18–19 form a two-row band
 * and the last band covers rows 26–30.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.AppSettings;
import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarModel;

import java.util.List;

public class TemperatureAdapter extends RecyclerView.Adapter<TemperatureAdapter.TemperatureViewHolder> {
    /**
     * Used only to resolve the bar colors from resources.
     */
    private Context context;
    /**
     * The unit is read on every bind, so a changed setting shows once rows are rebound.
     */
    private AppSettings settings;
    private List<RadarModel> radarModels;

    public TemperatureAdapter(Context context, List<RadarModel> radarModels, AppSettings settings) {
        this.context = context;
        this.radarModels = radarModels;
        this.settings = settings;
    }

    @Override
    public TemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart, parent, false);
        return new TemperatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TemperatureViewHolder holder, int position) {
        // Any unit other than "C", compared ignoring case, takes the conversion branch.
        if (settings.temperature.equalsIgnoreCase("C")) {
            // String concatenation prints the stored values with no rounding or formatting.
            holder.leftTemperatureText.setText(radarModels.get(position).minTemperature + "");
            holder.rightTemperatureText.setText(radarModels.get(position).maxTemperature + "");
        } else {
            // Math.round rounds halves up, so a converted 68.5 becomes 69 and −0.5 becomes 0
            // before formatting.
            long leftTemp = Math.round(WeatherUtils.convertCelsiusToFahrenheit(radarModels.get(position).minTemperature));
            long rightTemp = Math.round(WeatherUtils.convertCelsiusToFahrenheit(radarModels.get(position).maxTemperature));
            holder.leftTemperatureText.setText(WeatherUtils.formatTemperature(leftTemp));
            holder.rightTemperatureText.setText(WeatherUtils.formatTemperature(rightTemp));
        }

        // Bar color depends on the row's position in the scale
        if (position < 3 && position >= 0)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color3));
        else if (position < 6)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color5));
        else if (position < 9)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color7));
        else if (position < 12)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color9));
        else if (position < 15)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color11));
        else if (position < 18)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color13));
        else if (position < 20)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color15));
        else if (position < 23)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color16));
        else if (position < 26)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color17));
        else if (position <= 30)
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color18));
    }

    @Override
    public int getItemCount() {
        // One row per RadarModel in the list given to the constructor; the list is held by
        // reference, so later changes to it appear after a notify call.
        return radarModels.size();
    }

    public class TemperatureViewHolder extends RecyclerView.ViewHolder {
        TextView leftTemperatureText;
        TextView rightTemperatureText;
        LinearLayout colorBar;

        /**
         * The two labels and the bar are looked up once per holder, so binding repeats no view
         * searches.
         */
        public TemperatureViewHolder(View itemView) {
            super(itemView);
            leftTemperatureText = (TextView) itemView.findViewById(R.id.tv_temperature_chart_left);
            rightTemperatureText = (TextView) itemView.findViewById(R.id.tv_temperature_chart_right);
            colorBar = (LinearLayout) itemView.findViewById(R.id.ll_temperature_chart);
        }
    }
}
