/*
 * Feeds the rows of an hourly forecast widget's list. For one app widget id it resolves the bound
 * address, reads the cached weather for that address, and turns a window of its hourly entries
 * into list rows. The constructor and onDataSetChanged read the 12h/24h and Celsius/Fahrenheit
 * preferences. onCreate and onDataSetChanged both rebuild the rows through loadHours, and
 * getViewAt then renders one HourItem per position. Paging lives in pageIndex: it advances when
 * this widget's id is queued in WidgetHelper.hourlyNextWidgetIds, and it resets to zero when the
 * address changes, the page runs past the data, or no weather is available.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.DateHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataHour;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.AddressResolver;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.WidgetHelper;

import java.util.ArrayList;
import java.util.List;

public class HourlyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Rows for the current page. loadHours clears and refills this list, and it may hold null
     * placeholders that getViewAt shows as "--".
     */
    private volatile List<HourItem> hours = new ArrayList<HourItem>();
    /**
     * Id of the address last loaded. loadHours compares it with the new address so that a
     * different address restarts paging at page zero, and getViewAt puts it in each row's click
     * fill-in.
     */
    private volatile String addressId = "";
    private volatile String addressName = "";
    private volatile int appWidgetId;
    private AddressResolver addressResolver;
    /**
     * Location's UTC offset in milliseconds, parsed from the weather payload. It keeps its last
     * value when parsing fails.
     */
    private volatile int timeOffset = 0;
    /**
     * Either "C" or "F". getViewAt converts stored temperatures only for "C".
     */
    private volatile String temperatureUnit = "C";
    private volatile String timeFormat = "12h";
    /**
     * Row built by the latest getViewAt call. getLoadingView hands it back, so it is null until
     * the first row has been built.
     */
    private RemoteViews views;
    /**
     * Zero-based page of five hours. It is not volatile, and only onDataSetChanged, loadHours and
     * fillEmptyHours change it.
     */
    private int pageIndex = 0;


    public HourlyRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetHelper.getAddressId(this.context, appWidgetId);
        // Preferences are stored as strings, and Boolean.parseBoolean is true only for "true" in
        // any case. A missing or other value therefore gives 24h here and Celsius on the next
        // line.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
       addressResolver = new AddressResolver();
    }

    @Override
    public void onCreate() {
        loadHours();
    }

    @Override
    public int getCount() {
        // Fixed at five rows no matter how many hours were loaded. Positions past the loaded list
        // render the bare layout in getViewAt.
        return 5;
    }

    @Override
    public RemoteViews getLoadingView() {
        return views;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, which is consistent with hasStableIds returning true.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onDataSetChanged() {
        // Both preferences are read again on every data refresh, so a changed setting shows
        // without recreating the factory.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
        // A pending next-page request for this widget id is used once: it is removed from the
        // shared collection and turned into a single page advance before the reload.
        if (WidgetHelper.hourlyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.hourlyNextWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }
        loadHours();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        //layout selection
        views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);
        // The S8 layout replaces the default one when WidgetHelper reports that screen form.
        if (WidgetHelper.isS8Layout(context)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item_s8);
        }
        // Positions beyond the loaded rows skip all data binding and keep the layout's own
        // defaults, but they still get the click fill-in below.
        if(position<=hours.size()-1) {
            final HourItem item = hours.get(position);
            if (item != null) {
                views.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getWeatherIconRes(item.icon));
                // Stored temperatures are treated as Fahrenheit: they are converted for "C" and
                // only rounded for "F".
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf((Math.round(WeatherUtils.fahrenheitToCelsius(item.displayTemperature)))));
                } else {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.displayTemperature)));
                }
                if (timeFormat.equals("12h")){
                    // The time is shifted by the location offset before formatting, so rows show
                    // the forecast location's clock.
                    views.setTextViewText(R.id.tv_day_item_widget_hourly, DateHelper.formatDateWithOffset(item.time, timeOffset, "hh:mm a"));
                }else{
                    views.setTextViewText(R.id.tv_day_item_widget_hourly, DateHelper.formatDateWithOffset(item.time, timeOffset, "HH:mm"));
                }
            }else{
                //loading状态
                views.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                views.setImageViewBitmap(R.id.iv_summary_item_widget_hourly,null);
                views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }
        //extra
        final Intent fillInIntent = new Intent();
        // These extras merge into the click template intent of the hosting list, so a tapped row
        // carries the address name and id.
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        views.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
        return views;
    }

    /**
     * 天气数据转换
     */
    private HourItem createHourItem(DataHour dataHour) {
        HourItem hourItem = new HourItem();
        hourItem.icon = dataHour.getIcon();
        // Payload time is in seconds. Multiplying by a long literal gives milliseconds in long
        // arithmetic, so 3600 becomes 3,600,000.
        hourItem.time = dataHour.getTime()*1000L;
        hourItem.temperature = dataHour.getTemperature();
        // displayTemperature starts equal to the raw temperature, and getViewAt reads only
        // displayTemperature.
        hourItem.displayTemperature = dataHour.getTemperature();
        return hourItem;
    }

    /**
     * 获取数据
     */
    private void loadHours() {
        // The address is resolved again on every load, so a widget bound to another location picks
        // it up here.
        int addressIndex = WidgetHelper.getAddressIndex(context, appWidgetId);
        Address address = addressResolver.resolveAddress(context, addressIndex, appWidgetId);

        // The field is emptied first. Rows are then collected in the local list of the same name
        // and appended at the end, while fillEmptyHours writes straight into the field.
        hours.clear();
        final List<HourItem> hours = new ArrayList<HourItem>();
        if (address != null) {
            String newAddressId = ApplicationModules.getAddressId(address);
            if (!addressId.equals(newAddressId)){
               pageIndex = 0;
            }
            addressId = newAddressId;
           //读取天气数据
            WeatherEntity weather = ApplicationModules
                    .getInstance()
                    .getWeatherData(context, ApplicationModules.getAddressId(address));
            if (weather != null) {
                // The offset arrives in hours: "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms. A
                // malformed value keeps the previous timeOffset.
                try {
                    //获取天气时区偏移
                    timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);

                } catch (NumberFormatException ex) {
                }
                addressName = address.getFormatted_address();
                // The page resets to zero once its first index reaches the hourly count. With 48
                // hours, pages 0 to 9 pass (page 9 starts at 45), and page 10 (start 50) wraps
                // back to 0.
                int page = pageIndex;
                //超出范围时回到第一页
                if ((page - 1) * 5 >= weather.getHourly().getData().size() || (page * 5) >= weather.getHourly().getData().size()) {
                    pageIndex = 0;
                    page = 0;
                }
                int startIndex = page * 5;
                int endIndex = (page + 1) * 5;
                int i;
                // When the end of the window reaches the end of the data, the start is pulled back
                // so the last page still fills. With 48 hours on page 9, end 50 gives i = 45 − (50
                // − 47) = 42.
                if (endIndex >= weather.getHourly().getData().size()) {
                    i = startIndex - (endIndex - (weather.getHourly().getData().size()-1));
                } else {
                    i = startIndex;
                }
                // The loop runs up to endIndex inclusive and skips the final hourly entry, so a
                // page can collect six rows. Page 0 of 48 adds indices 0 to 5, page 9 adds 42 to
                // 46, and getCount shows only the first five.
                for (; i <= endIndex; i++) {
                   if (i<weather.getHourly().getData().size()-1){
                       hours.add(createHourItem(weather.getHourly().getData().get(i)));
                   }
                }
            } else {
                // With no cached weather, the list is filled with loading placeholders instead.
                fillEmptyHours();
            }
        } else {
            fillEmptyHours();
        }

       // 将数据写入集合
        this.hours.addAll(hours);
    }

    /**
     * Adds six null placeholders (i from 0 to 5) directly to the field and returns paging to the
     * first page.
     */
    public void fillEmptyHours() {
        //添加loading状态
        pageIndex = 0;
       for (int i=0;i<=5;i++){
           hours.add(null);
       }
    }
}
