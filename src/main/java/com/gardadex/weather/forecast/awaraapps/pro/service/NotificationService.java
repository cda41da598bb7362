/*
 * Keeps an ongoing status-bar notification (id 1122) showing the current temperature and summary
 * for the first saved address. Each intent runs refreshWeather, which loads the cached weather for
 * that address and shows it at once. If the cache is 15 minutes old or more and a network is
 * available, it starts a fetch and spins until a listener callback clears isWaitingForWeather.
 * onSuccess parses the answer, redraws the notification and saves the data with a new timestamp.
 * The fields address, formattedAddress and weatherEntity carry state from refreshWeather into
 * showNotification and onSuccess.
 */
package com.gardadex.weather.forecast.awaraapps.pro.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherFetcher;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherListener;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.Currently;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class NotificationService extends IntentService implements Response.ErrorListener, WeatherListener {
    /**
     * Replaced on every refreshWeather run; onSuccess reads it to name the address and to pick the
     * id the fetched data is saved under.
     */
    private Address address = new Address();
    /**
     * Written by the listener callbacks and read by the loop in refreshWeather; volatile makes a
     * write from another thread visible to that loop.
     */
    private volatile boolean isWaitingForWeather = false;
    private String formattedAddress;
    private WeatherEntity weatherEntity;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's contents are ignored; every intent triggers the same full refresh.
        refreshWeather();
    }

    public void refreshWeather() {
        // Reset first, so that with an empty or null address list the notification is cancelled
        // rather than drawn for an address from an earlier run.
        address = null;
        List<Address> lstAddress = ApplicationModules.getAddressList(NotificationService.this);
        if (lstAddress != null && !lstAddress.isEmpty()) {
            address = lstAddress.get(0);
        }

        if (address == null) {
            android.support.v4.app.NotificationManagerCompat notificationManagerCompat = android.support.v4.app.NotificationManagerCompat.from(NotificationService.this);
            // Same id that showNotification posts under, so this removes that notification.
            notificationManagerCompat.cancel(1122);
        } else if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {

            formattedAddress = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();

            // Cached weather is looked up by the address id, the same key onSuccess saves under.
            weatherEntity = ApplicationModules.getInstance().getWeatherData(NotificationService.this, ApplicationModules.getAddressId(address));
            if (weatherEntity != null) {
                // Cached data is shown even when stale, so the notification has something to show
                // while a fetch runs or when none is possible.
                showNotification();
                // stored data younger than 15 minutes is used as is
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }

            // Without a network the flag stays false, the loop below ends at once and the cached
            // notification stays.
            if (WeatherUtils.isNetworkAvailable(NotificationService.this)) {
                // Set before the fetch starts, so a callback that clears it cannot be overwritten
                // by this assignment afterwards.
                isWaitingForWeather = true;
                new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, this).getWeatherData(lat, lon, -1L);
            }

            // keeps the service alive until a listener callback arrives
            while (this.isWaitingForWeather) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {

        // When the ongoing-notification preference is off, any existing notification is cancelled
        // and the weather data is not used.
        if (!PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", NotificationService.this)) {
            android.support.v4.app.NotificationManagerCompat notificationManagerCompat = android.support.v4.app.NotificationManagerCompat.from(NotificationService.this);
            notificationManagerCompat.cancel(1122);
        } else if (weatherEntity != null) {
            int iconLevel = 0;
            int temp = 0;
            String summaryText = "";
            Currently currently = weatherEntity.getCurrently();
            // The unit is stored as a string; a missing or unrecognised value parses to false,
            // which selects Celsius.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", NotificationService.this));
            if (isFahrenheit) {
                // The stored temperature is in Fahrenheit and is rounded, e.g. 71.6 becomes 72.
                temp = (int) Math.round(currently.getTemperature());
                summaryText = temp + "\u00b0F" + " ("
                        + WeatherUtils.translateSummary(currently.getSummary(), NotificationService.this) + ")";
                // negative temperatures are mapped to icon levels above the positive range
                if (-130 <= temp && temp <= -1) {
                    // Example: -5°F gives icon level 145 and -130°F gives 270, while 72°F keeps
                    // level 72.
                    iconLevel = 140 - temp;
                } else {
                    iconLevel = temp;
                }
            } else {
                // The Fahrenheit value is converted before rounding, e.g. 71.6°F is about 22.0°C,
                // which gives 22.
                temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                summaryText = temp + "\u00b0C" + " ("
                        + WeatherUtils.translateSummary(currently.getSummary(), NotificationService.this) + ")";
                // negative temperatures are mapped to icon levels above the positive range
                if (-60 <= temp && temp <= -1) {
                    // Example: -5°C gives icon level 65 and -60°C gives 120, while 22°C keeps
                    // level 22.
                    iconLevel = 60 - temp;
                } else {
                    iconLevel = temp;
                }
            }

            RemoteViews contentView = new RemoteViews(getPackageName(),
                    R.layout.custom_layout_notification);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            Notification.Builder builder;
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            builder = new Notification.Builder(this);

            if (isFahrenheit) {
                // The icon level picks a frame of the level-list drawable, so the status-bar icon
                // shows the number itself.
                builder.setSmallIcon(R.drawable.temp_image_f, iconLevel);
            } else {
                builder.setSmallIcon(R.drawable.temp_image_c, iconLevel);
            }

            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setContent(contentView);
            // Marked ongoing here and FLAG_NO_CLEAR is added after build, so clearing all
            // notifications does not remove it.
            builder.setOngoing(true);

            String timeSystem = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            // The 12-hour preference swaps the pattern, e.g. "02:30 PM" instead of "14:30".
            if (isTwelveHourFormat()) {
                timeSystem = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            }
            // One icon resource feeds both the large and the small image view.
            int iconId = WeatherUtils.getWeatherIconRes(currently.getSummary(), currently.getIcon(), false);

            contentView.setTextViewText(R.id.tv_temperature_second,
                    summaryText);
            contentView.setTextViewText(R.id.tv_address_second, formattedAddress);
            contentView.setImageViewResource(R.id.iv_large_weather, iconId);
            contentView.setImageViewResource(R.id.iv_small_weather, iconId);
            contentView.setTextViewText(R.id.tv_time_system, timeSystem);

            notification = builder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // Posting under the fixed id replaces the previous notification instead of adding
            // another.
            notificationManager.notify(1122, notification);
        }
    }

    public boolean isTwelveHourFormat() {
        // Stored as a string; anything other than "true" means 24-hour format.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(RequestType type, String json, String addressId) {
        // Only this request type updates the notification; any other type just releases the wait
        // below.
        if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            weatherEntity = WeatherUtils.parseWeatherEntity(json);
            // Called before the null check; with a null entity and the preference on,
            // showNotification does nothing and the previous notification stays.
            showNotification();

            if (weatherEntity != null) {
                // This timestamp is what the 15-minute check in refreshWeather compares against on
                // the next run.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(NotificationService.this,
                            ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }

        // Cleared for every request type so the loop in refreshWeather always ends once an answer
        // arrives.
        isWaitingForWeather = false;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A failed request also ends the wait; the notification keeps whatever it showed from the
        // cache.
        isWaitingForWeather = false;
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMessage) {
        isWaitingForWeather = false;
    }
}
