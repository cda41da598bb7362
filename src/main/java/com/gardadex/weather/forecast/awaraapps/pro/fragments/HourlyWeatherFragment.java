/*
 * Shows the hourly forecast for one place in a list. initViews reads the hourly rows, day rows,
 * time zone, UTC offset and address name from the fragment arguments. It copies the hourly rows
 * into the list the adapter shows and binds a WeatherDetailsAdapter that also gets the first day's
 * moon phase. The three settings callbacks rebuild that adapter from the same stored fields, so it
 * gets the current isFahrenheit and is12HourFormat values. Arguments must be set before the view
 * is created, and the host must be an AppCompatActivity.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AdsHelper;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.WeatherDetailsAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataHour;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;

import java.util.ArrayList;

public class HourlyWeatherFragment extends BaseWeatherFragment {

    private View rootView;

    private TextView timeView, addressView;
    private ListView hourlyListView;
    private Toolbar toolbar;
    private LinearLayout bannerLayout;

    private WeatherDetailsAdapter adapter;
    /**
     * This is the list handed to the adapter; copyHourlyData fills it from hourlyData, so it is
     * never the list taken from the arguments.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();

    private String timeZone;
    private String addressName;
    /**
     * Read with Bundle.getInt, so it is 0 when KEY_OFFSET is absent.
     */
    private int utcOffset = 0;

    public HourlyWeatherFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Bumps the shared static counter in AppConstants once for every view this fragment
        // creates, re-creations included.
        AppConstants.selectedIndex++;
        initViews();
        return rootView;
    }

    /**
     * Replaces the contents of hourlyItems with hourlyData; when the arguments hold no KEY_HOURLY
     * list, hourlyData is null and hourlyItems keeps what it had, which is empty on first use.
     */
    private void copyHourlyData() {
        if (hourlyData != null){
            hourlyItems.clear();
            hourlyItems.addAll(hourlyData);
        }
    }

    /**
     * Runs after rootView is inflated. It installs the toolbar as the action bar before asking for
     * the action bar, so the title and up-arrow settings apply to this toolbar.
     */
    private void initViews(){

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourlyListView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadBannerAd();
        Bundle bundle = getArguments();

        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        // Precondition: KEY_DAY must hold at least one entry, and the first must be a DataDay,
        // because the moon phase is read from dayItems.get(0).
        dayItems = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        copyHourlyData();
        timeZone = bundle.getString("KEY_TIMEZONE");
        utcOffset = bundle.getInt("KEY_OFFSET");

        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressView.setText(addressName);
        timeView.setText(getContext().getString(R.string.title_hourly_weather));

        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayItems, timeZone, utcOffset,
                AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        hourlyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With no hourly rows, the list is hidden and the main activity shows the search-location
        // background in its place.
        if (hourlyItems.size() == 0) {
            hourlyListView.setVisibility(View.GONE);
            mainActivity.setHomeBackground(R.drawable.bg_search_location);
        } else {
            hourlyListView.setVisibility(View.VISIBLE);
        }
    }

    public void loadBannerAd() {
        AdsHelper.showAdView(bannerLayout, AppConstants.adBannerOne);
    }

    /**
     * Rebuilds and rebinds the adapter rather than updating it, because the code here passes the
     * unit and time-format flags only through the constructor.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayItems, timeZone, utcOffset,
                AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        hourlyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the adapter exactly as onTemperatureUnitChanged does, again taking the moon phase
     * from dayItems.get(0).
     */
    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayItems, timeZone, utcOffset,
                AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        hourlyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild; is12HourFormat() is read again so the new time format reaches the new adapter.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayItems, timeZone, utcOffset,
                AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        hourlyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
