/*
 * Shows the hour-by-hour forecast for one place and day as a list under a toolbar. newInstance
 * packs the address, time zone, coordinates and day time into arguments. onCreate unpacks them and
 * creates the fetcher, and onCreateView inflates the layout, fills the header and calls
 * loadWeatherData. That method shows cached data when it exists and otherwise requests it;
 * onSuccess then parses the reply, shows it and caches it under the same address key.
 * setUseCurrentAddress must be called before onCreateView, because loadWeatherData reads the flag
 * there, and setDayData must be called before data is shown.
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
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.WeatherDetailsAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherFetcher;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AdsHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.DateHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataHour;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyFragment extends BaseWeatherFragment {

    private String addressName, timeZone;
    private double latitude, longitude;
    /**
     * Day being shown, in seconds; it is multiplied by 1000 wherever it is formatted.
     */
    private long time;
    private WeatherFetcher presenter;

    private Toolbar toolbar;
    private TextView addressText, timeText;
    private ListView hourList;
    private LinearLayout bannerLayout;

    private WeatherDetailsAdapter adapter;
    private ArrayList<Object> hourlyItems = new ArrayList<>();

    /**
     * The place's time offset in milliseconds. It stays 0 until showWeather parses it from the
     * weather data, so the header first drawn by initViews uses 0.
     */
    private int timeOffset = 0;
    private View rootView;
    private View progressBar;


    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    private DataDay dayData;

    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * When true, the cache is read and written under the key "CURRENT_ADDRESS" instead of
     * addressName.
     */
    private boolean useCurrentAddress = false;
    private boolean waitingForData = true;

    public static HourlyFragment newInstance(String address, String timeZone,
                                             double latitude, double longitude, long time) {

        Bundle args = new Bundle();
        args.putString("address_name", address);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);

        HourlyFragment fragment = new HourlyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without an address argument nothing is read and presenter stays null; onCreateView then
        // skips the layout and loadWeatherData.
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");

            presenter = new WeatherFetcher( this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView;

        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();

            loadWeatherData();
            parentView = rootView;
        } else {
            // Falls back to the Fragment default, which creates no view, when there were no
            // arguments.
            parentView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return parentView;
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourList = (ListView) rootView.findViewById(R.id.lvHour);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        setupBanner();

        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        // The header combines the localized title with the day formatted at the current
        // timeOffset; showWeather rewrites it once the real offset is known. The casts that follow
        // require the host activity to be an AppCompatActivity.
        timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateHelper
                .formatDateWithOffset(time * 1000, timeOffset,
                        WeatherUtils.getDateFormat(getContext())));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    public void loadWeatherData() {
        String address = addressName;
        // onSuccess repeats the same key choice, so cached reads and writes use the same key.
        if (useCurrentAddress) {
            address = "CURRENT_ADDRESS";
        }

        WeatherEntity entity = ApplicationModules.getInstance()
                .getHourlyWeatherData(
                        getContext(), time, address);

        // On a cache hit the data is shown at once and no request is made. With no network, a
        // toast is shown and the spinner hidden, leaving the list empty. Otherwise the answer
        // arrives in onSuccess or onError, and both hide the spinner.
        if (entity != null) {
            waitingForData = false;
            progressBar.setVisibility(View.GONE);
            showWeather(entity);

        } else if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
        } else {
            presenter.requestHourlyWeather(latitude, longitude, time);
        }
    }

    public void setupBanner() {
        AdsHelper.showAdView(bannerLayout, AppConstants.adBannerOne);
    }

    private void updateHourlyList(List<DataHour> hourlyDatas) {
        // A null list keeps the previous items rather than clearing them.
        if (hourlyDatas != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourlyDatas);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        waitingForData = false;
        if (weatherEntity != null) {
            // For example, an offset of "5.5" gives 5.5 × 3600 × 1000 = 19,800,000 ms, and "-7"
            // gives -25,200,000 ms. Text that is not a number leaves timeOffset at its previous
            // value.
            try {
                // offset is given in hours; convert to milliseconds
                timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset())
                        * 60.0F
                        * 60.0F
                        * 1000.0F);
            } catch (NumberFormatException e) {

            }
            timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateHelper
                    .formatDateInOffsetZone(getActivity(), time * 1000, timeOffset));
            updateHourlyList(weatherEntity.getHourly().getData());
            timeZone = weatherEntity.getTimezone();
            // A new adapter is built on every call from the current list, time zone and offset,
            // plus the unit and clock settings read at this moment. A later change to those
            // settings therefore appears only after showWeather runs again.
            adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, weatherEntity.getTimezone(),
                    timeOffset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
            // The moon phase comes only from setDayData; without it the adapter gets none.
            if (dayData != null){
                adapter.setMoonPhase(dayData.getMoonPhase());
            }

            hourList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // An empty hour list hides the list and switches the main activity's background.
            if (hourlyItems.size() == 0) {
                hourList.setVisibility(View.GONE);
                mainActivity.setHomeBackground(R.drawable.bg_search_location);
            } else {
                hourList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, String data, String tag) {
        super.onSuccess(type, data, tag);
        // The spinner is hidden and waitingForData cleared for every request type, before the type
        // is checked.
        progressBar.setVisibility(View.GONE);
        waitingForData = false;
        DebugLog.loge(addressName);
        if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            // setBusy(false) comes before parsing, so it runs even when the reply turns out to be
            // unusable.
            presenter.setBusy(false);
            WeatherEntity weatherObject = WeatherUtils.parseWeatherEntity(data);

            if (weatherObject != null) {
                try {
                    // Replies without a currently block are neither shown nor cached. Any
                    // exception while showing or saving is only logged.
                    if (weatherObject.getCurrently() != null) {
                        showWeather(weatherObject);
                        String address = addressName;
                        if (useCurrentAddress) {
                            address = "CURRENT_ADDRESS";
                        }
                        // Cached under tag and the same address key that loadWeatherData reads.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), tag,
                                address, weatherObject);
                    }

                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }


    @Override
    public void onError(RequestType type, int errorCode, String error) {
        super.onError(type, errorCode, error);
        // Only hides the spinner; the list stays as it was and nothing is cached.
        progressBar.setVisibility(View.GONE);
        DebugLog.loge("msg");
    }
}
