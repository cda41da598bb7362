/*
 * Renders a one-row transparent weather widget that shows the address, date, local clock, current
 * conditions and today's high and low, with a refresh control. updateAppWidget resolves the
 * widget's address and reads cached weather for it. It then fills in real values or "--"
 * placeholders, and starts a background refresh when data is missing or at least 30 minutes old
 * and a network is connected. refreshWidgetData only toggles the static and animated refresh icons
 * through a partial update. When no address resolves, createFallbackViews supplies a
 * location-not-found view whose tap opens settings for this widget id.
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

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Layout checks run in priority order: expanded height wins over minimum height, which wins
     * over the large-widget check, and if none match the default layout stays. refreshWidgetData
     * also calls this, so its partial update targets the same layout as the full update.
     */
    public int getLayoutId(Context context) {
        // Decide which layout to use
        int layoutId = R.layout.view_widget_transparent_4x1;
        if (meetsExpandedHeight(context)) {
            layoutId = R.layout.view_widget_transparent_4x1_note8;
        } else if (meetsMinHeight(context)) {
            layoutId = R.layout.view_widget_transparent_4x1_s8;
        } else if (isLargeWidget(context)) {
            layoutId = R.layout.view_widget_transparent_4x1_hl;
        }
        return layoutId;
    }

    @Override
    public void refreshWidgetData(Context context, int appWidgetId) {
        // partiallyUpdateAppWidget merges this into the hosted view. It only sets the refresh
        // icon state.
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Exactly one of the static and animated refresh icons is visible, driven by
        // WidgetHelper's refreshing state for this id.
        if (WidgetHelper.isRefreshing(appWidgetId)) {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The resolver is created lazily and then kept on the provider for later updates.
        if (widgetNavigator == null) {
            widgetNavigator = new AddressResolver();
        }
        int addressIndex = WidgetHelper.getAddressIndex(context, appWidgetId);
        Address address = widgetNavigator.resolveAddress(context, addressIndex, appWidgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Get current date
        String currentDate = formatDateLabel(context, TimeZone.getDefault().getID());
        // This first date label goes to tv_widget_date. In the null-address branch the whole view
        // object is replaced, so this label is discarded there.
        remoteViews.setTextViewText(R.id.tv_widget_date, currentDate);

        if (address == null) {
            // Fallback views use the 4x2 layout rather than the layout chosen by getLayoutId.
            remoteViews = createFallbackViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        } else {
            String mAddressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = widgetNavigator.getWeatherEntity(context, address);

            // Set when this call itself starts a fetch, so the refresh animation shows even before
            // WidgetHelper reports a refresh.
            boolean isUpdating = false;
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            if (weatherEntity != null) {
                int offset = 0;
                try {
                    // Starts from the payload offset in hours converted to ms, then replaces it
                    // with the live zone offset including DST. A parse failure leaves offset 0 and
                    // the zone lookup still runs.
                    try {
                        offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    } catch (Exception ex) {
                        DebugLog.loge(ex);
                    }

                    //time zone
                    if (address.isCurrentAddress) {
                        // For the device's own location, the device zone decides: its raw offset,
                        // plus DST savings while daylight time is in effect. For example, a raw
                        // 3,600,000 plus 3,600,000 gives 7,200,000 ms.
                        int localOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            localOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (offset != localOffset) {
                            offset = localOffset;
                        }
                    } else {
                        // Other locations look up the payload's zone id the same way. An id that
                        // TimeZone cannot parse resolves to GMT, which gives an offset of 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int remoteOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            remoteOffset += timeZone.getDSTSavings();
                        }
                        if (offset != remoteOffset) {
                            offset = remoteOffset;
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in the zone lookup is only logged, and offset keeps whatever
                    // value it had reached.
                    DebugLog.loge(ex);
                }

                // The day label follows the device's default zone rather than the computed offset,
                // while the clock below uses offset.
                currentDate = formatDateLabel(context, TimeZone.getDefault().getID());
                remoteViews.setTextViewText(R.id.tv_widget_day, currentDate);
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

                // Payload temperatures are Fahrenheit. Each is rounded, converted for "C", then
                // rounded again, while "F" only rounds. Today's high and low come from the first
                // daily entry.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));

                }

                // Set time format
                if (clockFormat.equals("12h")) {
                    // 12h mode shows hh:mm with a separate AM/PM field, and 24h mode blanks that
                    // field.
                    remoteViews.setTextViewText(R.id.tv_time, DateHelper.formatCurrentDate(offset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateHelper.formatCurrentDate(offset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, DateHelper.formatCurrentDate(offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
                // Update data
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    // A refresh starts only when the cached data is at least 1,800,000 ms (30
                    // minutes) old and a network is connected.
                    startRefreshService(context, address);
                }
            } else {
                //如果正在请求天气数据那么显示动画
                if (!WidgetHelper.failedAddressIds.contains(mAddressId) && UtilsLib.isNetworkConnect(context)) {
                    // With no data, a fetch starts unless this address already failed or no
                    // network is connected. Only this case sets isUpdating.
                    startRefreshService(context, address);
                    isUpdating = true;
                }
                // Initial
                remoteViews.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));
                // These are placeholders. The time below comes from the device clock, since no
                // location offset is known.
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (clockFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // The static icon sends the refresh action for this widget, while the animated icon
            // gets a separate "fake" action with request code 11.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, buildActionIntent(context, appWidgetId, "com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_REFRESH"));
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildActionIntent(context, 11, "fake"));

            // Visibility first mirrors the shared refreshing state, then isUpdating can force the
            // animation on.
            if (WidgetHelper.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (isUpdating) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            //Click widget to open setting
            Intent settingIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action makes each widget's settings PendingIntent
            // distinct even with request code 0, because the action takes part in intent matching.
            // FLAG_UPDATE_CURRENT then updates the extras.
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

            // This full update replaces the hosted view entirely, unlike the partial update in
            // refreshWidgetData.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    public RemoteViews createFallbackViews(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_transparent_4x2);

        // Shows the location-not-found label with placeholders and the time from the device clock.
        rv.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        // Get current date
        String currentDate = UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd");
        // The date uses the device's default zone in "EEEE, MMMM dd" form: weekday, month name and
        // two-digit day.
        rv.setTextViewText(R.id.tv_widget_day, currentDate);
        rv.setTextViewText(R.id.tv_summary, "--");
        rv.setTextViewText(R.id.tv_temp, "--");
        rv.setTextViewText(R.id.tv_temp_max, "--");
        rv.setTextViewText(R.id.tv_temp_min, "--");
        rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (clockFormat.equals("12h")) {
            rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            rv.setTextViewText(R.id.tv_time_type, "");
        }
        //Click widget to open setting
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        // Unlike the normal view, the fallback passes the widget id as an extra instead of a
        // location name, and it leaves out FLAG_ACTIVITY_CLEAR_TASK.
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return rv;
    }


}
