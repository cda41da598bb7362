/*
 * Shows one row per DataDay in item_daily: the short weekday name in the given time zone, a
 * weather icon, a precipitation-type icon and the precipitation chance as a whole percent. Tapping
 * the weekday text reports the row's position to the click listener, if one was given.
 */
package com.gardadex.weather.forecast.awaraapps.pro.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.ItemClickListener;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<DataDay> days;
    private ItemClickListener clickListener;
    private String timeZoneId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DailyViewHolder vh = (DailyViewHolder) holder;
        bindDay(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, ItemClickListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        // May be null; the click handler checks before calling it.
        this.clickListener = itemClickListener;
    }

    public DailyAdapter.DailyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View parentView = inflater.inflate(com.gardadex.weather.forecast.awaraapps.pro.R.layout.item_daily, parent, false);
        return new DailyAdapter.DailyViewHolder(parentView);
    }

    public void bindDay(DailyAdapter.DailyViewHolder viewHolder, int position) {
        DataDay item = days.get(position);

        //dayOfWeekText
        String day = WeatherUtils.formatTime(item.getTime() * 1000L, timeZoneId, "EEE");
        viewHolder.tvDayOfWeek.setText(day);

        //imageSummary
        viewHolder.ivSummary.setImageResource(WeatherUtils.getWeatherIconRes(item.getIcon()));

        StringBuilder builder = new StringBuilder();
        float value = 0;
        try {
            // The probability is a fraction held as a string, and null is read as 0; e.g. "0.5"
            // gives 50.0, and the cast writes 50, dropping any decimals.
            value = Float.parseFloat(item.getPrecipProbability() == null ? "0" : item.getPrecipProbability()) * 100;
            builder.append((int) value);
        } catch (NumberFormatException ex) {
            // A string that is not a number shows as 0%.
            builder.append("0");
        }
        builder.append("%");
        viewHolder.ivRainIcon.setImageResource(WeatherUtils.getPrecipTypeIcon(item.getPrecipType()));
        viewHolder.tvRainProbability.setText(builder.toString());

        // Set on every bind, replacing the listener of a recycled view, so the captured position
        // is the row's current one.
        viewHolder.tvDayOfWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The third argument is false for every tap from this adapter.
                    clickListener.onItemClick(view, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // days must be non-null; the constructor stores the list it is given.
        return days.size();
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvDayOfWeek;
        public TextView tvRainProbability;
        public ImageView ivSummary;
        public ImageView ivRainIcon;

        public DailyViewHolder(View itemView) {
            // Each row's views are found once, when the row is inflated.
            super(itemView);
            tvDayOfWeek = (TextView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.tv_day_of_week);
            ivSummary = (ImageView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.iv_summary);
            tvRainProbability = (TextView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.tv_hourly_rain_probability);
            ivRainIcon = (ImageView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.iv_hourly_rain_probability);
        }
    }
}
