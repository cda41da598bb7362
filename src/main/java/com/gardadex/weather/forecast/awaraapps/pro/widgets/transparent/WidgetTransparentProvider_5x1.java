/*
 * Renders a one-row transparent weather widget showing the address, date, summary icon and text,
 * current temperature with today's high and low, and a local clock. Each full update resolves the
 * widget's address and reads its cached weather. The clock is shifted to that location's UTC
 * offset, and temperatures and clock style follow the inherited temperatureUnit and clockFormat
 * fields. A background refresh starts when data is missing or stale, and the refresh icon swaps to
 * its animated copy while one runs. refreshWidgetData changes only that icon, and
 * buildNotFoundViews covers an address that cannot be resolved.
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

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * The first check that holds picks the layout: the expanded-height variant beats the
     * min-height one, which beats the large one. The plain 5x1 layout is used when none holds.
     * Both update paths call this, so they share one layout ID.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x1;
        if (meetsExpandedHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_note8;
        } else if (meetsMinHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_s8;
        } else if (isLargeWidget(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_hl;
        }
        return layoutId;
    }

    @Override
    public void refreshWidgetData(Context context, int widgetId) {
        // Only the refresh-icon visibility is set before these views are pushed as a partial
        // update. No weather data is read.
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Exactly one of the two refresh views is VISIBLE at a time.
        if (WidgetHelper.isRefreshing(widgetId)) {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Only these visibility changes are merged into the views on screen, so the text from the
        // last full update stays.
        awm.partiallyUpdateAppWidget(widgetId, rv);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The resolver is kept in an inherited field and created only the first time it is found
        // null.
        if (widgetNavigator == null) widgetNavigator = new AddressResolver();
        int order = WidgetHelper.getAddressIndex(context, appWidgetId);
        // The per-widget index selects a saved address. A null result switches this update to the
        // not-found views.
        Address address = widgetNavigator.resolveAddress(context, order, appWidgetId);
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            // This replaces the layout chosen above, and none of the click wiring in the branch
            // below is applied.
            rv = buildNotFoundViews(context, appWidgetId);
        } else {
            // addrId is used only by the no-data branch, to skip addresses listed in
            // failedAddressIds.
            String addrId = ApplicationModules.getAddressId(address);
            WeatherEntity entity = widgetNavigator.getWeatherEntity(context, address);
            rv.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This is a device-zone placeholder that is replaced with the weather data's zone when
            // an entity is cached.
            rv.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));
            boolean isUpdating = false;
            int offset = 0;
            if (entity != null) {
                // Falls back to the offset reported by the weather data when the zone lookup fails
                int reportedOffset = 0;
                try {
                    // A null or non-numeric getOffset() leaves reportedOffset at 0 and the zone
                    // lookup still runs. For example, "-3.5" gives -3.5 × 3600 × 1000 = -12,600,000 ms.
                    try {
                        reportedOffset = (int) (Float.parseFloat(entity.getOffset()) * 60f * 60f * 1000);
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                    // The current address uses the device zone. Other addresses use the zone ID
                    // from the weather data. In both cases DST savings are added only while now is
                    // in daylight time.
                    if (address.isCurrentAddress) {
                        offset = (TimeZone.getDefault().getRawOffset());
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += TimeZone.getDefault().getDSTSavings();
                        }
                    } else {
                        // An unknown zone ID yields GMT and an offset of 0. A null ID throws, and
                        // the outer catch then falls back to reportedOffset.
                        TimeZone tz = TimeZone.getTimeZone(entity.getTimezone());
                        offset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += tz.getDSTSavings();
                        }
                    }
                    if (reportedOffset == offset) {
                        offset = reportedOffset;
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    // The fallback is the offset from the weather data, which is 0 if that value
                    // could not be parsed either.
                    offset = reportedOffset;
                }
                rv.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, entity.getTimezone()));
                rv.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(entity.getCurrently().getSummary(), context));
                rv.setImageViewResource(R.id.iv_summary, getIconResource(entity.getCurrently().getSummary(), entity.getCurrently().getIcon()));

                if (temperatureUnit.equals("C")) {
                    // The value is rounded before and after fahrenheitToCelsius. For example, 71.6
                    // is first rounded to 72.
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getCurrently().getTemperature())))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(entity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // "12h" splits the time and its AM/PM marker across two views. Any other value
                // shows 24-hour time and empties the marker view.
                if (clockFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_time, DateHelper.formatCurrentDate(offset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, DateHelper.formatCurrentDate(offset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, DateHelper.formatCurrentDate(offset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }

                // Data older than 30 minutes is refreshed when online
                if ((System.currentTimeMillis() - entity.getUpdatedTime()) >= 1800000L && UtilsLib.isNetworkConnect(context))
                    startRefreshService(context, address);

            } else {
                // Without cached weather, the date and time come from the device clock, and the
                // summary and temperatures show "--".
                rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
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

                // No second refresh is started for an address already in failedAddressIds, and
                // none is started without a network.
                if (!WidgetHelper.failedAddressIds.contains(addrId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    // Only a refresh started in this branch sets isUpdating. A stale-data refresh
                    // leaves the icon to the shared refreshing state.
                    isUpdating = true;
                }
            }

            // Tapping the refresh icon sends the REFRESH action for this widget ID.
            PendingIntent pendingUpdate = buildActionIntent(context, appWidgetId, "com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_REFRESH");
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingUpdate);
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildActionIntent(context, 11, "fake"));
            // The icon state follows the shared refreshing flag first, and isUpdating below can
            // then override it so a refresh begun in this call shows at once.
            if (WidgetHelper.isRefreshing(appWidgetId)) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (isUpdating) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent launchIntent = new Intent(context, SettingActivity.class);
            // The widget ID as action keeps each widget's launch Intent distinct, so request code
            // 0 with FLAG_UPDATE_CURRENT does not replace another widget's address extra.
            launchIntent.setAction(String.valueOf(appWidgetId));
            launchIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            rv.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        }
        // One full update replaces everything the widget showed, whether address data or the
        // not-found views.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * The not-found views use the transparent 4x2 layout regardless of getLayoutId. No refresh
     * button is wired. The launch intent passes EXTRA_APPWIDGET_ID in place of an address name and
     * leaves out FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        rv.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        rv.setTextViewText(R.id.tv_summary, "--");
        rv.setTextViewText(R.id.tv_temp, "--");
        rv.setTextViewText(R.id.tv_temp_max, "--");
        rv.setTextViewText(R.id.tv_temp_min, "--");
        rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        // The clock reads device time under the same clockFormat rule as the main views.
        if (clockFormat.equals("12h")) {
            rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            rv.setTextViewText(R.id.tv_time_type, "");
        }

        Intent launchIntent = new Intent(context, SettingActivity.class);
        launchIntent.setAction(String.valueOf(appWidgetId));
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        rv.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return rv;
    }

}
