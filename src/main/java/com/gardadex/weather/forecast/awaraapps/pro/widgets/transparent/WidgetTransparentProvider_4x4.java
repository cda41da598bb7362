/*
 * Renders a four-row transparent weather widget. Each full update resolves the address assigned to
 * the widget and loads its cached weather. It then fills one RemoteViews with the current
 * conditions, today's high and low, a local clock, precipitation, wind, UV, moon phase and the
 * hourly and daily lists. The inherited temperatureUnit and clockFormat fields choose the units
 * and the clock style. A background refresh starts when no weather is cached or the data has gone
 * stale, and the refresh icon is swapped for its animated copy. refreshWidgetData toggles only
 * that icon, and buildNotFoundViews supplies placeholder views when no address resolves.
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

public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * The checks run in order and the first that holds wins, so the expanded-height variant beats
     * the min-height one, which beats the large one. When none holds, the plain 4x4 layout is
     * used. Both refreshWidgetData and updateAppWidget call this, so they build on the same layout
     * ID.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_4x4;
        if (meetsExpandedHeight(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_note8;
        } else if (meetsMinHeight(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_s8;
        } else if (isLargeWidget(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_hl;
        }
        return layoutId;
    }

    @Override
    public void refreshWidgetData(Context context, int widgetId) {
        // Pushes, as a partial update, only the refresh-icon state for this widget, without
        // reading weather data.
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // The two refresh views are kept mutually exclusive: whichever one is VISIBLE, the other
        // is GONE.
        if (WidgetHelper.isRefreshing(widgetId)) {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // A partial update merges only these visibility changes into the views already on screen,
        // so the weather text set by updateAppWidget stays in place.
        awm.partiallyUpdateAppWidget(widgetId, rv);
    }

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The resolver lives in an inherited field and is created on the first update that finds
        // it null. Later calls on the same provider instance reuse it.
        if (widgetNavigator == null) widgetNavigator = new AddressResolver();
        // The stored index picks which saved address this widget shows. resolveAddress may return
        // null, and that case leads to the not-found views.
        int order = WidgetHelper.getAddressIndex(context, appWidgetId);
        Address address = widgetNavigator.resolveAddress(context, order, appWidgetId);
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            // The layout chosen above is discarded here. All click wiring below is skipped, and
            // only the final updateAppWidget call still runs.
            rv = buildNotFoundViews(context, appWidgetId);
        } else {
            // addrId is read only in the no-data branch, where it is checked against
            // failedAddressIds.
            String addrId = ApplicationModules.getAddressId(address);
            WeatherEntity entity = widgetNavigator.getWeatherEntity(context, address);
            rv.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This label uses the device zone. When weather is cached, it is overwritten below
            // with the zone from the weather data.
            rv.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));
            boolean isUpdating = false;
            // offset is the milliseconds added to UTC for the clock text. It matters only when
            // weather is cached, because only that branch passes it to
            // DateHelper.formatCurrentDate.
            int offset = 0;
            if (entity != null) {
                // Falls back to the offset reported by the weather data when the zone lookup fails
                int reportedOffset = 0;
                try {
                    // If getOffset() is null or not a number, reportedOffset stays 0 and the zone
                    // lookup still runs. Hours become milliseconds: "5.5" gives 5.5 × 3600 × 1000 =
                    // 19,800,000.
                    try {
                        reportedOffset = (int) (Float.parseFloat(entity.getOffset()) * 60f * 60f * 1000);
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                    // For the current address, the device zone is used, with its DST savings added
                    // when now falls in daylight time. For example, a zone at UTC+1 with one hour
                    // of DST gives 3,600,000 + 3,600,000 = 7,200,000 in summer.
                    if (address.isCurrentAddress) {
                        offset = (TimeZone.getDefault().getRawOffset());
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += TimeZone.getDefault().getDSTSavings();
                        }
                    } else {
                        // For other addresses, the zone ID from the weather data is used.
                        // java.util.TimeZone maps an unrecognised ID to GMT, giving 0, while a
                        // null ID throws and lands in the outer catch.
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
                    // If the zone lookup threw, the offset reported by the weather data is used
                    // instead. That value is 0 when its own parse also failed.
                    offset = reportedOffset;
                }
                rv.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, entity.getTimezone()));
                rv.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(entity.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction, so 0.65 × 100 rounds to 65 and shows as "65%".
                rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(entity.getCurrently().getHumidity() * 100.0)) + "%");
                rv.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, entity.getCurrently().getUvIndex()));
                rv.setImageViewResource(R.id.iv_summary, getIconResource(entity.getCurrently().getSummary(), entity.getCurrently().getIcon()));
                // The moon phase comes from the first daily entry and is parsed as a double. A
                // NumberFormatException from that parse is not caught in this method.
                rv.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())));
                if (temperatureUnit.equals("C")) {
                    // Readings are rounded before fahrenheitToCelsius and again after it. For
                    // example, 71.6 becomes 72 before conversion. The other branch shows the rounded
                    // raw value unchanged.
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getCurrently().getTemperature())))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(entity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Any value other than "12h" gives the 24-hour clock. The AM/PM view is then
                // cleared so that no marker from an earlier update remains.
                if (clockFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_time, DateHelper.formatCurrentDate(offset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, DateHelper.formatCurrentDate(offset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, DateHelper.formatCurrentDate(offset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }

                // The result reads like "(label) 40%". A probability of "0.4" gives 0.4 × 100 =
                // 40, the int cast truncates any fraction, and a null probability is treated as
                // "0".
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                sb.append(WeatherUtils.getPrecipTypeLabel(context, entity.getCurrently().getPrecipType()));
                sb.append(")");
                try {
                    sb.append(" ");
                    sb.append((int) (Float.parseFloat(entity.getCurrently().getPrecipProbability() == null ? "0" : entity.getCurrently().getPrecipProbability()) * 100f));
                } catch (NumberFormatException e) {
                    // A probability that is not a number still yields "(label) 0%".
                    sb.append(" 0");
                }
                sb.append("%");
                rv.setTextViewText(R.id.tv_rain_probability, sb.toString());

                rv.setTextViewText(R.id.tv_wind, formatWindSpeed(context, entity.getCurrently().getWindSpeed()));

                // Data older than 30 minutes is refreshed when online
                if ((System.currentTimeMillis() - entity.getUpdatedTime()) >= 1800000L && UtilsLib.isNetworkConnect(context))
                    startRefreshService(context, address);

                // The hourly and daily list adapters are bound only when weather is cached. The
                // no-data branch leaves both lists unbound.
                bindListAdapters(context, rv, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            } else {
                // With no cached weather, the date and clock come from the device clock instead of
                // the address's zone, and every reading shows "--".
                rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                rv.setTextViewText(R.id.tv_summary, "--");
                rv.setTextViewText(R.id.tv_temp, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");
                rv.setTextViewText(R.id.tv_wind, "--");
                rv.setTextViewText(R.id.tv_rain_probability, "--");
                rv.setTextViewText(R.id.tv_humidity, "--");
                rv.setTextViewText(R.id.tv_uv_index, "--");
                rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (clockFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }

                // A refresh is not started again for an address already listed in
                // failedAddressIds, and none is started while offline.
                if (!WidgetHelper.failedAddressIds.contains(addrId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    // isUpdating is set only here. The stale-data refresh above starts the service
                    // without forcing the animated icon.
                    isUpdating = true;
                }
            }

            PendingIntent pendingUpdate = buildActionIntent(context, appWidgetId, "com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_REFRESH");
            PendingIntent pendingHourlyNext = buildActionIntent(context, appWidgetId, "com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_HOURLY_NEXT");
            PendingIntent pendingDailyNext = buildActionIntent(context, appWidgetId, "com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_DAILY_NEXT");
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingUpdate);
            // List items share these templates. Each row's fill-in intent completes the template,
            // so a tap on an hourly or daily row sends the matching NEXT action for this widget.
            rv.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourlyNext);
            rv.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyNext);
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildActionIntent(context, 11, "fake"));
            // Visibility first follows the shared refreshing state for this widget. The isUpdating
            // check after it then forces the animated icon for a refresh started during this call.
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
            // Setting the action to the widget ID makes each widget's launch Intent distinct under
            // Intent.filterEquals. With request code 0 and FLAG_UPDATE_CURRENT, one widget's
            // address extra therefore does not overwrite another's.
            launchIntent.setAction(String.valueOf(appWidgetId));
            launchIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            rv.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        }
        // A single full update covers both the found and the not-found case and replaces every
        // view the widget showed before.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Placeholder views are built on the transparent 4x2 layout whatever getLayoutId would return.
     * No refresh button or lists are wired here. The launch intent carries EXTRA_APPWIDGET_ID
     * instead of an address name and omits FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        rv.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        rv.setTextViewText(R.id.tv_summary, "--");
        rv.setTextViewText(R.id.tv_temp, "--");
        rv.setTextViewText(R.id.tv_temp_max, "--");
        rv.setTextViewText(R.id.tv_temp_min, "--");
        rv.setTextViewText(R.id.tv_wind, "--");
        rv.setTextViewText(R.id.tv_rain_probability, "--");
        rv.setTextViewText(R.id.tv_humidity, "--");
        rv.setTextViewText(R.id.tv_uv_index, "--");
        rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        // The clock uses the device time and follows the same clockFormat rule as the main view,
        // clearing the marker view in 24-hour mode.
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
