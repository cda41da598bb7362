/*
 * Service the system binds when a widget's list needs its row views; each call passes this
 * service, as context, to a new factory.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Each bound collection gets its own HourlyRemoteViewsFactory, built from that widget's intent.
 */
public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyRemoteViewsFactory(this, intent);
    }
}
