/*
 * Shows the weather page for one saved address, or an ad page when the address is an ad entry.
 * updateAddress picks the address and draws cached data from ApplicationModules, calling
 * loadWeatherData when that data is stale. loadWeatherData either reuses a recent cache or asks
 * WeatherFetcher, whose reply comes back through onSuccess and is then saved and drawn. updateUI
 * is the one renderer: it keeps the entity, current conditions, first day, hourly and daily lists,
 * zone id and millisecond offset in fields, converts stored Fahrenheit, inch and hPa values to the
 * preferred units, rebuilds the lists and charts and starts the radar WebView. The unit and format
 * callbacks and the detail navigation reuse those fields, so they rely on updateUI having run, and
 * onCreateView, which binds the views, must come before all of them.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.HourlyWeatherAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherFetcher;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AdsHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.DateHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.ShareHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.radar.DisplayFlags;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.radar.RadarUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.BarChartItem;
import com.gardadex.weather.forecast.awaraapps.pro.models.Precipitation;
import com.gardadex.weather.forecast.awaraapps.pro.models.Pressure;
import com.gardadex.weather.forecast.awaraapps.pro.models.WindSpeed;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.Currently;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataHour;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.custom.ChartValueFormatter;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.DisplaySettings;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.ItemClickListener;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.LockClickCallback;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Implements the listener interfaces so one instance receives swipe refreshes, view clicks,
 * adapter item callbacks and display-setting changes; WeatherFetcher and the adapters built in
 * setupHourlyAdapter and setupDailyAdapter are handed this instance as their callback.
 */
public class HomeWeatherFragment extends BaseWeatherFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        ItemClickListener,
        DisplaySettings,
        LockClickCallback {
    /**
     * The address is stored serialized in the arguments; onCreateView reads it back under the same
     * "Address" key after inflating the layout.
     */
    public static HomeWeatherFragment newInstance(Address address, boolean load) {
        HomeWeatherFragment f = new HomeWeatherFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", load);
        args.putSerializable("Address", address);
        f.setArguments(args);
        return f;
    }

    /**
     * Replaced by the argument in onCreateView and again by updateAddress; the empty default only
     * stands until then.
     */
    private Address address = new Address();
    /**
     * Current conditions of the last rendered entity; the unit-change callbacks redraw from it
     * without fetching again.
     */
    private Currently currently = new Currently();
    /**
     * First daily entry of the last rendered entity, the source of the day's minimum and maximum
     * temperatures.
     */
    private DataDay today = new DataDay();
    /**
     * Set by updateAddress; while true, every updateUI call also writes the entity to preferences
     * under KEY_ADD_DATABASE_WEATHER.
     */
    private boolean saveNewAddress;
    /**
     * Created in onCreateView with this fragment as callback; its replies arrive in onSuccess and
     * onError, which both clear its busy flag for weather requests.
     */
    private WeatherFetcher weatherPresenter;
    /**
     * Set only by updateUI, so null means nothing has been rendered yet; loadWeatherData,
     * loadRadar, the charts, the detail dialog and onItemClick all read it.
     */
    private WeatherEntity weatherEntity;
    private View radarContainer;
    private TextView dateText;
    private TextView hourTypeText;
    private TextView hourText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView windText;
    private TextView rainProbabilityText;
    private TextView summaryText;
    private ImageView rateButton;
    private ImageView shareButton;
    private WebView radarWebView;
    private ImageView fakeRadarImage;
    private ProgressBar radarProgress;
    private ImageView radarAddressButton;
    private TextView radarOverlayText;
    private boolean paused = false;
    private boolean scrollListenerAdded;
    private View rootView;
    private ImageView weatherIconHome;
    private LinearLayout clickLocationLayout;
    private LinearLayout weatherLayout;
    private LinearLayout nativeAdLayout;
    private SwipeRefreshLayout swipeRefresh;
    private ScrollView weatherScroll, adsScroll;
    
    private TextView humidityText;
    private TextView precipitationText;
    private TextView apparentTempText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private ImageView precipTypeIcon;
    private TextView moonPhaseText;
    private ImageView moonPhaseIcon;
    /**
     * Replaced by the entity's lists in updateUI and passed as they are to the adapters and to the
     * detail fragments.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    /**
     * Zone id of the rendered entity; null until updateUI runs, which onTimeFormatChanged uses as
     * its has-data check.
     */
    private String timezone;
    /**
     * Offset from UTC in milliseconds, handed to DateHelper so times show in the forecast
     * location's zone; two hours is 7,200,000.
     */
    private int timezoneOffset = 0;

    private RecyclerView hourlyRecycler;
    private RecyclerView dailyRecycler;

    private HourlyWeatherAdapter hourlyAdapter;
    private com.gardadex.weather.forecast.awaraapps.pro.lockscreen.DailyAdapter dailyAdapter;

    /**
     * Last progress value the WebChromeClient reported; onPageFinished counts the radar as loaded
     * only when it is 100.
     */
    private int radarProgressPercent = 0;
    private LinearLayout nativeHomeAdLayout;
    private LinearLayout secondAdLayout;
    private LinearLayout bottomAdLayout;
    private LinearLayout nativeBottomAdLayout;
    private RecyclerView dailyChartRecycler;
    private RelativeLayout adsLayout;
    private LineChart hourlyChart;

    private LinearLayout currentlyDetailLayout;
    private LinearLayout weatherDetailLayout;
    private TextView currentlyDetailText;
    private TextView weatherDetailText;
    private TextView chanceOfRainText;

    /**
     * radarLoading runs from loadRadar until a complete page finish, the timeout or onPause;
     * radarLoaded is set only by a finish at 100 percent. onSuccess starts the radar only when
     * both are false.
     */
    private boolean radarLoaded;
    private boolean radarLoading = false;

    /**
     * Created on the first tap of a detail link and reused for later taps.
     */
    private WeatherDetailDialog detailDialog;

    /**
     * Created lazily in cancelRadarTimeout on the calling thread; it posts and removes
     * radarTimeoutTask.
     */
    private Handler radarHandler;

    // Shows the static map again if the radar page is still loading when the timeout fires
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                fakeRadarImage.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
                // A page that finished in time has already cancelled this task. Here, only a load
                // still in progress is stopped, but the static map is shown and the spinner
                // hidden in either case.
                if (!radarLoaded && radarLoading && radarWebView != null) {
                    radarLoading = false;
                    radarWebView.stopLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews runs right after inflating because the rest of the fragment uses the fields it
        // fills without null checks.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();
        // The lock text is hidden once more than three addresses are saved: four gives GONE, while
        // three or a null list gives VISIBLE. updateAddress repeats the same check.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getLockText().setVisibility(View.GONE);
        } else {
            mainActivity.getLockText().setVisibility(View.VISIBLE);
        }
        // Reads the address that newInstance stored in the arguments.
        this.address = (Address) getArguments().getSerializable("Address");
        weatherPresenter = new WeatherFetcher(this);
        return rootView;
    }

    /**
     * Switches the page to another address: an ad entry shows the ad page, otherwise cached
     * weather is drawn at once and a fetch is requested when the cache is missing or older than 30
     * minutes. saveToDb is kept for the following updateUI calls.
     */
    public void updateAddress(Address address, boolean saveToDb) {
        this.address = address;
        this.saveNewAddress = saveToDb;

        // isAdView is read here, before the null check further down, so address must not be null
        // when this method is called.
        final boolean isAdView = address.isAdView();
        assert (mainActivity != null);

        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getLockText().setVisibility(View.GONE);
        } else {
            mainActivity.getLockText().setVisibility(View.VISIBLE);
        }

        // A current-location entry with no name gets the localized current-location label, which
        // then becomes the action bar title.
        if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
            address.setFormatted_address(getString(R.string.txt_current_location));
        }

        mainActivity.setActionTitle(this.address.getFormatted_address());

        if (isAdView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            // fullScroll(FOCUS_UP) returns the shown page to the top on every address switch.
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
            mainActivity.setBackgroundKey("ADD_LOCATION_BACKGROUND");
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            // Without geometry there are no coordinates to fetch for, so the weather layout stays
            // visible with whatever it showed before.
            if (this.address == null || this.address.getGeometry() == null) {
                return;
            }
            // Cache lookup keyed by ApplicationModules.getAddressId; a null result means no
            // weather has been saved for this address.
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));
            if (weatherEntity != null) {
                mainActivity.setBackgroundKey(weatherEntity.getCurrently().getIcon());
                // 30 * 60 * 1000 is 30 minutes in milliseconds. An entry 40 minutes old triggers
                // loadWeatherData and is still drawn just after; one 20 minutes old is drawn with
                // no reload. Since loadWeatherData reuses the cache only below 15 minutes, an
                // entry that reaches it from here normally goes to the network path.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() > 30 * 60 * 1000) {
                    loadWeatherData();
                }
                // Cached data is drawn in both cases; a reload was requested above only when it is
                // stale.
                updateUI(weatherEntity);
            } else {
                loadWeatherData();
            }
        }
    }

    /**
     * For ad entries the weather layout is hidden and both slots on the ad page are filled; for
     * weather entries only the bottom slot is filled. AdsHelper decides what each slot shows.
     */
    public void updateAdsVisibility() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdsHelper.showAdView(nativeHomeAdLayout, AppConstants.adBannerFive);
            AdsHelper.showAdView(secondAdLayout, AppConstants.adBannerOne);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdsHelper.showAdView(bottomAdLayout, AppConstants.adBannerOne);
        }
    }

    /**
     * Three outcomes: a cache younger than 15 minutes is reused, otherwise a network fetch starts
     * when a connection exists, otherwise the default background and an offline toast are shown.
     * Any exception in these steps is swallowed.
     */
    private void loadWeatherData() {
        // With no context or no coordinates nothing is fetched.
        if (getContext() == null || this.address == null
                || this.address.getGeometry() == null
                || this.address.getGeometry().getLocation() == null) {
            return;
        }
        double longitude = this.address.getGeometry().getLocation().getLng();
        double latitude = this.address.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
        try {
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));
            // 15 * 60 * 1000 is 15 minutes. The cached entity is drawn only if nothing has been
            // drawn yet (this.weatherEntity is null), so a refresh within 15 minutes of the last
            // save just stops the spinner and re-enables the location picker.
            if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 15 * 60 * 1000) {
                DebugLog.loge("\nUse data in DB - "
                        + "Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                if (this.weatherEntity == null) {
                    updateUI(weatherEntity);
                }
                swipeRefresh.setRefreshing(false);
                mainActivity.setLocationClickable(true);
            } else if (WeatherUtils.isNetworkAvailable(getContext())) {
                WeatherUtils.showMessage(getContext(), getContext().getString(R.string.alert_loading_data));
                // 0L is passed as the last-update time, so the fetch is not skipped as recent. Only
                // the network path shows the loading message.
                weatherPresenter.getWeatherData(latitude, longitude, 0L);
            } else {
                mainActivity.setBackgroundKey("DEFAULT_BACKGROUND");
                swipeRefresh.setRefreshing(false);
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Swipe-to-refresh entry point; the scroll listeners enable it only while the weather page is
     * scrolled to the top.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadWeatherData();
        mainActivity.setLocationClickable(true);
    }

    /**
     * Binds every view field from rootView and wires the click listeners; it must run before
     * updateAddress or updateUI, which use these fields without null checks.
     */
    private void initViews() {

        radarContainer = (View) rootView.findViewById(R.id.fl_container_radar);
        clickLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openLocationPicker();
            }
        });

        nativeHomeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        secondAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        bottomAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeBottomAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);

        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        weatherLayout.setVisibility(View.VISIBLE);

        radarWebView = (WebView) rootView.findViewById(R.id.web_radar_address);
        fakeRadarImage = (ImageView) rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = (ImageView) rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
        radarOverlayText = (TextView) rootView.findViewById(R.id.tv_overlay_web_radar);

        currentlyDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);

        weatherLayout.setVisibility(View.VISIBLE);
        // The current-conditions detail link starts hidden and updateUI shows it once the summary
        // has text; the weather-detail link starts shown and updateDetailVisibility checks it
        // again after each render.
        currentlyDetailLayout.setVisibility(View.GONE);
        weatherDetailLayout.setVisibility(View.VISIBLE);

        currentlyDetailText = (TextView) rootView.findViewById(R.id.tv_detail_currently);
        weatherDetailText = (TextView) rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
        assert (mainActivity != null);

        //Today detail
        hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        //Unit temperature
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        //Max temperature and Min temperature
        maxTemperatureText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = (TextView) rootView.findViewById(R.id.tvMinTemperature);

        windText = (TextView) rootView.findViewById(R.id.tvWind);
        rainProbabilityText = (TextView) rootView.findViewById(R.id.tv_rain_probability);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = (TextView) rootView.findViewById(R.id.tv_uv_index);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherIconHome = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = (TextView) rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = (ImageView) rootView.findViewById(R.id.iv_moon_phases);
        dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);

        TextView llMoreHour = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView llMoreDay = (TextView) rootView.findViewById(R.id.llMoreDay);
        nativeAdLayout.setVisibility(View.GONE);
        nativeBottomAdLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);
        radarProgress.setVisibility(View.GONE);
        // With radar disabled the whole radar container is hidden, and loadRadar, onPause and
        // onDetach check the same flag. Otherwise the WebView background is set to color 0, which
        // is fully transparent.
        if (WeatherUtils.isRadarDisabled()) {
            rootView.findViewById(R.id.fl_container_radar).setVisibility(View.GONE);
        } else {
            radarWebView = (WebView) rootView.findViewById(R.id.web_radar_address);
            radarWebView.setBackgroundColor(0);
        }
        if ("com.example.weather.forecast.live.pro".startsWith("com.weather.forecast.hourlyweather")) {
            radarContainer.setVisibility(View.GONE);
        }

        // These views route to onClick below; the location row, share and rate buttons get their
        // own listeners.
        llMoreHour.setOnClickListener(this);
        llMoreDay.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        currentlyDetailText.setOnClickListener(this);
        weatherDetailText.setOnClickListener(this);

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        // Swipe-to-refresh is enabled only at scroll position 0, so a downward drag inside a
        // scrolled page scrolls it back up instead of starting a refresh.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareApp(getActivity());
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherUtils.rateApp(getContext());
            }
        });
    }

    /**
     * Side margins of the hourly chart follow the time format: 16 dp on each side for 12-hour and
     * 7 dp for 24-hour, the same setting that gives hourly items 70 dp or 50 dp in
     * setupHourlyAdapter. setupChart calls this on every chart build.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (is12HourFormat()) {
            parameters.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            parameters.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            parameters.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            parameters.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(parameters);
    }

    /**
     * Weather replies are parsed, stamped with the address name and the current time, drawn, saved
     * under the address id and pushed to the widgets. Other request types only reach the
     * superclass. A reply that does not parse leaves the screen unchanged but still clears the
     * busy flag and the spinner.
     */
    @Override
    public void onSuccess(RequestType type, String response, String tag) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideLoadingIndicator();
        swipeRefresh.setRefreshing(false);
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherPresenter.setBusy(false);
            WeatherEntity weatherData = WeatherUtils.parseWeatherEntity(response);
            if (weatherData != null) {
                weatherData.setAddressFormatted(this.address.getFormatted_address());
                // The updated time set here is what updateAddress and loadWeatherData compare
                // against their 30 and 15 minute limits.
                weatherData.setUpdatedTime(System.currentTimeMillis());
                updateUI(weatherData);
                if (this.address != null) {
                    ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(this.address), weatherData);
                }
                WeatherUtils.updateAllWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setLocationClickable(true);
            // When the loadRadar call inside updateUI got past its checks, radarLoading is already
            // set and this second start is skipped.
            if (!radarLoaded && !radarLoading) {
                loadRadar();
            }
        }

        super.onSuccess(type, response, tag);
    }

    /**
     * Single rendering step, fed with cached data by updateAddress and loadWeatherData and with
     * fresh data by onSuccess. It stores the entity and its parts in fields, works out the display
     * offset, fills every text and icon in the units chosen in preferences, rebuilds both adapters
     * and charts, and starts the radar. It needs at least one daily entry, since dailyData.get(0)
     * throws on an empty list.
     */
    private void updateUI(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            DebugLog.logd("updateUI");
            this.weatherEntity = weatherEntity;
            try {
                // The service offset is in hours and is turned into milliseconds: 5.5 gives 5.5 ×
                // 3600 × 1000 = 19,800,000. A value that does not parse keeps the previous offset.
                timezoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (NumberFormatException e) {
            }
            if (saveNewAddress) {
                PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
            }
            // The offset reported by the service is replaced by the zone's current offset, including DST
            if (this.address.isCurrentAddress) {
                // For the current location the device's default zone is used: a raw offset of
                // 3,600,000 in daylight time with 3,600,000 savings becomes 7,200,000.
                int offset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    DebugLog.logd("\n--------\ninDaylightTime\n----------");
                    offset += TimeZone.getDefault().getDSTSavings();
                }
                if (timezoneOffset != offset) {
                    timezoneOffset = offset;
                }
            } else {
                // For saved addresses the entity's zone id is used; TimeZone.getTimeZone returns
                // GMT for an id it does not know, which gives offset 0.
                TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int offset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    DebugLog.logd("\n--------\n"
                            + "inDaylightTime - TimeZone: " + weatherEntity.getTimezone() + "\n--------");
                    offset += timeZone.getDSTSavings();
                }
                if (timezoneOffset != offset) {
                    timezoneOffset = offset;
                }
            }
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);

            currently = weatherEntity.getCurrently();
            timezone = weatherEntity.getTimezone();
            //today's detail
            int iconResource = WeatherUtils.getWeatherIconRes(currently.getIcon());
            // A summary containing the exact text Humid (case-sensitive) switches to the humidity
            // drawable; the same resource is later set on precipTypeIcon too.
            if (currently.getSummary().contains("Humid")) {
                iconResource = R.drawable.humidity;
            }

            dateText.setText(DateHelper.formatDateWithDay(getContext(), timezoneOffset));
            // Formatted from the forecast's own timestamp, which is in seconds and so multiplied
            // by 1000; onDataRefresh a few steps later replaces it with the current clock.
            hourText.setText(DateHelper.formatDateWithOffset(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));
            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));

            hourlyData = weatherEntity.getHourly().getData();
            dailyData = weatherEntity.getDaily().getData();
            // today and the sunrise and sunset rows all read the first daily entry.
            today = dailyData.get(0);

            if (!is12HourFormat()) {
                sunriseText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                // Dots are stripped from the 12-hour result, so a marker written as a.m. becomes
                // am.
                sunriseText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
                sunsetText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
            }

            onDataRefresh();

            // Raw temperatures are in Fahrenheit. Celsius is produced only through
            // WeatherUtils.fahrenheitToCelsius.
            if (isFahrenheit()) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTemperatureText.setText(Math.round(today.getTemperatureMin()) + "");
                maxTemperatureText.setText(Math.round(today.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");
            } else {
                // Celsius values from 1 to 9 get a leading zero: 45 °F converts to about 7.2 °C,
                // rounds to 7 and shows as 07. Zero, negatives and the min and max values are not
                // padded. onTemperatureUnitChanged repeats this rule.
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
                maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");
            }

            weatherIconHome.setImageResource(iconResource);
            // Cloud cover and humidity arrive as fractions, so 0.43 shows as 43%.
            cloudCoverText.setText(Math.round(currently.getCloudCover() * 100.0) + "%");
            humidityText.setText(Math.round(currently.getHumidity() * 100.0) + "%");

            // Moon phase is stored as text and parsed to a double for both the phase name and the
            // icon.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            StringBuilder sBuilder = new StringBuilder();
            // The number is truncated to an int while the label receives the full value, so 5.8
            // shows 5 followed by the label chosen for 5.8.
            sBuilder.append((int) currently.getUvIndex()).append(" ");
            sBuilder.append("(").append(WeatherUtils.getUvIndexLabel(getContext(), currently.getUvIndex())).append(")");
            uvIndexText.setText(sBuilder.toString());

            // Builds the text shared by the chance-of-rain and rain-probability views: probability
            // 0.5 gives 50 and the line (label) 50%. A null probability counts as 0, and text that
            // does not parse also yields 0.
            sBuilder = new StringBuilder();
            sBuilder.append("(").append(WeatherUtils.getPrecipTypeLabel(getContext(), currently.getPrecipType())).append(")");
            try {
                sBuilder.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException ignored) {
                sBuilder.append(" 0");
            }
            sBuilder.append("%");

            chanceOfRainText.setText(sBuilder.toString().trim());
            rainProbabilityText.setText(sBuilder.toString().trim());

            // #0.###### keeps at least one integer digit and up to six decimals and drops trailing
            // zeros, so 2.540 shows as 2.54 and 0 as 0.
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");

            if (isFahrenheit()) {
                dewPointText.setText(Math.round(currently.getDewPoint()) + "");
                apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            } else {
                dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");
                apparentTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            }

            updateWindSpeed();

            // The preference defaults to mm. Raw intensity is in inches: it is converted for mm
            // and shown unconverted for inches.
            if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(decimalFormat.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity()))
                        + " " + getContext().getString(R.string.unit_mm));
            } else {
                precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity())
                        + " " + getContext().getString(R.string.unit_in));
            }

            // Raw pressure goes into the hPa converters, so it is treated as hPa. Checks run in
            // the order mmHg, inHg, hPa; any other stored value, the default mbar included, shows
            // the rounded raw number with the mbar label, the same number the hPa branch shows.
            if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText((String.valueOf(Math.round(WeatherUtils.hPaToMmHg(currently.getPressure())))
                        + " " + getContext().getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToInHg(currently.getPressure())))
                        + " " + getContext().getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText((String.valueOf(Math.round(currently.getPressure()))
                        + " " + getContext().getString(R.string.unit_hPa)));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure()))
                        + " " + getContext().getString(R.string.unit_mbar));
            }

            // Both adapter setups also rebuild a chart: the hourly one loads the temperature line
            // chart, the daily one the bar chart.
            setupHourlyAdapter();
            setupDailyAdapter();

            precipTypeIcon.setImageResource(iconResource);
            // The background follows the current icon key, replacing the one updateAddress set
            // from the cache.
            mainActivity.setBackgroundKey(currently.getIcon());

            // Added once only: updateUI runs on every load, and the listeners would pile up.
            if (!scrollListenerAdded) {
                scrollListenerAdded = true;
                weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
                    if (weatherScroll.getScrollY() == 0)
                        swipeRefresh.setEnabled(true);
                    else
                        swipeRefresh.setEnabled(false);
                });
            }

            // Starts the radar on every render, which also arms the 30 second timeout again.
            loadRadar();

            // post defers the check to a later pass of the view's message queue, after the new
            // summary text has been set.
            summaryText.post(() -> {
                if (WeatherUtils.hasText(summaryText)) {
                    currentlyDetailLayout.setVisibility(View.VISIBLE);
                } else {
                    currentlyDetailLayout.setVisibility(View.GONE);
                }
            });

            updateDetailVisibility();
        }
    }

    /**
     * Hides the weather-detail link, then shows it again from a posted task if any of the eleven
     * detail views has text, so the link only appears when the dialog has something to show. The
     * Handler binds to the calling thread's looper, the main thread here.
     */
    private void updateDetailVisibility() {
        weatherDetailLayout.setVisibility(View.GONE);
        new Handler().post(() -> {
            if (WeatherUtils.hasText(humidityText)
                    || WeatherUtils.hasText(chanceOfRainText)
                    || WeatherUtils.hasText(moonPhaseText)
                    || WeatherUtils.hasText(precipitationText)
                    || WeatherUtils.hasText(apparentTempText)
                    || WeatherUtils.hasText(sunriseText)
                    || WeatherUtils.hasText(dewPointText)
                    || WeatherUtils.hasText(cloudCoverText)
                    || WeatherUtils.hasText(uvIndexText)
                    || WeatherUtils.hasText(pressureText)
                    || WeatherUtils.hasText(sunsetText)) {
                weatherDetailLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Formats the current wind as a direction label followed by the speed in the preferred unit,
     * defaulting to km/h. Raw speed goes through the matching converter for km/h, m/s, knots and
     * ft/s; any other stored value shows the rounded raw speed with the mile label. Also called
     * alone when the wind unit changes.
     */
    private void updateWindSpeed() {
        if (currently == null) return;
        StringBuilder windSpeedText = new StringBuilder();
        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            windSpeedText.append(Math.round((WeatherUtils.convertWindToKmh(currently.getWindSpeed()))));
            windSpeedText.append(" ").append(getContext().getString(R.string.distance_km));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            windSpeedText.append(Math.round((WeatherUtils.convertWindToMs(currently.getWindSpeed()))));
            windSpeedText.append(" ").append(getContext().getString(R.string.distance_ms));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            windSpeedText.append(Math.round((WeatherUtils.convertWindToKnots(currently.getWindSpeed()))));
            windSpeedText.append(" ").append(getContext().getString(R.string.distance_knot));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            windSpeedText.append(Math.round((WeatherUtils.convertWindToFts(currently.getWindSpeed()))));
            windSpeedText.append(" ").append(getContext().getString(R.string.distance_fts));
        } else {
            windSpeedText.append(String.valueOf(Math.round(currently.getWindSpeed())));
            windSpeedText.append(" ").append(getContext().getString(R.string.distance_mi));
        }
        // Result is the direction label, a space, then the rounded speed and its unit label, built
        // from the bearing and the text above.
        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()) + " " + windSpeedText);
    }

    /**
     * Loads the radar page for the rendered entity's coordinates into the WebView and arms a 30
     * second timeout. With no connection or no entity it shows the static map image and hides the
     * spinner instead. The static image stays visible until a page finishes at 100 percent
     * progress.
     */
    public void loadRadar() {
        if (WeatherUtils.isRadarDisabled() || "com.example.weather.forecast.live.pro".startsWith("com.weather.forecast.hourlyweather")) {
            return;
        }

        if (!UtilsLib.isNetworkConnect(getContext()) || weatherEntity == null) {
            fakeRadarImage.setVisibility(View.VISIBLE);
            radarProgress.setVisibility(View.GONE);
            return;
        }

        try {
            // Coordinates come from the entity, not from address, and are parsed from text; a
            // parse failure goes to the catch block before radarLoading is touched.
            double latitude = Double.parseDouble(weatherEntity.getLatitude());
            double longitude = Double.parseDouble(weatherEntity.getLongitude());
            // radarLoading is set before the timeout is queued. The timeout task and the pause
            // path only stop the page while this flag is still set.
            radarLoading = true;
            startRadarTimeout();
            String timestamp = "";
            String url = RadarUtils.buildWindyWindHtml(PreferenceHelper.getRadarType(getContext()),
                    latitude, longitude, timestamp);
            radarWebView.onResume();
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            fakeRadarImage.setVisibility(View.VISIBLE);
            // DisplayFlags.useInlineHtml decides how the string from RadarUtils is used: as inline
            // HTML content or as a URL to load. Zoom controls are turned on only on the URL path.
            if (DisplayFlags.useInlineHtml) {
                radarWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
                radarWebView.getSettings().setAppCacheEnabled(true);
            } else {
                radarWebView.loadUrl(url);
                radarWebView.getSettings().setBuiltInZoomControls(true);
                radarWebView.getSettings().setSupportZoom(true);
                radarWebView.getSettings().setAllowContentAccess(true);
            }
            // Progress is only recorded here; onPageFinished reads it to tell a complete load from
            // an earlier finish.
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    radarProgressPercent = newProgress;
                }
            });

            radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The spinner appears when a page starts and is hidden only by a complete
                    // finish or by the timeout.
                    radarProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // A finish below 100 percent leaves the timeout armed and the static map
                    // showing. At 100 the timeout is cancelled first so it cannot bring the static
                    // map back over the loaded radar.
                    if (radarProgressPercent >= 100) {
                        cancelRadarTimeout();
                        radarLoaded = true;
                        radarLoading = false;

                        if (fakeRadarImage != null) {
                            fakeRadarImage.setVisibility(View.GONE);
                        }

                        if (radarProgress != null) {
                            radarProgress.setVisibility(View.GONE);
                        }
                    }

                    // Apart from progress, an offline device gets the static map back even after a
                    // complete load.
                    if (!UtilsLib.isNetworkConnect(getContext())) {
                        if (fakeRadarImage != null) {
                            fakeRadarImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any pending timeout and creates radarHandler on first use; startRadarTimeout relies
     * on this, since it calls this method before posting.
     */
    private void cancelRadarTimeout() {
        if (radarHandler == null) {
            radarHandler = new Handler();
        }
        radarHandler.removeCallbacks(radarTimeoutTask);
    }

    /**
     * Cancelling first keeps at most one timeout queued, however often loadRadar runs; 30 * 1000L
     * is 30 seconds.
     */
    private void startRadarTimeout() {
        cancelRadarTimeout();
        radarHandler.postDelayed(radarTimeoutTask, 30 * 1000L);
    }

    /**
     * Releases the radar WebView when the fragment leaves its activity; skipped when radar is
     * disabled, matching initViews.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (!WeatherUtils.isRadarDisabled()) {
            clearWebView(radarWebView);
        }
    }

    /**
     * Stops and empties the WebView, clears its history, child views and cache including disk
     * files, and destroys it last, because a destroyed WebView must not be used.
     */
    private void clearWebView(WebView webView) {
        if (webView != null) {
            webView.loadUrl("");
            webView.stopLoading();
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * Builds one bar per day from the rounded daily max and min in the chosen unit, then gives
     * every bar the week-wide extremes and scale. In °F, days of 50 to 70 and 55 to 75 give spans
     * 20 and 20, maxTemp 75, minTemp 50 and progressBarMax |75 − 50| + 2 = 27 on both bars.
     */
    public void updateDailyChart() {
        if (weatherEntity == null || weatherEntity.getDaily() == null ||
                weatherEntity.getDaily().getData().isEmpty()) return;
        ArrayList<BarChartItem> data = new ArrayList<>();

        int maxTemp = 0, minTemp = 0, i = 0;
        int progressMax = 0;

        for (DataDay item : weatherEntity.getDaily().getData()) {
            double max = item.getTemperatureMax();
            double min = item.getTemperatureMin();

            if (!isFahrenheit()) {
                max = WeatherUtils.fahrenheitToCelsius(max);
                min = WeatherUtils.fahrenheitToCelsius(min);
            }

            max = Math.round(max);
            min = Math.round(min);

            // The first day seeds the extremes so they start from real data; starting from 0 would
            // keep maxTemp at 0 for a week of highs below zero.
            if (i == 0) {
                maxTemp = (int) max;
                minTemp = (int) min;
            }

            // Whole-number span of the day, never negative.
            int degree = (int) Math.abs(max - min);

            if (progressMax < degree) progressMax = degree;

            if (maxTemp < max) maxTemp = (int) max;
            if (minTemp > min) minTemp = (int) min;

            BarChartItem barChartItem = new BarChartItem(
                    degree,
                    (int) min,
                    (int) max
            );
            data.add(barChartItem);
            i++;
        }

        // Two extra units of headroom above the week's full range.
        int progressBarMax = Math.abs(maxTemp - minTemp) + 2;

        // Second pass because the extremes are known only after the first loop: each item's
        // progressMax, min and max fields are overwritten with the week-wide values.
        for (i = 0; i < data.size(); i++) {
            data.get(i).progressMax = progressBarMax;
            data.get(i).min = minTemp;
            data.get(i).max = maxTemp;
        }
        setDailyChartData(data);
    }

    /**
     * Creates a new adapter and layout manager on each call; on API 24 and later the recycler's
     * minimum width is 56 dp per entry of dailyData, so 8 days give 448 dp.
     */
    public void setDailyChartData(ArrayList<BarChartItem> data) {
        com.gardadex.weather.forecast.awaraapps.pro.lockscreen.BarChartAdapter barChartAdapter = new com.gardadex.weather.forecast.awaraapps.pro.lockscreen.BarChartAdapter(getContext(), data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(linearLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(barChartAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Builds the temperature list on the io scheduler and delivers it on the main thread, because
     * setupChart changes views.
     */
    public void loadHourlyTemps() {
        createHourlyTempObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createHourlyTempObserver());
    }

    /**
     * Sorts a copy so the caller's list, whose order is the chart's x order, stays untouched. The
     * axis runs from 5 below the lowest to 2 above the highest value: [12, 18, 15] gives 7 to 20.
     * An empty list leaves the axis as it was.
     */
    private void setAxisRange(ArrayList<Integer> temperatures, YAxis axis) {
        ArrayList<Integer> sorted = new ArrayList<>(temperatures);
        Collections.sort(sorted);
        if (sorted.isEmpty()) return;
        float verticalMax = sorted.get(sorted.size() - 1) + 2;
        float verticalMin = sorted.get(0) - 5;
        axis.setAxisMaximum(verticalMax);
        axis.setAxisMinimum(verticalMin);
    }

    /**
     * Configures a fixed, non-interactive line chart with no description, legend, grid or axes,
     * then draws the values through updateChartData. An empty list returns at once, so the chart
     * keeps its previous line.
     */
    public void setupChart(ArrayList<Integer> temperatures) {
        if (hourlyChart == null || temperatures.isEmpty()) return;
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        updateChartData(temperatures);
        hourlyChart.getLegend().setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();

        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Point i is the i-th hour's temperature. The first call creates the styled data set; later
     * calls replace the values of data set 0 and notify the chart, which keeps the styling.
     * invalidate redraws in both cases.
     */
    public void updateChartData(ArrayList<Integer> temperatures) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setAxisRange(temperatures, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < temperatures.size(); i++) {
            values.add(new Entry(i, temperatures.get(i), null));
        }

        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {

            LineDataSet set1 = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(values, "");

            set1.setDrawCircles(false);
            set1.setDrawFilled(true);
            set1.setColor(Color.parseColor("#e6424d"));
            set1.setLineWidth(2f);
            set1.setValueTextSize(14f);
            set1.setValueTextColor(Color.WHITE);
            set1.setValueFormatter(new ChartValueFormatter(getContext()));

            // Drawable fills need API 18 (JELLY_BEAN_MR2) or later; older devices get a plain
            // white fill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_white);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            hourlyChart.setData(data);
        }

        hourlyChart.invalidate();
    }

    /**
     * Emits one list of rounded hourly temperatures in the display unit and then completes, only
     * while the subscriber is still active. With no entity or no hourly data the list is empty,
     * which setupChart ignores.
     */
    public Observable<ArrayList<Integer>> createHourlyTempObservable() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Integer>> subscriber) {

                ArrayList<Integer> temperatures = new ArrayList<>();
                if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {

                    for (DataHour hourly : weatherEntity.getHourly().getData()) {
                        // Rounded from Fahrenheit first; for Celsius this is replaced by the
                        // rounded converted value, so 68 °F becomes 20.
                        int temp = (int) Math.round(hourly.getTemperature());
                        if (!isFahrenheit()) {
                            temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getTemperature()));
                        }
                        temperatures.add(temp);
                    }
                }
                if (!subscriber.isDisposed()) {
                    subscriber.onNext(temperatures);
                    subscriber.onComplete();
                }
            }
        });
    }

    /**
     * Passes each emitted list to setupChart; subscription, errors and completion are ignored, so
     * a failure leaves the chart as it was.
     */
    public io.reactivex.Observer<ArrayList<Integer>> createHourlyTempObserver() {
        return new io.reactivex.Observer<ArrayList<Integer>>() {

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }

            @Override
            public void onNext(ArrayList<Integer> temps) {
                applyChartData(temps);
            }

            public void applyChartData(ArrayList<Integer> temps) {
                setupChart(temps);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Rebuilds the hourly list with the current offset, unit and time format, then refreshes the
     * line chart. On API 24 and later the minimum width is the item count times 70 dp in 12-hour
     * or 50 dp in 24-hour mode, so 48 hours at 50 dp give 2400 dp. Exceptions are logged, not
     * thrown.
     */
    public void setupHourlyAdapter() {
        try {
            hourlyAdapter = new HourlyWeatherAdapter(getContext(), hourlyData, timezoneOffset, isFahrenheit(), is12HourFormat(), this, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(linearLayoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);

            loadHourlyTemps();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (is12HourFormat()) {
                    hourlyRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 70));
                } else {
                    hourlyRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same pattern for days, except that the adapter receives the zone id rather than the offset;
     * updateDailyChart rebuilds the bar chart, and the minimum width is 56 dp per day.
     */
    public void setupDailyAdapter() {
        try {
            dailyAdapter = new com.gardadex.weather.forecast.awaraapps.pro.lockscreen.DailyAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(linearLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);

            updateDailyChart();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Redraws every temperature from the stored Fahrenheit values with the rules updateUI uses,
     * the leading zero for 1 to 9 °C included, then rebuilds both adapters so list items and
     * charts follow the new unit.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();

        if (isFahrenheit()) {
            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");
            apparentTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            }
        }

        setupHourlyAdapter();
        setupDailyAdapter();
    }

    /**
     * Only the wind line depends on this unit.
     */
    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        updateWindSpeed();
    }

    /**
     * Returns until updateUI has set timezone. Otherwise it redraws sunrise, sunset and the clock
     * and rebuilds the hourly adapter, whose item widths and chart margins depend on the format.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timezone == null) {
            return;
        }
        if (!is12HourFormat()) {
            sunriseText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
            sunsetText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
        } else {
            sunriseText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
            sunsetText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }

        onDataRefresh();
        setupHourlyAdapter();
    }

    /**
     * Redraws the date with the stored offset.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        dateText.setText(DateHelper.formatDateWithDay(getContext(), timezoneOffset));
    }

    /**
     * Same formatting as the precipitation step in updateUI, run again on the stored current
     * conditions.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(decimalFormat.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity()))
                    + " " + getContext().getString(R.string.unit_mm));
        } else {
            precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity())
                    + " " + getContext().getString(R.string.unit_in));
        }
    }

    /**
     * Same unit order and formatting as the pressure step in updateUI, run again on the stored
     * current conditions.
     */
    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
            pressureText.setText((String.valueOf(Math.round(WeatherUtils.hPaToMmHg(currently.getPressure())))
                    + " " + getContext().getString(R.string.unit_mmHg)));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
            pressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToInHg(currently.getPressure())))
                    + " " + getContext().getString(R.string.unit_inHg));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
            pressureText.setText((String.valueOf(Math.round(currently.getPressure()))
                    + " " + getContext().getString(R.string.unit_hPa)));
        } else {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure()))
                    + " " + getContext().getString(R.string.unit_mbar));
        }
    }

    /**
     * Weather errors end the loading state, re-enable the location picker and show the message
     * when it is not empty. Status code -101 keeps the current background; any other code resets
     * it. Other request types only reach the superclass.
     */
    @Override
    public void onError(RequestType type, int statusCode, String errorMessage) {
        WeatherUtils.hideLoadingIndicator();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherPresenter.setBusy(false);
            mainActivity.setLocationClickable(true);
            if (statusCode != -101) {
                mainActivity.setBackgroundKey("DEFAULT_BACKGROUND");
            }

            swipeRefresh.setRefreshing(false);
            if (!errorMessage.isEmpty())
                showToast(errorMessage);
        }
        super.onError(type, statusCode, errorMessage);
    }

    /**
     * After the superclass handles the Volley error, the background is reset and the refresh
     * spinner stopped.
     */
    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setBackgroundKey("DEFAULT_BACKGROUND");
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Dispatches taps for the views wired in initViews. Both radar links open the radar screen
     * only when the host is MainActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llMoreDay:
                // Both more-links do nothing until hourly data has been loaded. The drawer is
                // locked closed before the detail fragment is shown, and the bundle carries the
                // lists, zone id, offset and address name.
                if (hourlyData.size() == 0)
                    return;
                mainActivity.dailyWeatherFragment = new DailyWeatherFragment();
                Bundle dayArgs = new Bundle();
                dayArgs.putSerializable("KEY_DAY", dailyData);
                dayArgs.putString("KEY_TIMEZONE", timezone);
                dayArgs.putInt("KEY_OFFSET", timezoneOffset);
                dayArgs.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyWeatherFragment.setArguments(dayArgs);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyWeatherFragment, true);
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() == 0)
                    return;
                mainActivity.hourlyWeatherFragment = new HourlyWeatherFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", hourlyData);
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timezone);
                bundle.putInt("KEY_OFFSET", timezoneOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyWeatherFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
                break;
            case R.id.tv_detail_currently:
                // The dialog receives the stored current conditions and first day; before the
                // first render these are still the empty defaults.
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }

                detailDialog.showCurrentlyDialog(getContext(), currently, timezoneOffset, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }

                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, timezoneOffset);
                break;
            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the radar timeout on the way out so it cannot fire while the fragment is paused.
     */
    @Override
    public void onPause() {
        paused = true;
        if (!WeatherUtils.isRadarDisabled()) {
            try {
                cancelRadarTimeout();
                // Only a page that is still loading is stopped here; the WebView is kept for the
                // next load. Both flags are then reset, which is the state onSuccess checks before
                // it starts the radar again.
                if (radarWebView != null && radarLoading) {
                    radarWebView.stopLoading();
                }
                radarLoading = false;
                radarLoaded = false;
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the current clock in the location's zone: 24-hour mode puts HH:mm in hourText and
     * clears hourTypeText, 12-hour mode splits hh:mm and the AM/PM marker across the two views.
     * Called from updateUI and onTimeFormatChanged as well.
     */
    @Override
    public void onDataRefresh() {
        try {
            if (!is12HourFormat()) {
                hourText.setText(DateHelper.formatCurrentDate(timezoneOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateHelper.formatCurrentDate(timezoneOffset, "hh:mm"));
                hourTypeText.setText(DateHelper.formatCurrentDate(timezoneOffset, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Adapter callback with the same navigation as the more-links in onClick, ll_day to the daily
     * and ll_hour to the hourly detail page, but without the empty-data check.
     */
    @Override
    public void openDetailPage(View view, boolean check) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.dailyWeatherFragment = new DailyWeatherFragment();
                Bundle dayArgs = new Bundle();
                dayArgs.putSerializable("KEY_DAY", dailyData);
                dayArgs.putString("KEY_TIMEZONE", timezone);
                dayArgs.putInt("KEY_OFFSET", timezoneOffset);
                dayArgs.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyWeatherFragment.setArguments(dayArgs);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyWeatherFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.hourlyWeatherFragment = new HourlyWeatherFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", hourlyData);
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timezone);
                bundle.putInt("KEY_OFFSET", timezoneOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyWeatherFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
                break;
            default:
                break;
        }

    }

    /**
     * A tap on a day's name opens HourlyFragment for that day: position indexes the daily data,
     * and the fragment receives the address name, zone id, coordinates, the day's time, the day
     * itself and the current-address flag. Nothing happens before the first render; any exception,
     * such as a position past the end of the list or an address without geometry, is logged.
     */
    @Override
    public void onItemClick(View view, int position, boolean check) {
        switch (view.getId()) {
            case R.id.tv_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String addressFormat = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        long time = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.hourlyFragment = HourlyFragment.newInstance(addressFormat, timezone, latitude, longitude, time);
                        mainActivity.hourlyFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                        mainActivity.hourlyFragment.setUseCurrentAddress(address.isCurrentAddress);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
            default:
                break;
        }
    }
}
