/*
 * Binds a list of DataHour to fixed-width hour cells in a RecyclerView. The constructor stores the
 * list reference together with the offset, unit and clock flags. onCreateViewHolder inflates
 * item_hour and sets the cell width from the clock format. onBindViewHolder fills the four views
 * cached in HourViewHolder from the item at that position, so every value is formatted again on
 * each bind.
 */
package com.gardadex.weather.forecast.awaraapps.pro.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.DateHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataHour;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.DisplaySettings;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.LockClickCallback;
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * One row per DataHour for the horizontal hourly strips of the home page and the lock screen:
 * the hour at the location's offset, the summary icon, the temperature and the chance of
 * precipitation. A tap on a row (id ll_hour) asks the callback for the hourly detail page.
 */
public class HourlyWeatherAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The list is read directly on each bind and count, with no copy kept, so the RecyclerView
     * only shows changes to it after a notify call.
     */
    private ArrayList<DataHour> hours;
    /**
     * The location's UTC offset in milliseconds.
     */
    private int timeOffset;
    /**
     * Temperatures arrive in Fahrenheit; false converts them to Celsius.
     */
    private boolean isFahrenheit;
    /**
     * Chooses both the hour pattern and the cell width, so a wider 12-hour label always gets the
     * wider cell.
     */
    private boolean is12h;
    /**
     * May be null; rows then never get a click listener.
     */
    private LockClickCallback clickCallback;

    /**
     * settings is not read by the rows; the lock screen passes null for it.
     */
    public HourlyWeatherAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean is12h, DisplaySettings settings, LockClickCallback clickCallback) {
        this.context = context;
        this.hours = hours;
        this.timeOffset = timeOffset;
        this.isFahrenheit = isFahrenheit;
        this.is12h = is12h;
        this.clickCallback = clickCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the view layout params
        // without adding it to the parent, which the next line needs.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour, parent, false);
        // 70 dp an hour in 12-hour format, 50 dp otherwise: the home page widens its strip, and the
        // temperature chart under it, to that many dp per hour.
        view.getLayoutParams().width = UtilsLib.convertDPtoPixel(parent.getContext(), is12h ? 70 : 50);
        return new HourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HourViewHolder vh = (HourViewHolder) holder;
        // The position is always in 0..getItemCount()-1, so get() stays within the list.
        DataHour item = hours.get(position);

        // Times are in seconds; the 1000L makes the product a long, so a value near 1.7 billion
        // seconds times 1000 does not overflow int. The patterns give labels like "03:00 PM" or
        // "15:00".
        vh.tvHour.setText(DateHelper.formatDateWithOffset(item.getTime() * 1000L, timeOffset, is12h ? "hh:mm a" : "HH:mm"));
        vh.ivIconHour.setImageResource(WeatherUtils.getWeatherIconRes(item.getSummary(), item.getIcon(), true));

        // Converted first, then rounded once with Math.round, which rounds halves up: 71.5 becomes
        // 72 and -0.5 becomes 0.
        long temperature = isFahrenheit ? Math.round(item.getTemperature()) : Math.round(WeatherUtils.fahrenheitToCelsius(item.getTemperature()));
        vh.tvTemperature.setText(temperature + "°");

        // The probability is a fraction stored as a string, so "0.5" shows 50%.
        int rainChance;
        try {
            // A null probability counts as 0, and the int cast truncates, so "0.289" gives 28.9
            // and shows 28%.
            rainChance = (int) (Float.parseFloat(item.getPrecipProbability() != null ? item.getPrecipProbability() : "0") * 100);
        } catch (NumberFormatException e) {
            // A string that is not a number shows 0% instead of failing the bind.
            rainChance = 0;
        }
        vh.tvRainChance.setText(rainChance + "%");

        if (clickCallback != null) {
            // Every row sends the same call with false; neither the tapped hour nor its position
            // is passed.
            vh.itemView.setOnClickListener(view -> clickCallback.openDetailPage(view, false));
        }
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Looks up the four views once per inflated cell, so later binds do not search the view tree.
     */
    public class HourViewHolder extends RecyclerView.ViewHolder {

        public TextView tvHour;
        public ImageView ivIconHour;
        public TextView tvTemperature;
        public TextView tvRainChance;

        public HourViewHolder(View itemView) {
            super(itemView);
            // If an id is missing from item_hour, findViewById returns null and the bind fails
            // when it sets text.
            tvHour = (TextView) itemView.findViewById(R.id.tvHourItem);
            ivIconHour = (ImageView) itemView.findViewById(R.id.ivIconHour);
            tvTemperature = (TextView) itemView.findViewById(R.id.tvTemperatureHour);
            tvRainChance = (TextView) itemView.findViewById(R.id.tvRainHour);
        }
    }
}
