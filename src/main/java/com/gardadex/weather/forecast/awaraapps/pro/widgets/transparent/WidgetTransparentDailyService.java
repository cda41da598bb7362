/*
 * Hands each list-widget binding request to a new DailyWidgetFactory, built from this service's
 * context and the binding intent.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DailyWidgetFactory(
                WidgetTransparentDailyService.this, intent);
    }
}
