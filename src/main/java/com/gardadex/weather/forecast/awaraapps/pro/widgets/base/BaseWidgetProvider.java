/*
 * Shared base for weather home-screen widget providers. Subclasses supply the row count, the
 * receiver class and per-widget drawing, while this class tracks widget size, handles button
 * broadcasts and offers formatting helpers. When the launcher reports new options, the max height
 * is stored under a preference key chosen by row count, and an expanded flag is set from a
 * threshold. isLargeWidget, meetsMinHeight and meetsExpandedHeight later read that same key
 * against their own thresholds. Buttons made by buildActionIntent broadcast back to the concrete
 * subclass, and onReceive dispatches next, previous, refresh and list-paging actions from there.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.DateHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.WindSpeed;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.service.WidgetService;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.AddressResolver;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.WidgetHelper;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.transparent.WidgetTransparentDailyService;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Created lazily in onReceive on the first custom action, so it is null until then.
     */
    protected AddressResolver widgetNavigator;

    /**
     * Holds "C" or "F". It is set by loadDisplayPreferences, which onUpdate calls before any
     * widget is drawn.
     */
    protected String temperatureUnit = "C";
    /**
     * Holds "12h" or "24h". It is refreshed together with temperatureUnit before each onUpdate
     * pass.
     */
    protected String clockFormat = "12h";


    /**
     * Size of the saved address list, recounted at the start of every onUpdate; it stays 0 before
     * the first one.
     */
    protected int addressCount = 0;


    /**
     * Passed to the address navigator when a next or previous action is handled.
     */
    public abstract Class getReceiverClass();

    /**
     * Selects the preference key and thresholds used by the size logic. A value outside 1 to 4
     * matches no branch, so no height is stored and every size check returns false.
     */
    public abstract int getRowCount();

    /**
     * Called once per id from onUpdate. Exceptions it throws are caught and printed there, so one
     * failing widget does not stop the others from updating.
     */
    public abstract void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Called after a refresh for the widget's address has been enqueued.
     */
    public abstract void refreshWidgetData(Context context, int appWidgetId);


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Only maxHeight drives the logic below. Both keys must be present in newOptions, because
        // unboxing a missing value throws.
        int maxWidth = (Integer)newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (Integer)newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // For example, a two-row widget reported at 230 is stored under the two-row key and
        // flagged expanded, since 230 >= 224. At 200 it is stored but flagged not expanded. These
        // cut-offs match meetsMinHeight.
        if (getRowCount() == 1){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);

            if(maxHeight >= 100){
                WidgetHelper.setExpanded(context, true);
            }
            else{
                WidgetHelper.setExpanded(context, false);
            }
        }
        else if (getRowCount() == 2){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if(maxHeight >= 224){
                WidgetHelper.setExpanded(context, true);
            }
            else{
                WidgetHelper.setExpanded(context, false);
            }
        }
        else if (getRowCount() == 3){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);

            if(maxHeight >= 345){
                WidgetHelper.setExpanded(context, true);
            }
            else{
                WidgetHelper.setExpanded(context, false);
            }
        }
        else if (getRowCount() == 4){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if(maxHeight >= 468){
                WidgetHelper.setExpanded(context, true);
            }
            else{
                WidgetHelper.setExpanded(context, false);
            }
        }

        // setExpanded takes no widget id, so every widget is redrawn rather than only appWidgetId.
        WeatherUtils.updateAllWidgets(context);


        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: "+appWidgetId);
        DebugLog.loge("maxWidth: "+maxWidth);
        DebugLog.loge("maxHeight: "+maxHeight);
        DebugLog.loge("---------------");

    }


    /**
     * Uses lower cut-offs than meetsMinHeight, for example 89 instead of 100 for one row. The
     * stored height defaults to 1, so the check fails until a height has been saved. For one and
     * two rows, a matching model prefix forces true whatever the stored height.
     */
    protected boolean isLargeWidget(Context context){
        boolean flag = false;

        String device_name = Build.MODEL;

        if (getRowCount() == 1){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 ){
                flag = true;
            }
            if(device_name.startsWith("SM-G950F")){
                flag = true;
            }
        }
        else if (getRowCount() == 2){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 ){
                flag = true;
            }
            if(device_name.startsWith("SM-G950F")){
                flag = true;
            }
        }
        else if (getRowCount() == 3){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308 ){
                flag = true;
            }
        }
        else if (getRowCount() == 4){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1)>= 417){
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Uses the same cut-offs that onAppWidgetOptionsChanged applies to the expanded flag. It
     * therefore agrees with the flag set from the last height stored for this row count.
     */
    protected boolean meetsMinHeight(Context context){
        boolean flag = false;
        if (getRowCount() == 1){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100 ){
                flag = true;
            }
        }
        else if (getRowCount() == 2){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224 ){
                flag = true;
            }
        }
        else if (getRowCount() == 3){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345 ){
                flag = true;
            }
        }
        else if (getRowCount() == 4){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1)>= 468){
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Highest size tier. A one-row widget stored at 110 passes meetsMinHeight (110 >= 100) but
     * fails here (110 < 125).
     */
    protected boolean meetsExpandedHeight(Context context){
        boolean flag = false;

        if (getRowCount() == 1){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125 ){
                flag = true;
            }
        }
        else if (getRowCount() == 2){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270 ){
                flag = true;
            }
        }
        else if (getRowCount() == 3){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415 ){
                flag = true;
            }
        }
        else if (getRowCount() == 4){
            if(SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1)>= 560){
                flag = true;
            }
        }
        return flag;
    }

    /**
     * The weekday abbreviation is prefixed with ", " only when the localized date does not already
     * begin with it, so the day is never shown twice. Both parts use the current time in the given
     * zone.
     */
    protected String formatDateLabel(Context context, String timeZoneId){
        StringBuilder builder = new StringBuilder();
        String day = WeatherUtils.formatTime(System.currentTimeMillis(), timeZoneId, "EEE");
        String date = DateHelper.formatDateInTimeZone(context, System.currentTimeMillis(), timeZoneId);
        if(!date.startsWith(day)){
            builder.append(day).append(", ");
        }
        builder.append(date);
        return builder.toString().trim();
    }

    /**
     * The unit preference defaults to km/h when unset. Any stored value not matched by the first
     * four branches falls to the last one, which rounds the raw speed without conversion and
     * labels it in miles. Math.round gives whole numbers, so 12.6 is shown as 13.
     */
    protected String formatWindSpeed(Context context, double speed){
        StringBuilder builder = new StringBuilder();
        if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())){//km/h
            builder.append(String.valueOf(Math.round(WeatherUtils.convertWindToKmh(speed))));
            builder.append(" ").append(context.getString(R.string.distance_km));

        }
        else if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){//m/s
            builder.append(String.valueOf(Math.round(WeatherUtils.convertWindToMs(speed))));
            builder.append(" ").append(context.getString(R.string.distance_ms));

        }
        else if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){//knot
            builder.append(String.valueOf(Math.round(WeatherUtils.convertWindToKnots(speed))));
            builder.append(" ").append(context.getString(R.string.distance_knot));

        }else if(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())){//fts
            builder.append(String.valueOf(Math.round(WeatherUtils.convertWindToFts(speed))));
            builder.append(" ").append(context.getString(R.string.distance_fts));

        }
        else{//mile
            builder.append(String.valueOf(Math.round(speed)));
            builder.append(" ").append(context.getString(R.string.distance_mi));

        }
        return builder.toString().trim();
    }

    /**
     * summary must not be null. The Humid override wins over whatever icon the icon code maps to.
     */
    protected int getIconResource(String summary, String icon){
        int resId = WeatherUtils.getWeatherIconRes(icon);
        // The check is case-sensitive; any summary containing "Humid" replaces the status icon.
        if(summary.contains("Humid")){
            resId = R.drawable.humidity;
        }
        return resId;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The count is taken before drawing so subclasses see the current number of addresses.
        addressCount = ApplicationModules.getAddressList(context).size();

        loadDisplayPreferences(context);

        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: "+appWidgetId);
            try {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }


        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent call runs first so standard widget broadcasts are still dispatched. The
        // handling below only acts when the extras carry the custom action key.
        super.onReceive(context, intent);
        if((intent != null)
                && (intent.getExtras() != null)){
            Bundle bundle = intent.getExtras();
            String action = "";
            // Stays -1 when the id extra is absent, and that value is then passed on to the
            // handlers.
            int appWidgetId = -1;
            if(bundle.containsKey("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_ACTION")){
                action = String.valueOf(bundle.getString("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_ACTION", ""));
            }
            if(bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)){
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
            // The actions are tested with independent ifs; each string is distinct, so at most one
            // branch runs.
            if(!action.isEmpty()){
                DebugLog.loge("["+appWidgetId+"]: "+action);
                if(widgetNavigator == null){
                    widgetNavigator = new AddressResolver();
                }
                if(action.equals("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_NEXT")){
                    widgetNavigator.showNextAddress(context, appWidgetId, getReceiverClass());
                }
                if(action.equals("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_PREVIOUS")){
                    widgetNavigator.showPreviousAddress(context, appWidgetId, getReceiverClass());
                }
                if(action.equals("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_REFRESH")){
                    // When offline, a toast is shown and refresh stops here, before the failed-id
                    // set is touched.
                    if (!UtilsLib.isNetworkConnect(context)) {
                        UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                        return;
                    }
                    String address_id = WidgetHelper.getAddressId(context, appWidgetId);
                    // The id is dropped from the failed set before the lookup, even if no address
                    // is found afterwards.
                    if(WidgetHelper.failedAddressIds.contains(address_id)){
                        WidgetHelper.failedAddressIds.remove(address_id);
                    }
                    DebugLog.loge("address_id: "+address_id);
                    Address address = findAddress(context, address_id);



                    // Connectivity is checked again after the lookup. The widget is bound to the
                    // address, a refresh is enqueued and the lists are redrawn only when both
                    // conditions hold.
                    if((address != null)
                            && UtilsLib.isNetworkConnect(context)) {
                        WidgetHelper.bindWidgetAddress(appWidgetId, address_id);
                        startRefreshService(context, address);
                        refreshWidgetData(context, appWidgetId);
                    }
                }
                if(action.equals("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_HOURLY_NEXT")){
                    // The id is added as a string to the shared set before the list refresh is
                    // requested.
                    WidgetHelper.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.refreshWidgetLists(context, appWidgetId);
                }
                if(action.equals("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_DAILY_NEXT")){
                    WidgetHelper.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
                    // Same as the hourly case, but the id goes into the daily set.
                    WeatherUtils.refreshWidgetLists(context, appWidgetId);
                }
            }
        }
    }

    /**
     * Each service intent's data is set to its own URI form, which includes the widget id extra.
     * Intent equality ignores extras, so without this every widget would share one cached adapter
     * for a list.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindListAdapters(Context context, RemoteViews views, int widgetId){
        Intent intent = new Intent(context, WidgetTransparentDailyService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, intent);
        views.setEmptyView(R.id.widget_daily_list, R.id.widget_daily_empty);

        intent = new Intent(context, WidgetHourlyService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, intent);
        views.setEmptyView(R.id.widget_hourly_list, R.id.widget_hourly_empty);
    }

    /**
     * Reads both preferences fresh on each call, so a changed setting takes effect on the next
     * onUpdate.
     */
    protected void loadDisplayPreferences(Context context){
        if (WeatherUtils.is12HourFormat(context)) {

            clockFormat = "12h";
        }
        else{
            clockFormat = "24h";
        }
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        }
        else{
            temperatureUnit = "C";
        }
    }

    /**
     * The target is this.getClass(), so the broadcast returns to the concrete subclass's
     * onReceive. The request code is always 0, so the action is suffixed with the widget id to
     * keep each widget's PendingIntent distinct. Without it, FLAG_UPDATE_CURRENT would overwrite
     * one shared intent's extras, and every widget's button would act on the last id bound.
     */
    protected PendingIntent buildActionIntent(Context context,
                                           int appWidgetId,
                                           String action){
        Intent intent = new Intent(context, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_ACTION", action);
        intent.setAction(action +String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Any exception while building or enqueueing the intent is logged and swallowed, so a failed
     * refresh leaves no other trace.
     */
    protected void startRefreshService(Context context, Address address){
        try {
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_REFRESH", "com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", ApplicationModules.getAddressId(address));
            WidgetService.enqueueRefresh(context, intent);
        }
        catch (Exception e){
            DebugLog.loge(e);
        }
    }

    /**
     * "CURRENT_ADDRESS" in any letter case returns the current location. Otherwise the first saved
     * address whose formatted address equals the id, ignoring case, is returned. The result is
     * null when nothing matches or the outer block throws, for example on a null id. An entry that
     * throws, such as one with a null formatted address, is skipped.
     */
    protected Address findAddress(Context context, String address_id){
        Address address = null;
        try{
            List<Address> addresses = ApplicationModules.getAddressList(context);
            if(address_id.equalsIgnoreCase("CURRENT_ADDRESS")){
                address = ApplicationModules.getCurrentAddress(context);
            }
            else{
                for(int i = 0; i < addresses.size(); i++){
                    try{
                        if(addresses.get(i).getFormatted_address().equalsIgnoreCase(address_id)){
                            address = addresses.get(i);
                            break;
                        }
                    }
                    catch (Exception e){

                    }
                }
            }
        }
        catch (Exception e){
            DebugLog.loge(e);
        }
        return address;
    }

}
