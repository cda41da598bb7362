/*
 * Builds the two pages of a lock-screen ViewPager: page 0 shows a clock, current conditions, an
 * hourly strip and an unlock bar, and page 1 shows detailed current, hourly and daily weather. The
 * constructor registers a minute-tick receiver that keeps page 0's clock current, and, when ads
 * are enabled, starts loading two banner ads into static AppConstants fields that the page binders
 * later place into their layouts. instantiateItem inflates each page, keeps it in the pages array
 * and binds it from the held WeatherEntity. setWeather followed by refreshPages binds the built
 * pages again with new data. Ad clicks, the unlock bar and the settings dialog all end in calls on
 * the PageSwipeListener, which performs the unlock.
 */
package com.gardadex.weather.forecast.awaraapps.pro.lockscreen;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gardadex.weather.forecast.awaraapps.pro.FeatureFlags;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AdsHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AlarmScheduler;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.DateHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.NotificationChecker;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.Precipitation;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.Currently;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataHour;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.service.ServiceLockScreen;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.gardadex.weather.forecast.awaraapps.pro.weather.customview.UnlockBar;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.DisplaySettings;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.LockClickCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.PageSwipeListener;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Also acts as the LockClickCallback handed to both HourlyWeatherAdapter instances it creates.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements LockClickCallback {

    private PageSwipeListener unlockCallback;
    private Context context;
    private WeatherEntity weather;
    /**
     * Location's UTC offset in milliseconds, passed to the hourly adapters and used for sunrise
     * and sunset; it stays 0 when no weather is given or the offset string does not parse.
     */
    private int timeOffsetMillis = 0;
    private String locationName;
    /**
     * Stored by the constructor; the shown code makes no calls on it.
     */
    private LockScreenListener lockScreenListener;
    /**
     * Receives the share, rate, camera, settings and Done clicks; its second argument is true for
     * every click except the dialog's Done button.
     */
    private DisplaySettings actionListener;
    private NotificationChecker notificationChecker;
    private ViewPager viewPager;
    /**
     * Page 0's clock text views, captured by bindUnlockPage so updateClock can reach them from the
     * receiver; both stay null until page 0 has been bound.
     */
    private TextView hourText;
    private TextView amPmText;
    /**
     * The page views built by instantiateItem, by position, so refreshPages can bind them again.
     */
    private View[] pages = new View[2];

    /**
     * The context is stored as a general Context but must be a Service, because it both registers
     * the tick receiver and later stops the lock service and shows a system-alert dialog.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weather, String locationName, DisplaySettings actionListener, LockScreenListener lockScreenListener, PageSwipeListener unlockCallback, NotificationChecker notificationChecker, ViewPager viewPager) {
        this.context = context;
        this.weather = weather;
        this.actionListener = actionListener;
        this.lockScreenListener = lockScreenListener;
        this.unlockCallback = unlockCallback;
        this.locationName = locationName;
        this.notificationChecker = notificationChecker;
        this.viewPager = viewPager;
        // ACTION_TIME_TICK is sent once a minute, so the clock is refreshed on each minute change.
        // The registration lasts until releaseReceiver is called.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Both ads start loading now so they are usually ready when the pages bind and call
        // AdsHelper.showAdView with the static ad views.
        if (FeatureFlags.IS_ADS_ENABLED) {
            loadBannerAd();
            loadNativeAd();
        }
        if (weather != null) {
            // Example: an offset of "5.5" gives 5.5 * 3,600,000 = 19,800,000 ms. An unparseable
            // offset leaves the field at 0, while a null offset string throws out of the
            // constructor.
            try {
                // Offset is given in hours
                timeOffsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Runs on each minute tick until releaseReceiver unregisters it.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    };

    /**
     * Must be called when the lock screen is torn down, or the registered receiver outlives the
     * adapter. A second call throws inside unregisterReceiver, and the catch swallows that.
     */
    public void releaseReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBannerAd() {
        // The flag is checked again here, so a direct call with ads disabled does nothing. With no
        // network no ad view is created, and the static field keeps whatever value it held before.
        if (!FeatureFlags.IS_ADS_ENABLED || !UtilsLib.isNetworkConnect(context)) {
            return;
        }
        // The compact banner for page 0 and the larger banner for page 1 are both requested with
        // this one ad unit string.
        String adID = context.getString(R.string.banner_medium_lock_screen);
        // The ad view goes into a static field and not into a field of the adapter, so any adapter
        // bound later shows the most recently created view. Its visibility starts hidden or shown
        // according to the load result.
        AppConstants.unlockPageAdView = AdsHelper.createCompactBannerAd(context, adID, new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Null-checked because the static field can be replaced or cleared while a load is
                // in flight.
                if (AppConstants.unlockPageAdView != null) {
                    AppConstants.unlockPageAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                // This override and onAdOpened() both report an ad interaction and then unlock, in
                // that order.
                super.onAdLeftApplication();
                if (unlockCallback != null) {
                    unlockCallback.onAdInteraction();
                    unlockCallback.unlock();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DebugLog.loge("");
                if (unlockCallback != null) {
                    unlockCallback.onAdInteraction();
                    unlockCallback.unlock();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load hides the slot so it takes no space on page 0.
                if (AppConstants.unlockPageAdView != null) {
                    AppConstants.unlockPageAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the ad shown on the details page. It is built with createBannerAd, not the compact
     * variant, and follows the same network and flag checks as loadBannerAd.
     */
    private void loadNativeAd() {
        if (!FeatureFlags.IS_ADS_ENABLED || !UtilsLib.isNetworkConnect(context)) {
            return;
        }
        String adID = context.getString(R.string.banner_medium_lock_screen);
        // Stored in a separate static field from the page 0 ad, and bindDetailsPage inserts it
        // into the ll_ads_banner_lock_screen layout.
        AppConstants.detailsPageAdView = AdsHelper.createBannerAd(context, adID, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AppConstants.detailsPageAdView != null) {
                    AppConstants.detailsPageAdView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                DebugLog.loge("");
                // Clicking through this ad ends the lock screen the same way as on page 0: first
                // an ad interaction is reported, then unlock.
                if (unlockCallback != null) {
                    unlockCallback.onAdInteraction();
                    unlockCallback.unlock();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DebugLog.loge("");
                if (unlockCallback != null) {
                    unlockCallback.onAdInteraction();
                    unlockCallback.unlock();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AppConstants.detailsPageAdView != null) {
                    AppConstants.detailsPageAdView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // The page count is fixed at two, matching the size of the pages array and the two cases
        // in instantiateItem.
        return 2;
    }

    // Page 0 is the unlock page, page 1 the weather details page
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh holder is made for each page build. A settings dialog created by one binding is
        // therefore not reused after the page is built or refreshed again.
        LockScreenViews views = new LockScreenViews();
        // This placeholder view is returned only for positions other than 0 and 1, and it is never
        // added to the container.
        View itemView = new View(context);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                // Inflated without a parent, so the layout's root layout parameters are not
                // applied until addView runs.
                itemView = layoutInflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert itemView != null;
                container.addView(itemView, 0);
                // The page is stored before it is bound, so refreshPages can later bind this same
                // view again.
                pages[0] = itemView;
                bindUnlockPage(itemView, views);
                break;
            case 1:
                itemView = layoutInflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert itemView != null;
                container.addView(itemView, 1);
                pages[1] = itemView;
                bindDetailsPage(itemView, views);
                break;
        }
        // Returns the page view itself as the key object, which is what isViewFromObject compares
        // against.
        return itemView;
    }

    /**
     * Does nothing when weather is null. Otherwise it needs daily data with at least one day, plus
     * hourly and current data. The page therefore keeps its inflated defaults until weather is
     * present and refreshPages or a rebuild runs.
     */
    private void bindDetailsPage(View itemView, LockScreenViews views) {
        if (weather != null) {
            // The icon comes from the current icon code, but any summary that contains "Humid"
            // (case-sensitive) replaces it with the humidity drawable.
            int weatherIcon = WeatherUtils.getWeatherIconRes(weather.getCurrently().getIcon());
            if (weather.getCurrently().getSummary().contains("Humid")) {
                weatherIcon = R.drawable.humidity;
            }
            // Both settings are stored as strings. A missing or unexpected value parses as false,
            // which means Celsius and a 24-hour clock.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12hrs = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            views.adsBannerLayout = itemView.findViewById(R.id.ll_ads_banner_lock_screen);
            views.nativeAdTopLayout = itemView.findViewById(R.id.ll_native_adview_lock_top);
            views.nativeAdBottomLayout = itemView.findViewById(R.id.ll_native_adview_lock_botton);
            // Puts the shared details-page ad, if any, into this page's banner slot.
            AdsHelper.showAdView(views.adsBannerLayout, AppConstants.detailsPageAdView);
            views.temperatureDetails = itemView.findViewById(R.id.tv_temperature_lock_details);
            views.temperatureUnitDetails = itemView.findViewById(R.id.tv_type_temperature_details);
            views.maxTempDetails = itemView.findViewById(R.id.tv_temperature_max_lock_details);
            views.minTempDetails = itemView.findViewById(R.id.tv_temperature_min_lock_details);
            views.windDetails = itemView.findViewById(R.id.tv_wind_details);
            views.windSpeedDetails = itemView.findViewById(R.id.tv_wind_speed_details);
            views.summaryDetails = itemView.findViewById(R.id.tv_summary_details);
            views.precipTypeIcon = itemView.findViewById(R.id.iv_precip_type_lock_details);
            views.dayList = itemView.findViewById(R.id.rv_day_lock_details);
            views.hourList = itemView.findViewById(R.id.rv_hour_lock_details);
            views.nameText = itemView.findViewById(R.id.tv_name_lock);
            views.humidityText = itemView.findViewById(R.id.tvHumidity);
            views.precipitationText = itemView.findViewById(R.id.tvPrecipitation);
            views.apparentTemperatureText = itemView.findViewById(R.id.tvWillHome);
            views.sunriseText = itemView.findViewById(R.id.tvSunrise);
            views.dewPointText = itemView.findViewById(R.id.tvDewPoint);
            views.cloudCoverText = itemView.findViewById(R.id.tvCloudCover);
            views.pressureText = itemView.findViewById(R.id.tvPressure);
            views.sunsetText = itemView.findViewById(R.id.tvSunset);
            views.chanceOfRainText = itemView.findViewById(R.id.tv_chance_of_rain);
            views.moonPhaseText = itemView.findViewById(R.id.tv_moon_phases);
            views.uvIndexText = itemView.findViewById(R.id.tv_uv_index);
            views.moonPhaseIcon = itemView.findViewById(R.id.iv_moon_phases);
            views.weatherIcon = itemView.findViewById(R.id.ivWeatherHome);
            views.shareButton = itemView.findViewById(R.id.iv_share_details_lock);
            views.rateButton = itemView.findViewById(R.id.iv_rate_details_lock);
            Currently currently = weather.getCurrently();
            ArrayList<DataDay> listDay = weather.getDaily().getData();
            ArrayList<DataHour> listHour = weather.getHourly().getData();
            // Day 0 of the daily list is treated as today for min/max temperature, moon phase,
            // sunrise and sunset.
            DataDay currentDay = weather.getDaily().getData().get(0);
            String timeZone = weather.getTimezone();
            views.nameText.setText(locationName);
            views.nameText.setSelected(true);

            // Share and rate are not handled here. Both clicks are passed to the DisplaySettings
            // listener with the tapped view, so the listener tells them apart by the view.
            views.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onViewClicked(v, true);
                }
            });
            views.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onViewClicked(v, true);
                }
            });

            // Fractions are shown as rounded percentages, for example cloud cover 0.434 becomes
            // "43 %".
            views.cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0))+" %");
            views.precipTypeIcon.setImageResource(weatherIcon);
            views.weatherIcon.setImageResource(weatherIcon);
            views.humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + " %");
            // Pressure is rounded to a whole number, for example 1013.6 becomes "1014" followed by
            // the mbar unit string.
            views.pressureText.setText(String.valueOf(Math.round(currently.getPressure()))
                    + " " + context.getString(R.string.unit_mbar));

            // Dew point, like every temperature here, is treated as Fahrenheit in the data and is
            // converted only when Celsius is selected.
            views.dewPointText.setText(String.valueOf(Math.round(isFahrenheit ? currently.getDewPoint() : WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            views.summaryDetails.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            views.windDetails.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            views.uvIndexText.setText(WeatherUtils.getUvIndexText(context, currently.getUvIndex()));
            // The moon phase is stored as a string and must parse as a double, or the exception
            // leaves this method before the fields below are set.
            views.moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
            views.moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
            // Builds "(label) N%", where N is the precipitation probability times 100, truncated.
            // For example "0.357" gives 35. A null or unparseable probability gives 0.
            StringBuilder rainChanceBuilder = new StringBuilder();
            rainChanceBuilder.append("(").append(WeatherUtils.getPrecipTypeLabel(context,
                    currently.getPrecipType())).append(")");
            try {
                rainChanceBuilder.append(" ").append((int)(100 * Float.parseFloat(
                        currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())));
            } catch (NumberFormatException ignored) {
                rainChanceBuilder.append(" ").append("0");
            }
            rainChanceBuilder.append("%");
            // trim only drops outer whitespace; the parentheses stay even when the label is empty.
            views.chanceOfRainText.setText(rainChanceBuilder.toString().trim());
            if (!is12hrs) {
                // Sunrise and sunset come in epoch seconds, so they are multiplied by 1000L in
                // long arithmetic before the location offset is applied.
                views.sunriseText.setText(DateHelper.formatDateWithOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "HH:mm"));
                views.sunsetText.setText(DateHelper.formatDateWithOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "HH:mm"));
            } else {
                views.sunriseText.setText(DateHelper.formatDateWithOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "hh:mm a"));
                views.sunsetText.setText(DateHelper.formatDateWithOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "hh:mm a"));
            }

            // Shows up to six decimal places with no trailing zeros, for example 0.25 becomes
            // "0.25" and 0 becomes "0".
            DecimalFormat df = new DecimalFormat("#0.######");
            views.windSpeedDetails.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));
            // The unit preference defaults to millimetres. Any stored value other than the mm name
            // falls through to inches, and the intensity is converted only for millimetres.
            String weatherUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
            if (weatherUnit.equals(Precipitation.mm.toString())) {
                views.precipitationText.setText(df.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                views.precipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // The unit letter is a hard-coded lowercase "f" or "c", not a string resource.
            if (isFahrenheit) {
                views.apparentTemperatureText.setText("" + Math.round(currently.getApparentTemperature()));
                views.temperatureUnitDetails.setText("f");
                views.temperatureDetails.setText("" + Math.round(currently.getTemperature()));
                views.minTempDetails.setText("" + Math.round(currentDay.getTemperatureMin()));
                views.maxTempDetails.setText("" + Math.round(currentDay.getTemperatureMax()));
            } else {
                // Converted with the same Fahrenheit-to-Celsius helper for every temperature. For
                // example 41°F gives 5°C, shown as "05" by the branch below, while 32°F gives 0,
                // which falls outside 1 to 9 and is shown as "0".
                views.apparentTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
                views.temperatureUnitDetails.setText("c");
                // Single-digit positive temperatures get a leading zero
                if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                    views.temperatureDetails.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    views.temperatureDetails.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }
                views.minTempDetails.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentDay.getTemperatureMin())));
                views.maxTempDetails.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentDay.getTemperatureMax())));
            }

            // The hourly adapter gets the offset and both display settings at creation, so a later
            // settings change appears only after the page is bound again.
            HourlyWeatherAdapter hourlyAdapter = new HourlyWeatherAdapter(context, listHour, timeOffsetMillis, isFahrenheit, is12hrs, null, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.hourList.setLayoutManager(linearLayoutManager);
            views.hourList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            // The daily list receives the timezone string rather than the millisecond offset used
            // by the hourly list.
            DayAdapter dayAdapter = new DayAdapter(context, listDay, timeZone, isFahrenheit, null, null);
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            views.dayList.setLayoutManager(dayLayoutManager);
            views.dayList.setNestedScrollingEnabled(false);
            // On API 23 and above the day list gets a 600-pixel minimum height, because nested
            // scrolling is turned off for it.
            if (Build.VERSION.SDK_INT >= 23) {
                views.dayList.setMinimumHeight(600);
            }
            views.dayList.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

            // Reports each touch on the hour strip to the swipe listener, so the page swipe can
            // take the horizontal scroll into account.
            views.hourList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (unlockCallback != null) {
                        unlockCallback.onHourListTouched();
                    }
                    // The event is passed on to the list's own handling, and its result is
                    // returned, so the strip still scrolls.
                    return views.hourList.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * The whole binding is inside a try that swallows every exception, so a failure leaves the
     * page only partly bound and nothing is reported.
     */
    private void bindUnlockPage(View itemView, LockScreenViews views) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12hrs = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            views.nativeAdLeftLayout = itemView.findViewById(R.id.ll_native_lock_left);
            views.summaryText = itemView.findViewById(R.id.tv_summary_lock);
            views.temperatureUnitText = itemView.findViewById(R.id.tv_type_temperate_lock);
            views.hourTimeText = itemView.findViewById(R.id.tv_time_hour_lock);
            views.amPmTimeText = itemView.findViewById(R.id.tv_type_time_lock_home);
            views.dayTimeText = itemView.findViewById(R.id.tv_time_day_lock);
            views.temperatureText = itemView.findViewById(R.id.tv_temperature_lock);
            views.maxTemperatureText = itemView.findViewById(R.id.tv_temperature_max_lock);
            views.minTemperatureText = itemView.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedText = itemView.findViewById(R.id.tv_wind_speed);
            views.thumbnailIcon = itemView.findViewById(R.id.iv_thumbnail_weather);
            views.hourWeatherList = itemView.findViewById(R.id.rv_hour_weather);
            views.settingButton = itemView.findViewById(R.id.iv_setting_lock);
            views.cameraButton = itemView.findViewById(R.id.iv_camera_lock);
            views.addressText = itemView.findViewById(R.id.tv_address_lock);
            // The unlock bar and buttons are found and wired before the weather check, so
            // unlocking and the settings dialog work even when no weather is present.
            views.unlockBar = itemView.findViewById(R.id.iv_unlock);
            AdsHelper.showAdView(views.nativeAdLeftLayout, AppConstants.unlockPageAdView);
            // Sets the fields that updateClock writes to. They must be set before the updateClock
            // call further down, or that call returns without doing anything.
            hourText = views.hourTimeText;
            amPmText = views.amPmTimeText;
            // The bar is reset on each bind so a refreshed page does not keep a half-finished
            // slide.
            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockCallback != null) {
                        unlockCallback.unlock();
                    }
                }
            });
            // Returns false so the bar still handles the drag itself after the touch is reported.
            views.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    unlockCallback.onUnlockBarTouched();
                    return false;
                }
            });
            // The click is reported to the listener first, then the dialog is shown with the
            // settings tied to this binding's holder.
            views.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onViewClicked(view, true);
                    showSettingsDialog(views, view);
                }
            });

            views.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onViewClicked(view, true);
                }
            });

            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay day = weather.getDaily().getData().get(0);
                int weatherIcon = WeatherUtils.getWeatherIconRes(currently.getIcon());
                if (currently.getSummary().contains("Humid")) {
                    weatherIcon = R.drawable.humidity;
                }
                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(locationName);
                // The date comes from the device clock, not from the location's offset.
                views.dayTimeText.setText(WeatherUtils.formatDay(context, System.currentTimeMillis()));
                views.summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                views.thumbnailIcon.setImageResource(weatherIcon);


                // Writes the current time once now, instead of waiting up to a minute for the
                // first tick.
                updateClock();
                views.windSpeedText.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));
                if (isFahrenheit) {
                    views.temperatureText.setText("" + Math.round(currently.getTemperature()));
                    views.minTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
                    views.maxTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                    views.temperatureUnitText.setText("f");
                } else {
                    views.temperatureUnitText.setText("c");
                    // Applies the same 1 to 9 leading-zero rule as the details page, for example
                    // 45°F, about 7°C, shown as "07".
                    if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                        views.temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        views.temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    }
                    views.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
                    views.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
                }

                // A separate hourly adapter from the details page's, built from the same hourly
                // data and settings.
                ArrayList<DataHour> listHour = weather.getHourly().getData();
                HourlyWeatherAdapter hourAdapter = new HourlyWeatherAdapter(context, listHour, timeOffsetMillis, isFahrenheit, is12hrs, null, this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.hourWeatherList.setLayoutManager(linearLayoutManager);
                views.hourWeatherList.setItemAnimator(new DefaultItemAnimator());
                views.hourWeatherList.setAdapter(hourAdapter);
                hourAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lazily builds the dialog once per holder, then on each call reloads the toggles from the
     * stored preferences and attaches new listeners before showing it.
     */
    private void showSettingsDialog(LockScreenViews views, View view) {
        if (views.settingsDialog == null) {
            views.settingsDialog = new Dialog(context);
            // The transparent window background lets the layout's own shape show; the window
            // feature is requested before setContentView, as Dialog requires.
            views.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(
                    R.layout.dialog_rename, null);
            // Setting the system-alert window type lets the dialog open from a Service context
            // without an Activity, above the lock screen.
            views.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Shown above the lock screen
            views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            views.settingsDialog.setContentView(contentView);
            views.settingsDialog.setCancelable(true);
            // Resizes the content to 90 of the width measure; the -1 is passed through to the
            // helper unchanged.
            WeatherUtils.resizeDialogView(context, contentView, 90, -1);
        }

        ToggleButton btLockScreen = views.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton btDailyNotifi = views.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDoneLock = views.settingsDialog.findViewById(R.id.tvDoneLock);

        // The daily-notification flag is stored as the string "true" or "false", while the
        // lock-screen flag is stored as a real boolean.
        String dailyNotification = PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context);
        btDailyNotifi.setChecked(Boolean.parseBoolean(dailyNotification));
        btLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // When system notifications are off, the daily toggle cannot be clicked, so it keeps its
        // stored state.
        boolean isEnabled = notificationChecker.areNotificationsEnabled();
        if (isEnabled) {
            btDailyNotifi.setClickable(true);
        } else {
            btDailyNotifi.setClickable(false);
        }
        // Shows a toast if the toggle changes while notifications are off; the change itself is
        // saved only when Done is pressed.
        btDailyNotifi.setOnCheckedChangeListener((buttonView, isChecked) -> {
            boolean enabled = notificationChecker.areNotificationsEnabled();
            if (!enabled) {
                Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        // The changes are applied only here. Closing the dialog any other way leaves the stored
        // settings as they were.
        tvDoneLock.setOnClickListener(v -> {

            actionListener.onViewClicked(v, false);
            views.settingsDialog.dismiss();
            // The unlock broadcast is sent before the settings are saved, so receivers of it may
            // still read the old preference values.
            sendUnlockBroadcast();

            // Alarms and the saved daily flag change only while notifications are enabled.
            // Otherwise the toast is shown and the stored flag is left as it was.
            if (notificationChecker.areNotificationsEnabled()) {
                if (btDailyNotifi.isChecked()) {
                    AlarmScheduler.scheduleForecastAlarms(context);
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                } else {
                    AlarmScheduler.cancelForecastAlarms(context);
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                }
            } else {
                Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }

            // Only turning the lock screen off is handled. The flag is saved as false, the lock
            // service is stopped and the screen unlocks; a checked toggle writes nothing.
            if (!btLockScreen.isChecked()) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                stopLockService();
                unlockCallback.unlock();
            }
        });
        views.settingsDialog.show();
    }

    /**
     * Stops ServiceLockScreen by explicit class, using the Service context passed to the
     * constructor.
     */
    private void stopLockService() {
        Intent myIntent = new Intent(context, ServiceLockScreen.class);
        context.stopService(myIntent);
    }

    /**
     * Sends an implicit broadcast with no extras. Any component registered for this action string
     * receives it.
     */
    private void sendUnlockBroadcast() {
        Intent myIntent = new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.pro.weather.unlock");
        context.sendBroadcast(myIntent);
    }

    /**
     * Removes the page from the pager. The pages array keeps its reference, so refreshPages can
     * still bind a page that has been removed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as the key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    /**
     * Called on each minute tick and at the end of each unlock-page bind. The clock uses device
     * time, not the location offset.
     */
    public void updateClock() {
        if (hourText == null || amPmText == null) {
            return;
        }
        try {
            // The 12-hour setting is read again on every call, so a settings change appears at the
            // next minute tick without a rebind.
            boolean is12hrs = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            if (!is12hrs) {
                // In 24-hour mode the AM/PM view is cleared so no stale marker stays after
                // switching.
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                hourText.setText(time);
                amPmText.setText("");

            } else {
                // 12-hour time and the marker go to separate views. For 21:05 that is "09:05" and
                // the locale's PM marker.
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                String amPm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                hourText.setText(time);
                amPmText.setText(amPm);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Newer weather for the place; refreshPages shows it.
     */
    public void setWeather(WeatherEntity weather, String locationName) {
        // Only stores the new values; nothing is redrawn until refreshPages runs.
        this.weather = weather;
        this.locationName = locationName;
    }

    /**
     * Binds the pages already built again from the weather and place name this adapter holds.
     * Pages not built yet are bound when instantiateItem runs.
     */
    public void refreshPages() {
        // Each page gets a fresh holder, so new listeners and a new lazily created settings dialog
        // replace those from the earlier binding.
        if (pages[0] != null) {
            bindUnlockPage(pages[0], new LockScreenViews());
        }
        if (pages[1] != null) {
            bindDetailsPage(pages[1], new LockScreenViews());
        }
    }

    /**
     * Declares no methods; the constructor stores the instance it is given.
     */
    public interface LockScreenListener {
    }

    /**
     * Holds the views found in one binding of one page: the first group belongs to page 0, the
     * details group to page 1, and the settings dialog is created on first use.
     */
    private class LockScreenViews {
        TextView summaryText;
        TextView temperatureUnitText;
        TextView hourTimeText;
        TextView amPmTimeText;
        TextView dayTimeText;
        TextView temperatureText;
        TextView maxTemperatureText;
        TextView minTemperatureText;
        TextView windSpeedText;
        TextView addressText;

        ImageView thumbnailIcon;
        UnlockBar unlockBar;
        ImageView settingButton;
        ImageView cameraButton;
        RecyclerView hourWeatherList;
        LinearLayout nativeAdLeftLayout;
        ImageView rateButton;
        ImageView shareButton;
        LinearLayout adsBannerLayout;
        LinearLayout nativeAdTopLayout;
        LinearLayout nativeAdBottomLayout;
        /**
         * Created by showSettingsDialog on the first settings click and reused for later clicks
         * within the same binding.
         */
        private Dialog settingsDialog;

        TextView temperatureDetails;
        TextView temperatureUnitDetails;
        TextView maxTempDetails;
        TextView minTempDetails;
        RecyclerView dayList;
        RecyclerView hourList;
        ImageView precipTypeIcon;
        TextView summaryDetails;
        TextView windDetails;
        TextView windSpeedDetails;
        ImageView weatherIcon;
        TextView nameText;
        TextView humidityText;
        TextView precipitationText;
        TextView apparentTemperatureText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        TextView chanceOfRainText;
        TextView moonPhaseText;
        TextView uvIndexText;
        ImageView moonPhaseIcon;
    }
}
