/*
 * Builds and pushes the RemoteViews for the 5x4 transparent weather widget. updateAppWidget
 * resolves the widget's address and reads cached weather for it. It then fills the current
 * conditions, clock, date label and rain text, binds the hourly and daily lists, and wires the
 * refresh, hourly-next, daily-next and settings clicks before one full update. If no address
 * resolves, the whole view is replaced by buildErrorViews. If an address has no weather,
 * placeholders are shown and a refresh may start. refreshWidgetData is a lighter path that only
 * swaps the refresh icon and its animation.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.SettingActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.DateHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.AddressResolver;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.WidgetHelper;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {
  @Override public Class getReceiverClass() {
    return WidgetTransparentProvider_5x4.class;
  }

  /**
   * This widget reports four rows.
   */
  @Override public int getRowCount() {
    return 4;
  }

  /**
   * The size checks run in order and the first match wins. If none match, the base 5x4 layout is
   * used.
   */
  public int selectLayout(Context context) {
    int layout = R.layout.view_widget_transparent_5x4;
    if (meetsExpandedHeight(context)) {
      layout = R.layout.view_widget_transparent_5x4_note8;
    } else if (meetsMinHeight(context)) {
      layout = R.layout.view_widget_transparent_5x4_s8;
    } else if (isLargeWidget(context)) {
      layout = R.layout.view_widget_transparent_5x4_hl;
    }
    return layout;
  }

  /**
   * Exactly one of the static refresh icon and its animation is visible. This builds a fresh
   * RemoteViews with only those two visibilities set and pushes it as a partial update.
   */
  @Override public void refreshWidgetData(Context context, int widgetId) {
    RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));
    if (WidgetHelper.isRefreshing(widgetId)) {
      views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
      views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
    } else {
      views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
      views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
    }
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    // A partial update applies only these two visibility changes. Text, adapters and click intents
    // from the last full update stay in place.
    appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
  }

  @Override
  public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
      int appWidgetId) {

    // Created on first use and then reused by later updates.
    if (widgetNavigator == null) {
      widgetNavigator = new AddressResolver();
    }

    final int addressIndex = WidgetHelper.getAddressIndex(context, appWidgetId);

    Address address =
        widgetNavigator.resolveAddress(context, addressIndex, appWidgetId);

    RemoteViews
        views = new RemoteViews(context.getPackageName(), selectLayout(context));

    if (null == address) {
      // The error view uses a separate layout, and the views built from selectLayout above are
      // discarded.
      views = buildErrorViews(context, appWidgetId);
    } else {
      final String addressId = ApplicationModules.getAddressId(address);

      WeatherEntity weatherEntity = widgetNavigator.getWeatherEntity(context, address);

      views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

      //updateDayLabel
      views.setTextViewText(R.id.tv_widget_day,
          formatDateLabel(context, TimeZone.getDefault().getID()));

      // Becomes true only in the no-weather branch, and only when a refresh was actually started
      // there.
      boolean isResolving = false;
      if (null != weatherEntity) {
        int offset = 0;
        try {
          // The weather offset is in hours and may be fractional. For example, "5.5" gives 5.5 *
          // 3,600,000 = 19,800,000 ms. If parsing throws, offset stays 0 and the zone lookup
          // below still runs.
          try {
            offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
          } catch (Exception ex) {
            DebugLog.loge(ex);
          }
          // For the current address, the device zone's present offset is used: the raw offset plus
          // DST savings while DST is in effect. For example, a zone with a raw offset of 3,600,000
          // ms that is in DST gives 3,600,000 + 3,600,000 = 7,200,000. Once this block completes,
          // offset holds the zone value rather than the parsed one.
          if (address.isCurrentAddress) {

            int localOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
              localOffset += TimeZone.getDefault().getDSTSavings();
            }
            if (offset != localOffset) {
              offset = localOffset;
            }
          } else {
            // Other addresses use the weather's zone id in the same way: raw offset plus DST
            // savings when that zone is in DST.
            TimeZone timeZoneAPI = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int localOffset = timeZoneAPI.getRawOffset();

            if (timeZoneAPI.inDaylightTime(Calendar.getInstance().getTime())) {
              localOffset += timeZoneAPI.getDSTSavings();
            }
            if (offset != localOffset) {
              offset = localOffset;
            }
          }
        } catch (Exception ex) {
          DebugLog.loge(ex);
        }

        // Replaces the device-zone label set above with one formatted in the weather's zone.
        views.setTextViewText(R.id.tv_widget_day,
            formatDateLabel(context, weatherEntity.getTimezone()));

        // The current-conditions fields below read weatherEntity.getCurrently(). Humidity is a
        // fraction scaled to a percent, so 0.63 becomes "63%".
        views.setTextViewText(R.id.tv_summary,
            WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
        //updateHumidity
        views.setTextViewText(R.id.tv_humidity, String.valueOf(
            Math.round(weatherEntity.getCurrently().getHumidity() * 100)) +"%");
        //updateUvIndex
        views.setTextViewText(R.id.tv_uv_index,
            WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));
        //updateWidgetMainIcon
        views.setImageViewResource(R.id.iv_summary,
            getIconResource(weatherEntity.getCurrently().getSummary(),
                weatherEntity.getCurrently().getIcon()));
        // Reads the first daily entry and parses its moon phase as a double. This requires at
        // least one daily entry, which the temperature fields below also read.
        views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(
            Double.parseDouble(
                weatherEntity.getDaily().getData().get(0).getMoonPhase())));

        // Temperatures are rounded to whole degrees before fahrenheitToCelsius and rounded again
        // after it. The other branch shows the stored value rounded.
        if (temperatureUnit.equals("C")) {
          views.setTextViewText(R.id.tv_temp, String.valueOf(
              Math.round(
                  WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));

          views.setTextViewText(R.id.tv_temp_max, String.valueOf(
              Math.round(WeatherUtils.fahrenheitToCelsius(
                  Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));

          views.setTextViewText(R.id.tv_temp_min, String.valueOf(
              Math.round(WeatherUtils.fahrenheitToCelsius(
                  Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
        } else {
          views.setTextViewText(R.id.tv_temp, String.valueOf(
              Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));

          views.setTextViewText(R.id.tv_temp_max, String.valueOf(
              Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));

          views.setTextViewText(R.id.tv_temp_min, String.valueOf(
              Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
        }

        // In "12h" mode the time uses "hh:mm" and the AM/PM marker goes to tv_time_type. Otherwise
        // "HH:mm" is used and the marker is blank. Both apply the offset computed above.
        if (clockFormat.equals("12h")) {
          views.setTextViewText(R.id.tv_time,
              DateHelper.formatCurrentDate(offset, "hh:mm"));
          views.setTextViewText(R.id.tv_time_type,
              DateHelper.formatCurrentDate(offset, "a"));
        } else {
          views.setTextViewText(R.id.tv_time,
              DateHelper.formatCurrentDate(offset, "HH:mm"));
          views.setTextViewText(R.id.tv_time_type, "");
        }

        //updateRainProbitly
        StringBuilder sb = new StringBuilder();
        // Builds "(label) N%". A probability of "0.35" gives (int) (0.35 * 100) = 35. A null
        // probability counts as "0", and unparseable text is written as " 0".
        sb.append("(").append(
            WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
        try {
          sb.append(" ").append(
              (int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0"
                  : weatherEntity.getCurrently().getPrecipProbability()) * 100));
        } catch (NumberFormatException ex) {
          sb.append(" 0");
        }
        sb.append("%");
        views.setTextViewText(R.id.tv_rain_probability, sb.toString());
        views.setTextViewText(R.id.tv_wind,
            formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
        // data older than 30 minutes is refreshed
        if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
          // A stale refresh starts only when the device is online. Otherwise the cached values
          // stay on screen.
          if (UtilsLib.isNetworkConnect(context)) {
            startRefreshService(context, address);
          }
        }

        // The list adapters are bound only when weather exists. The placeholder and error paths
        // leave the lists unbound.
        bindListAdapters(context, views, appWidgetId);
        WeatherUtils.resetHourlyPage(context, appWidgetId);
        WeatherUtils.resetDailyPage(context, appWidgetId);
      } else {
        // With no cached weather, a refresh starts only if this address has not failed already and
        // the device is online. Only that case turns on the spinner below.
        boolean needSendReload = false;
        if (!WidgetHelper.failedAddressIds.contains(addressId)) {
          if (UtilsLib.isNetworkConnect(context)) {
            startRefreshService(context, address);
            needSendReload = true;
          }
        }

        // The placeholder date and time use the device clock, because there is no weather zone or
        // offset to apply.
        views.setTextViewText(R.id.tv_widget_day,
            UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (clockFormat.equals("12h")) {
          views.setTextViewText(R.id.tv_time,
              UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
          views.setTextViewText(R.id.tv_time_type,
              UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
          views.setTextViewText(R.id.tv_time,
              UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
          views.setTextViewText(R.id.tv_time_type, "");
        }
        isResolving = needSendReload;
      }

      // // actionRefreshIntents
      PendingIntent pendingRefreshIntent =
          buildActionIntent(context, appWidgetId,
              "com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_REFRESH");

      // Each action string is turned into a broadcast pending intent by buildActionIntent for this
      // widget id.
      PendingIntent pendingHourlyIntent =
          buildActionIntent(context, appWidgetId,
              "com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_HOURLY_NEXT");

      PendingIntent pendingDailyIntent =
          buildActionIntent(context, appWidgetId,
              "com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_DAILY_NEXT");

      views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
      // List rows carry only fill-in intents, such as DailyWidgetFactory's address name and id.
      // These merge into the templates set here.
      views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourlyIntent);
      views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyIntent);

      // The animation icon gets its own intent, built with request code 11 and action "fake". It
      // is separate from the refresh action on iv_refresh_widget.
      final PendingIntent fakeClickIntent = buildActionIntent(context, 11, "fake");
      views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeClickIntent);

      if (WidgetHelper.isRefreshing(appWidgetId)) {
        views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      } else {
        views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
      }

      // This check must stay after the isRefreshing block, because a refresh just started here
      // overrides that block and shows the spinner.
      if (isResolving) {
        views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      }

      //clickWidgetItem
      Intent settingIntent = new Intent(context, SettingActivity.class);
      // Using the widget id as the action keeps each widget's settings intent distinct. Without
      // it, every widget would share request code 0, and FLAG_UPDATE_CURRENT would make them all
      // one pending intent carrying the latest extras.
      settingIntent.setAction(String.valueOf(appWidgetId));
      settingIntent.putExtra("KEY_LOCATION_WIDGET",
          address.getFormatted_address());
      settingIntent.setFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      views.setOnClickPendingIntent(R.id.rl_widget,
          PendingIntent.getActivity(context, 0, settingIntent,
              PendingIntent.FLAG_UPDATE_CURRENT));
    }

    // A full update replaces everything previously set on this widget, including the error layout
    // when address is null.
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * Builds the "location not found" view on the 4x2 transparent layout. Every data field is "--",
   * the icon is the cloudy placeholder, and the time comes from the device clock in the current
   * 12h or 24h mode. A tap opens SettingActivity with the widget id as an extra rather than a
   * location name, and without FLAG_ACTIVITY_CLEAR_TASK.
   */
  public RemoteViews buildErrorViews(Context context, int appWidgetId) {

    RemoteViews
        views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);

    views.setTextViewText(R.id.tv_address_name,
        context.getString(R.string.lbl_location_not_found));

    //updateDayLabel
    views.setTextViewText(R.id.tv_widget_day,
        UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
    views.setTextViewText(R.id.tv_summary, "--");
    views.setTextViewText(R.id.tv_temp, "--");
    views.setTextViewText(R.id.tv_temp_max, "--");
    views.setTextViewText(R.id.tv_temp_min, "--");
    views.setTextViewText(R.id.tv_wind, "--");
    views.setTextViewText(R.id.tv_rain_probability, "--");
    views.setTextViewText(R.id.tv_humidity, "--");
    views.setTextViewText(R.id.tv_uv_index, "--");
    views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

    if (clockFormat.equals("12h")) {
      views.setTextViewText(R.id.tv_time,
          UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
      views.setTextViewText(R.id.tv_time_type,
          UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
    } else {
      views.setTextViewText(R.id.tv_time,
          UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
      views.setTextViewText(R.id.tv_time_type, "");
    }

    //clickWidgetItem
    Intent settingIntent = new Intent(context, SettingActivity.class);
    // Same per-widget action as in updateAppWidget, so the error view's intent stays distinct per
    // widget despite request code 0.
    settingIntent.setAction(String.valueOf(appWidgetId));
    settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    views.setOnClickPendingIntent(R.id.rl_widget,
        PendingIntent.getActivity(context, 0, settingIntent,
            PendingIntent.FLAG_UPDATE_CURRENT));


    return views;
  }
}
