/*
 * Shows one row per DataDay in item_day: a day label from WeatherUtils.formatDayLabel, a weather
 * icon chosen from summary and icon, and rounded maximum and minimum temperatures.
 * useRawTemperatures decides whether the values are shown as given or converted with
 * fahrenheitToCelsius, and values from 0 to 9 get a leading zero. When a click listener is given,
 * the day label is underlined and reports taps; without one, the label is plain text with no click
 * handler.
 */
package com.gardadex.weather.forecast.awaraapps.pro.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.DisplaySettings;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.ItemClickListener;

import java.util.ArrayList;

public class DayAdapter extends RecyclerView.Adapter {

    protected Context context;
    private ArrayList<DataDay> days;
    private ItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DayViewHolder vh = (DayViewHolder) holder;
        bindDay(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    private String timeZoneId;
    /**
     * true shows the values as given; false passes each through WeatherUtils.fahrenheitToCelsius
     * first.
     */
    private boolean useRawTemperatures;
    private DisplaySettings settings;

    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, boolean useRawTemperatures, DisplaySettings settings, ItemClickListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.useRawTemperatures = useRawTemperatures;
        this.settings = settings;
        this.clickListener = itemClickListener;
    }

    public DayViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.gardadex.weather.forecast.awaraapps.pro.R.layout.item_day, parent, false);
        return new DayViewHolder(view);
    }

    public void bindDay(DayViewHolder vh, int position) {
        DataDay item = days.get(position);

        String day = WeatherUtils.formatDayLabel(item.getTime(), timeZoneId, context);
        if (clickListener != null) {
            // Html.fromHtml with a mode flag exists from API 24 (N); older versions use the
            // one-argument form, and both render the <u> tag as an underline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                vh.tvDay.setText(Html.fromHtml("<u>" + day + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                vh.tvDay.setText(Html.fromHtml("<u>" + day + "</u>"));
            }
        } else {
            vh.tvDay.setText(day);
        }

        int iconRes = WeatherUtils.getWeatherIconRes(item.getSummary(), item.getIcon(), true);
        vh.ivIconDay.setImageResource(iconRes);

        // These rounded values only choose whether to pad; the text rounds the same value again,
        // so both agree.
        long maxDegree = Math.round(item.getTemperatureMax());
        long minDegree = Math.round(item.getTemperatureMin());

        // Computed on every bind, even when useRawTemperatures is true and they are not shown.
        long maxCelsius = Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMax()));
        long minCelsius = Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMin()));

        if (useRawTemperatures) {
            // Only 0 to 9 gets a leading zero: 7.4 rounds to 7 and shows 07, 12 shows 12, and -3
            // shows -3 unpadded.
            if (minDegree < 10 && minDegree >= 0) {
                vh.tvMinTemperature.setText("0" + Math.round(item.getTemperatureMin()));
            } else {
                vh.tvMinTemperature.setText(Math.round(item.getTemperatureMin()) + "");
            }

            if (maxDegree < 10 && maxDegree >= 0) {
                vh.tvMaxTemperature.setText("0" + Math.round(item.getTemperatureMax()));
            } else {
                vh.tvMaxTemperature.setText(Math.round(item.getTemperatureMax()) + "");
            }
        } else {
            // Same padding rule, applied to the rounded output of fahrenheitToCelsius; negative
            // results stay unpadded.
            if (maxCelsius < 10 && maxCelsius >= 0) {
                vh.tvMaxTemperature.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMax())));
            } else {
                vh.tvMaxTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMax())) + "");
            }
            if (minCelsius < 10 && minCelsius >= 0) {
                vh.tvMinTemperature.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMin())));
            } else {
                vh.tvMinTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperatureMin())) + "");
            }
        }

        if (clickListener != null) {
            // Attached only when a listener exists; the listener is fixed at construction, so
            // within one adapter either every row has a handler or none does. The captured
            // position is the one at bind time, and a rebind replaces the handler.
            vh.tvDay.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position, false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // days must be non-null; the constructor stores the list it is given.
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        public TextView tvDay;
        public TextView tvMaxTemperature;
        public TextView tvMinTemperature;
        public RelativeLayout rlDay;
        public ImageView ivIconDay;

        public DayViewHolder(View itemView) {
            // Each row's views are found once here, when the row is inflated.
            super(itemView);
            tvDay = (TextView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.tvDayItem);
            tvMinTemperature = (TextView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.tvMinTemperature);
            tvMaxTemperature = (TextView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.tvMaxTemperature);
            ivIconDay = (ImageView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.ivIconDay);
            rlDay = (RelativeLayout) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.rl_day);
        }
    }
}
