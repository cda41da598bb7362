/*
 * Shows a weather notification once per date and hour. It fires only when the service runs within
 * the first five minutes of the HOUR_OF_DAY given in the intent. fetchWeather picks the address:
 * the stored current-location object, or else the first saved address. It shows a notification
 * from cached data at once and requests fresh data when the cache is stale and the network is up.
 * onSuccess parses the reply, shows the notification again under the same id and saves the data
 * under the address id. weatherEntity, address and addressTitle carry state from fetchWeather to
 * showWeatherNotification and the callbacks.
 */
package com.gardadex.weather.forecast.awaraapps.pro.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.Currently;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherFetcher;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherListener;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

/**
 * Shows the daily weather notification at the scheduled hour.
 */
public class AlarmService extends IntentService implements Response.ErrorListener, WeatherListener {

    private WeatherEntity weatherEntity;
    private Address address = new Address();
    private String addressTitle;

    public AlarmService() {
        super("com.gardadex.weather.forecast.awaraapps.pro.live.pro.service.AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.loge("AlarmService - onHandleIntent");
        // Without the HOUR_OF_DAY extra the intent is ignored.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int minutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + minutes);
            String currentDate = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
            // The key joins the date and the requested hour, such as "dd/MM/yyyy 7" for hour 7, so
            // each hour slot fires at most once a day.
            String keyFlag = currentDate + " " + hour;
            DebugLog.loge("CurrentDate: " + currentDate);
            DebugLog.loge("flag: " + keyFlag);
            DebugLog.loge("old flag: " + SharedPreference.getString(this, "com.gardadex.weather.forecast.awaraapps.pro.live.pro.DAILY_NOTIFICATION_FLAG", ""));
            // Example: hour 7 with the service run at 07:03 passes and fetches. A second run at
            // 07:04 finds the same flag and stops. A run at 07:06 fails on minutes. The flag is
            // written before fetching, so a failed fetch is not retried in that slot.
            if (hour == currentHour && minutes <= 5 && !SharedPreference.getString(this, "com.gardadex.weather.forecast.awaraapps.pro.live.pro.DAILY_NOTIFICATION_FLAG", "").equals(keyFlag)) {
                SharedPreference.setString(this, "com.gardadex.weather.forecast.awaraapps.pro.live.pro.DAILY_NOTIFICATION_FLAG", keyFlag);
                fetchWeather();
            }
        }
    }

    private void showWeatherNotification() {
        Intent openAppIntent = new Intent(this, MainActivity.class);
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With no weather data nothing is shown.
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            String contentText;
            int iconRes = WeatherUtils.getWeatherIconRes(currently.getSummary(), currently.getIcon(), true);
            contentText = String.format("%s\u00b0C (%s)", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())), WeatherUtils.translateSummary(currently.getSummary(), this));

            // Boolean.parseBoolean is true only for the text "true" in any case; a null or other
            // value keeps the Celsius text.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                contentText = String.format("%s\u00b0F (%s)", Math.round(currently.getTemperature()), WeatherUtils.translateSummary(currently.getSummary(), this));
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            if (Build.VERSION.SDK_INT < 16) {
                notification = new Notification.Builder(this)
                        .setContentIntent(PendingIntent.getActivity(this, 0, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentTitle(addressTitle)
                        .setContentText(contentText)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(iconRes)
                        .build();
            } else
                notification = new Notification.Builder(this)
                        .setContentIntent(PendingIntent.getActivity(this, 0, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentTitle(addressTitle)
                        .setContentText(contentText)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(iconRes)
                        .build();

            // This is an assignment, so any flags the builder set are replaced by auto-cancel
            // alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed id makes each notify replace the earlier notification, and fetchWeather
            // cancels the same id.
            notificationManager.notify(1100, notification);
        }
    }

    private void fetchWeather() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new TypeToken<Address>() {
        }.getType();

        // Reset so an address from an earlier run is never reused.
        address = null;

        if (isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            address = Preference.getAddressList(this).get(0);
        }

        // With no usable address the previous daily notification is removed.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }


        // An address without geometry or location stops here, leaving no new notification.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            addressTitle = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();

            String addressId = ApplicationModules.getAddressId(address);

            weatherEntity = ApplicationModules.getInstance().getWeatherData(this, addressId);
            // Shows cached data right away; if nothing is cached this call shows nothing.
            showWeatherNotification();

            // Cached data newer than 15 minutes is used without a new request
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else if (WeatherUtils.isNetworkAvailable(this)) {
                WeatherFetcher weatherFetcher = new WeatherFetcher(RequestType.NOTIFI_WEATHER, this);
                weatherFetcher.getWeatherData(lat, lon, 0L);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String weatherData, String tag) {
        // Only NOTIFI_WEATHER responses are handled. The notification is built from the parsed
        // data, which is then stored under the address.
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            // If parsing yields null, nothing is shown or saved.
            weatherEntity = WeatherUtils.parseWeatherEntity(weatherData);
            showWeatherNotification();
            if (weatherEntity != null) {
                // Stamping the time lets the next run within the cache window reuse this data.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this,
                            ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int error, String errorMessage) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
