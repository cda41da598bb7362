/*
 * Supplies the rows of one widget's daily forecast list to the launcher through
 * RemoteViewsFactory. The constructor captures the widget id, its address id and the temperature
 * unit. onCreate and onDataSetChanged both call reloadItems. reloadItems resolves the widget's
 * address, reads the cached weather for it and copies one window of daily entries into
 * forecastItems. getViewAt then renders each row from that list. pageIndex is kept per factory
 * instance: onDataSetChanged advances it, and reloadItems wraps it back to 0.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.AddressResolver;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.WidgetHelper;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.hourly.HourItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Feeds the daily list of one widget, five days per page. The page advances when this widget's id
 * is in dailyNextWidgetIds.
 */
public class DailyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

  private Context context;
  /**
   * Rows read by getViewAt. reloadItems clears and refills this list, using null entries as
   * placeholders when no address or weather is available.
   */
  private volatile List<HourItem> forecastItems = new ArrayList<>();
  /**
   * Read once in the constructor and not updated by reloadItems, unlike addressName. Both are put
   * into every row's fill-in intent.
   */
  private volatile String addressId = "";
  private volatile String addressName = "";
  /**
   * Holds the device zone until weather loads, then the weather's zone, which is used to format
   * the weekday label.
   */
  private volatile String timeZoneId = TimeZone.getDefault().getID();
  /**
   * Either "F" or "C". onDataSetChanged recomputes it, so a unit change shows on the next list
   * refresh.
   */
  private volatile String temperatureUnit = "C";

  /**
   * The last row built by getViewAt. getLoadingView returns it, and it is null before the first
   * getViewAt call.
   */
  private RemoteViews itemViews;

  private volatile int appWidgetId;

  /**
   * Zero-based page of the daily data.
   */
  private int pageIndex = 0;

  private AddressResolver addressResolver;

  public DailyWidgetFactory(Context context, Intent intent) {
    this.context = context;
    // If the extra is missing, the id falls back to INVALID_APPWIDGET_ID, and the address lookups
    // below use that id.
    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID);
    addressId = WidgetHelper.getAddressId(this.context, appWidgetId);
    temperatureUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
    addressResolver = new AddressResolver();
  }

  @Override public void onCreate() {
    DebugLog.loge("mAppWidgetId: " + appWidgetId);
    reloadItems();
  }

  @Override public RemoteViews getViewAt(int position) {
    itemViews =
        new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);

    // A position past the end of the list leaves the freshly inflated layout untouched. The null
    // placeholder list has six entries, so all five positions reach the "--" branch instead.
    if (position <= forecastItems.size() - 1) {
      HourItem forecast = forecastItems.get(position);
      if (null != forecast) {
        itemViews.setTextViewText(R.id.tv_day_item_widget_hourly,
            WeatherUtils.formatTime(forecast.time, timeZoneId, "EEE"));
        itemViews.setImageViewResource(R.id.iv_summary_item_widget_hourly,
            WeatherUtils.getWeatherIconRes(forecast.icon));

        // For "C" the stored values are passed through fahrenheitToCelsius before rounding. For
        // "F" they are shown rounded as stored.
        if (temperatureUnit.equals("C")) {
          itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
              String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(forecast.temperatureMax))));
          itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
              String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(forecast.temperatureMin))));
        } else {
          itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
              String.valueOf(Math.round(forecast.temperatureMax)));
          itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
              String.valueOf(Math.round(forecast.temperatureMin)));
        }
      } else {
        itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
        itemViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
        itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
        itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
      }
    }

    // The launcher merges this fill-in intent into the pending intent template that the provider
    // sets on widget_daily_list.
    final Intent fillInIntent = new Intent();
    fillInIntent.putExtra("ADDRESS_NAME", addressName);
    fillInIntent.putExtra("ADDRESS_ID", addressId);
    itemViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);

    return itemViews;
  }

  private HourItem toDayItem(DataDay day) {
    final HourItem hourItem = new HourItem();
    hourItem.icon = day.getIcon();
    // The daily time is in seconds and is scaled to milliseconds for formatTime.
    hourItem.time = day.getTime() * 1000L;
    hourItem.temperatureMin = day.getTemperatureMin();
    hourItem.temperatureMax = day.getTemperatureMax();

    return hourItem;
  }

  private void reloadItems() {
    final int addressIndex = WidgetHelper.getAddressIndex(context, appWidgetId);

    final Address address = addressResolver.resolveAddress(
        context, addressIndex, appWidgetId);

    WeatherEntity weatherEntity =
        ApplicationModules.getInstance()
            .getWeatherData(context, ApplicationModules.getAddressId(address));

    forecastItems.clear();
    List<HourItem> data = new ArrayList<>();
    // A page is built only when both weather and address are present. Otherwise the list gets
    // placeholders and the page is reset.
    if (null != weatherEntity && null != address) {

      timeZoneId = weatherEntity.getTimezone();
      addressName = address.getFormatted_address();

      // Both tests send an out-of-range page back to the first page. With 8 daily entries, page 2
      // starts at 10, 10 >= 8 holds, so pageIndex becomes 0.
      if ((pageIndex - 1) * 5 >=
          weatherEntity.getDaily().getData().size()) {
        pageIndex = 0;
      }

      if (pageIndex * 5 >=
          weatherEntity.getDaily().getData().size()) {
        pageIndex = 0;
      }

      int minIndex = pageIndex * 5;

      int maxIndex = (pageIndex + 1) * 5;

      // the last page is shifted back so it stays within the data
      if (maxIndex >= weatherEntity.getDaily().getData().size() - 1) {
        // With 8 entries on page 1: minIndex is 5 and maxIndex is 10. Since 10 >= 7, minIndex
        // becomes 5 - (10 - 7) = 2.
        minIndex = minIndex - (maxIndex -
            (weatherEntity.getDaily().getData().size() - 1));
      }

      // Only indices below size - 1 are kept. With 8 entries, page 0 yields 0..5 (six items, of
      // which getCount shows five) and page 1 yields 2..6.
      for (int i = minIndex; i <= maxIndex; i++) {
        if (i < weatherEntity.getDaily().getData().size() - 1) {
          data.add(toDayItem(weatherEntity.getDaily().getData().get(i)));
        }
      }
    } else {
      pageIndex = 0;
      // Adds six nulls, so each visible row shows the "--" placeholder.
      for (int i = 0; i <= 5; i++) {
        data.add(null);
      }
    }

    forecastItems.addAll(data);
  }

  @Override public void onDataSetChanged() {
    temperatureUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
    // Ids are stored as strings. Removing the entry means one request advances exactly one page.
    if (WidgetHelper.dailyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
      WidgetHelper.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
      pageIndex++;
    }
    reloadItems();
  }

  @Override public void onDestroy() {

  }

  /**
   * Always five rows, whatever the size of forecastItems.
   */
  @Override public int getCount() {
    return 5;
  }

  @Override public RemoteViews getLoadingView() {
    return itemViews;
  }

  @Override public int getViewTypeCount() {
    return 1;
  }

  /**
   * The position doubles as the id, which hasStableIds reports as stable.
   */
  @Override public long getItemId(int index) {
    return index;
  }

  @Override public boolean hasStableIds() {
    return true;
  }
}
