/*
 * Shows a full-screen weather pager in a system overlay window, run as a Service. onCreate stops
 * at once unless the lock screen or weather news is on. Otherwise it gets overlay permission
 * through initOverlay, binds the views and shows the first saved address with its cached weather,
 * and loadWeather then fetches fresh data when the cache is 15 minutes old or more. Fresh results
 * reach onSuccess, are saved for the address and rebound through bindWeather, which builds the
 * pager adapter and its listeners the first time. Opening the swipe layout fully, the unlock
 * control and several buttons end the service, and onDestroy removes both windows and releases the
 * adapter's receiver.
 */
package com.gardadex.weather.forecast.awaraapps.pro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardadex.weather.forecast.awaraapps.pro.BaseApplication;
import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.LockScreenPagerAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherFetcher;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherListener;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.ShareHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.NotificationChecker;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.news.WeatherNewsManager;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.DisplaySettings;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.PageSwipeListener;
import com.gardadex.weather.forecast.awaraapps.pro.weather.indicator.CirclePageIndicatorLockScreen;
import com.gardadex.weather.forecast.awaraapps.pro.weather.kenburnsview.KenBurnsView;
import com.daimajia.swipe.SwipeLayout;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

/**
 * This instance is the listener for its own weather requests and is handed to
 * LockScreenPagerAdapter as several of its callbacks.
 */
public class LockScreen extends Service implements Response.ErrorListener, LockScreenPagerAdapter.LockScreenListener, WeatherListener, DisplaySettings, PageSwipeListener {

    /**
     * Key for an int in SharedPreference; a value of 1 or more records that the overlay settings
     * page has been opened once.
     */
    private final String overlayPermissionKey = "FLAG_GRANT_OVERLAY_PERMISSION";

    private Context context;
    private WindowManager windowManager;
    private View contentView;
    /**
     * Starts as an empty Address, so loadWeather's null checks make it return early until onCreate
     * assigns a stored address.
     */
    private Address address = new Address();
    /**
     * Latest weather shown. It is replaced by the cache read in loadWeather and by each parsed
     * reply in onSuccess.
     */
    private WeatherEntity weatherEntity;
    private SwipeLayout swipeLayout;
    private ViewPager viewPager;
    private CirclePageIndicatorLockScreen pageIndicator;
    private LockScreenPagerAdapter pagerAdapter;
    private KenBurnsView background;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Content of the zero-size overlay window added alongside contentView.
     */
    private View blankView;
    private NotificationChecker notificationChecker;

    /**
     * The system creates the service through this no-argument constructor; all setup happens in
     * onCreate.
     */
    public LockScreen() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean hasOverlayPermissionFlag() {
        // A missing key reads as 0, which means the settings page was never opened.
        int value = SharedPreference.getInt(context, overlayPermissionKey, 0);
        return value >= 1;
    }

    /**
     * Returns true only when the overlay views were added. On API 23 and later without overlay
     * permission, the first call opens the settings page and sets the flag. A later call instead
     * turns the lock screen preference off, stops ServiceLockScreen and sends the unlock
     * broadcast. Those paths and a failed addView return false, and onCreate then stops this
     * service.
     */
    public boolean initOverlay() {
        boolean overlayShown = false;
        // Below API 23 there is no runtime overlay check here; showOverlayViews still makes its
        // own check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (hasOverlayPermissionFlag()) {
                    // The flag shows the user already saw the settings page and still did not
                    // grant permission, so the lock screen feature is switched off instead of
                    // asking again.
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (WeatherUtils.isServiceRunning(context, ServiceLockScreen.class)) {
                        context.stopService(new Intent(context, ServiceLockScreen.class));
                    }
                    sendBroadcast(new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.pro.weather.unlock"));
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The flag is set after the settings page opens. This call returns false, so
                    // the service stops, and the next creation without permission takes the branch
                    // that switches the feature off.
                    SharedPreference.setInt(context, overlayPermissionKey, 1);
                }
            } else {
                overlayShown = showOverlayViews();
            }
        } else {
            overlayShown = showOverlayViews();
        }
        return overlayShown;
    }

    /**
     * Adds two windows: a zero-size non-focusable one holding blankView and a full-screen one
     * holding contentView. Errors are printed, and the result is false unless both were added.
     */
    public boolean showOverlayViews() {
        // If permission is missing, neither window is added and the result is false.
        if (RuntimePermissions.checkOverlayPermission(this)) {
            try {
                WindowManager.LayoutParams blankViewParams = new WindowManager.LayoutParams(
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);

                WindowManager manager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
                manager.addView(blankView, blankViewParams);

                WindowManager.LayoutParams contentViewParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                windowManager.addView(contentView, contentViewParams);
                // Reached only after both addView calls succeed. If the second one throws, the
                // first window stays added and false is returned.
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // With lock screen and news off the service stops before any view exists, so onDestroy must
        // handle null fields.
        if (!PreferenceHelper.isLockScreenEnable(context) && !WeatherNewsManager.isWeatherNewsEnabled(context)) {
            stopSelf();
        } else {
            notificationChecker = new NotificationChecker(context);
            // The views are created before initOverlay, because showOverlayViews adds them as
            // windows.
            blankView = new View(this);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            contentView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);

            if (initOverlay()) {
                // Views are looked up only after the overlay is shown; with no overlay, the
                // service stops and the view fields stay null.
                bindViews();
                // Only the first address in the stored list is shown.
                List<Address> data = ApplicationModules.getAddressList(context);
                if (data != null && !data.isEmpty()) {
                    address = data.get(0);
                    // The pages are bound at once, with the cached weather if there is any, then
                    // loadWeather refreshes it if it is stale.
                    weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
                    if (weatherEntity != null) {
                        // The cached entity's location name is overwritten with the current name
                        // of the address.
                        weatherEntity.setAddressFormatted(address.getFormatted_address());
                    }
                    bindWeather(weatherEntity);
                    loadWeather();

                    int currentapiVersion = Build.VERSION.SDK_INT;
                    // API 11 up to but not including 14 only dims the system bars; 14 and later
                    // take the branch below.
                    if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    } else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // Sticky immersive full screen without navigation bar
                        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                } else {
                    // With no stored address there is nothing to show, so the service stops even
                    // though the overlay is already up.
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        }
    }

    private void bindViews() {
        swipeLayout = (SwipeLayout) contentView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_lock_screen);
        background = (KenBurnsView) contentView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicatorLockScreen) contentView.findViewById(R.id.indicator_lock);
        // Radius is 5 dp in pixels: at density 2.0 it is 10 px.
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(5 * density);

        // Pull-to-refresh is off here, so the gesture does not fire the listener while it stays
        // disabled.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(() -> loadWeather());

        enableLeftSwipe(); // Default: left drag edge
    }

    /**
     * Dragging from the left edge pulls out img_background, and only that direction is allowed.
     * Each call adds the drag edge again.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Mirror of enableLeftSwipe: only the right edge is enabled.
     */
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    @Override
    public void onHourListTouched() {
        if (swipeLayout != null) {
            DebugLog.loge("");
            // Stops the swipe layout from taking touches, so the hourly list can scroll sideways.
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Page 0 unlocks from the left edge and page 1 from the right; any other page keeps the
     * current edge.
     */
    private void updateSwipeDirection() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    private void loadWeather() {
        // With no coordinates there is nothing to fetch and the spinner is never started.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        refreshLayout.setRefreshing(true);
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();

        if (WeatherUtils.isNetworkAvailable(this)) {
            // The cache is read again here, so weatherEntity may change before any network reply.
            weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
            // 900000 ms is 15 minutes. Data updated 10 minutes ago (600000 ms) is kept, and
            // nothing is rebound. Data 20 minutes old, or none, goes to the network.
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                refreshLayout.setRefreshing(false);
            } else {
                // The reply comes back through onSuccess, onError or onErrorResponse with the
                // LOCK_WEATHER type.
                new WeatherFetcher(RequestType.LOCK_WEATHER, this).getWeatherDataIfStale(lat, lng, 0L);
            }
        } else {
            refreshLayout.setRefreshing(false);
            // Without a network the spinner stops and the shown pages stay as they are.
            Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAdInteraction() {
        // If the app process is not running it is launched through its launcher intent. If it is
        // running but not in the foreground, the current MainActivity is finished and restarted in
        // a cleared task. If it is in the foreground, nothing happens.
        if (!WeatherUtils.isAppRunning(context, "com.gardadex.weather.forecast.awaraapps.pro.live.pro")) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.gardadex.weather.forecast.awaraapps.pro.live.pro");
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        } else if (!BaseApplication.isForeground()) {
            MainActivity.getInstance().finish();
            Intent start = new Intent(this, MainActivity.class);
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(start);
        }
    }

    /**
     * Every button handled here except Done closes the lock screen. Rate and share close it before
     * opening their target. Done closes it only when the lock screen preference is off, and then
     * also sends the unlock broadcast.
     */
    @Override
    public void onViewClicked(View view, boolean isOpen) {
        switch (view.getId()) {
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_camera_lock:
                onAdInteraction();
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                ShareHelper.openAppStorePage(context);
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                ShareHelper.shareApp(context);
                break;
            case R.id.tvDoneLock:
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.pro.weather.unlock"));
                }
                break;
        }
    }

    /**
     * Each step has its own try, so a failed window removal still lets the pager receiver be
     * released. pagerAdapter is null if the pages were never bound, and the catch absorbs that.
     */
    @Override
    public void onDestroy() {
        try {
            // Both fields are null when onCreate stopped before creating views, and then no
            // removal is tried.
            if (contentView != null && windowManager != null) {
                windowManager.removeView(contentView);
                windowManager.removeView(blankView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            pagerAdapter.releaseReceiver();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     Weather listener
     **/
    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        // Replies of other request types are ignored.
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                // The timestamp saved here is what loadWeather compares against the 15-minute
                // window.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // With no address the new data is shown but not saved.
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
                bindWeather(weatherEntity);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The adapter is built once, with or without weather data. Later calls hand it the new weather
     * and refresh its pages. The page and swipe listeners are added with the adapter, once.
     */
    private void bindWeather(WeatherEntity weatherEntity) {
        // Captured before the adapter may be created, so the listeners below are added only on the
        // first call.
        boolean firstBind = pagerAdapter == null;
        if (weatherEntity != null) {
            // The background follows the icon of the current conditions.
            background.setImageResource(WeatherUtils.getWeatherBackground(weatherEntity.getCurrently().getIcon()));
            String locationName = weatherEntity.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity, locationName, this, this, this,
                        notificationChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
            // On the first build this passes the same data the adapter was created with.
            pagerAdapter.setWeather(weatherEntity, locationName);
        } else if (pagerAdapter == null) {
            pagerAdapter = new LockScreenPagerAdapter(this, null, null, this, this, this,
                    notificationChecker, viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
        }

        pagerAdapter.refreshPages();
        if (!firstBind) {
            return;
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSwipeDirection();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe unlocks, which stops the service and removes the windows.
                unlock();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // A swipe that closes again restores the pager's full opacity.
                viewPager.setAlpha(1.0f);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // The pager fades over 300 px of drag: an offset of 0 gives alpha 1.0, 150 gives
                // 0.5 and 300 gives 0.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / (float) 300);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float scale, float angle) {

            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network errors only stop the spinner; the current pages stay.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(RequestType type, int error, String errorMess) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onUnlockBarTouched() {
        // While the unlock bar is touched, the pager does not intercept touches, so the drag stays
        // with the bar.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void unlock() {
        stopSelf();
        onDestroy();
    }

}
