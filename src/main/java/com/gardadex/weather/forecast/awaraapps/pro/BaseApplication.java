/*
 * Application object for the process: onCreate stores itself as the shared instance and, unless
 * killIfReplacing ends the process, stops and restarts the screen receiver and the widget updates.
 * It also holds a static foreground flag that callers set through enterForeground and
 * enterBackground. A Volley request queue is made on first use, and addToRequestQueue tags
 * requests and adds them to it.
 */
package com.gardadex.weather.forecast.awaraapps.pro;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.gardadex.weather.forecast.awaraapps.pro.news.WeatherNewsManager;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.WidgetHelper;
import com.utility.DebugLog;

public class BaseApplication extends MultiDexApplication {
    public static final String TAG = BaseApplication.class.getSimpleName();
    /**
     * Process-wide; false until enterForeground runs, and enterBackground sets it back.
     */
    private static boolean foreground = false;
    private static BaseApplication instance;
    private RequestQueue requestQueue;

    public static boolean isForeground() {
        return foreground;
    }

    public static void enterForeground() {
        foreground = true;
    }

    public static void enterBackground() {
        foreground = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null)
            instance = new BaseApplication();
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue is not tied to any activity and
            // every later call reuses it.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so each queued request carries some tag.
        req.setTag((TextUtils.isEmpty(tag) ? TAG : tag));
        getRequestQueue().add(req);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance returns this object instead of making one.
        instance = this;
        // When true the process is already being killed, so no receiver or widget work is started.
        if (!killIfReplacing()) {
            WeatherNewsManager.unregisterScreenReceiver(this);
            WeatherNewsManager.registerScreenReceiver(this);
            WidgetHelper.stopWidgetUpdates(this);
            WidgetHelper.startWidgetUpdates(this);
        }
    }

    // Resources are missing while the app is being replaced; the process is then killed.
    private boolean killIfReplacing() {
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }
}
