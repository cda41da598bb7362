/*
 * Runs the home screen of a weather app: a pager of saved addresses, a splash phase, ads, location
 * detection, the lock-screen toggle and back navigation. onCreate registers five broadcast
 * receivers and builds the views. It then starts a splash countdown that waits for an open-app
 * interstitial, and once that ends, checkLocationStatus checks network, permission and GPS.
 * Address data moves from ApplicationModules into the shared addresses list, which always gets an
 * advertisement entry moved or added last, and then into a rebuilt or notified
 * AddressPagerAdapter. Location results come back through the address broadcast or through
 * onSuccess and onError. Child screens report back through onActivityResult by request code: 110
 * location picker, 115 Wi-Fi settings, 116 location settings, 1102 overlay permission, 888 radar.
 */
package com.gardadex.weather.forecast.awaraapps.pro;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gardadex.weather.forecast.awaraapps.pro.b.BaseActivity;
import com.gardadex.weather.forecast.awaraapps.pro.lockscreen.AddressPagerAdapter;
import com.gardadex.weather.forecast.awaraapps.pro.activities.MyLocationActivity;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.RadarActivity;
import com.gardadex.weather.forecast.awaraapps.pro.custom.CustomViewPager;
import com.gardadex.weather.forecast.awaraapps.pro.network.LocationFetcher;
import com.gardadex.weather.forecast.awaraapps.pro.network.MoreAppsFetcher;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.CountryTracker;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.ScreenMetrics;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AdsHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.PermissionHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.ShareHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.radar.RadarUtils;
import com.gardadex.weather.forecast.awaraapps.pro.fragments.NavigationDrawerFragment;
import com.gardadex.weather.forecast.awaraapps.pro.fragments.DailyWeatherFragment;
import com.gardadex.weather.forecast.awaraapps.pro.fragments.HourlyWeatherFragment;
import com.gardadex.weather.forecast.awaraapps.pro.fragments.HourlyFragment;
import com.gardadex.weather.forecast.awaraapps.pro.models.FamousCity;
import com.gardadex.weather.forecast.awaraapps.pro.models.LiveBackgroundRes;
import com.gardadex.weather.forecast.awaraapps.pro.models.LocationNetwork;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Geometry;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Location;
import com.gardadex.weather.forecast.awaraapps.pro.news.WeatherNewsManager;
import com.gardadex.weather.forecast.awaraapps.pro.service.LocationService;
import com.gardadex.weather.forecast.awaraapps.pro.service.NotificationService;
import com.gardadex.weather.forecast.awaraapps.pro.service.ServiceLockScreen;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.OnViewClickListener;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.LockStateListener;
import com.gardadex.weather.forecast.awaraapps.pro.weather.customview.HomePageChangeListener;
import com.gardadex.weather.forecast.awaraapps.pro.weather.indicator.CirclePageIndicator;
import com.gardadex.weather.forecast.awaraapps.pro.c.VideoBackgroundPlayer;
import com.google.gson.JsonObject;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ndiviapps.lib.LibraryInitializer;
import com.ndiviapps.lib.RateAppDialog;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the permission-result callback, the drawer's item callback (onItemSelected) and
 * LockStateListener, whose only effect here is to swap the lock icon.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, LockStateListener
{
    /**
     * Static and found by id in initViews. Drawer locking and opening elsewhere go through the
     * static NavigationDrawerFragment.drawerLayout and drawerView rather than through this field.
     */
    public static NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Detail fragments hold no references of their own here; refreshViews reloads their banners
     * only while they are non-null, and handleBack nulls all three after popping the back stack.
     */
    public        HourlyWeatherFragment    hourlyWeatherFragment;
    public        DailyWeatherFragment     dailyWeatherFragment;
    public        HourlyFragment           hourlyFragment;
    /**
     * Base splash length in milliseconds. startSplashCountdown adds 5000 ms when
     * FeatureFlags.IS_FULL_VERSION is false, so the total is then 7000 ms.
     */
    private static int                     splashDelayMs           = 2000;
    /**
     * Assigned to this in onCreate; getInstance returns it.
     */
    public static MainActivity             instance;
    /**
     * Shared with the pager adapter and the page-change listener. After every rebuild,
     * ensureAdPlaceholder puts the advertisement entry last. The receivers and onSuccess refill
     * this list in place and notify the adapter, while reloadAddresses replaces the reference and
     * so has to rebuild the adapter.
     */
    private        ArrayList<Address>      addresses               = new ArrayList<Address>();
    private        Toolbar                 toolbar;
    private        AddressPagerAdapter     pagerAdapter;
    private        boolean                 lockEnabled             = false;
    private        LinearLayout            titleLayout;
    private        LinearLayout            locationLayout;
    private        CustomViewPager         viewPager;
    private LocationFetcher     locationFetcher;
    private TextView            titleText;
    private int                 refreshCount            = 0;
    private int                 resumeCount             = 0;
    private ImageView           locationButton;
    private ImageView           giftButton;
    private ImageView           lockButton;
    private LinearLayout        lockLayout;
    private TextView            lockText;
    /**
     * Its meaning depends on the background mode. In image mode it is a drawable id from
     * getWeatherBackground; in live mode it is the value from getColorBackgroundRes, which is
     * passed to setBackgroundColor. Zero means no weather background has been chosen yet.
     */
    private int                 backgroundRes;
    /**
     * Read from the stored KEY_FIRT_SETTINGS flag. While true, the GPS-settings dialog may be
     * offered once at startup; checkLocationStatus then clears it both here and in storage.
     */
    private boolean             firstSettings           = false;
    private ProgressDialog      progressDialog;
    /**
     * Set when the user taps the location button. It makes the next address result jump to page 1
     * once. Cancelling the accuracy dialog or denying the location permission clears it.
     */
    private boolean             detectPending           = false;
    private ImageView           backgroundView;
    private RelativeLayout      optionHomeLayout;
    /**
     * Refreshed in loadAddresses from KEY_CURRENT_LOCATION; other methods read the preference
     * again into their own locals.
     */
    private boolean             currentLocationEnabled;
    private CirclePageIndicator pageIndicator;
    private HomePageChangeListener     pageChangeListener;
    /**
     * Both come from the launching intent in initViews. Whenever hasWidget is true, the pager is
     * moved to widgetLocation after each rebuild; tapping the location button clears hasWidget so
     * that detection results take over.
     */
    private String widgetLocation;
    private boolean hasWidget;
    /**
     * Set from the OPEN_APP_SETTINGS extra. handleOpenSettingsIntent then opens the drawer, and
     * scheduleProPrompt skips the pro dialog.
     */
    public  boolean openSettingsRequested = false;
    /**
     * Lets the drawer's news toggle turn news off once without asking; the drawer clears it.
     */
    public  boolean skipNewsOffDialog = false;
    private String       currentTitle;
    private AlertDialog  exitDialog;
    /**
     * True between onStop and onResume. onSplashTimeout won't show the splash interstitial while
     * it is set.
     */
    public  volatile boolean stopped = false;
    private LockStateListener          lockStateListener;
    /**
     * Set by the locale receiver; onRestoreInstanceState then restarts the activity.
     */
    public  volatile boolean restoreRequested = false;
    /**
     * Cleared in onDestroy so that late location callbacks in onSuccess and onError are ignored.
     */
    public  volatile boolean active = true;
    /**
     * Set when showInterstitialEvery3 shows the shared interstitial; onExitRequested then skips
     * the exit ad.
     */
    public  volatile boolean interstitialShown = false;
    /**
     * Each pending flag records why the shared interstitial was shown, so its listener knows what
     * to do next: onAdClosed resumes startup for the splash, and onAdOpened opens the exit dialog
     * for the exit.
     */
    private volatile boolean splashAdPending = false;
    private volatile boolean exitAdPending = false;
    private Handler      handler = new Handler();
    /**
     * Video resource last chosen by setBackgroundKey, replayed by applyBackground and
     * onNavigationIconClicked in live mode.
     */
    private int          videoResId = 0;
    /**
     * Last live-background key applied; a repeated key only recolors and doesn't restart the
     * video.
     */
    private String       currentBackgroundKey = null;
    /**
     * One interstitial serves the splash, the exit path and showInterstitialEvery3. It stays null
     * when ads are off or offline, and goes back to null after a failed load.
     */
    InterstitialAd interstitialAd;
    /**
     * Kept so that onTick can cancel the countdown early.
     */
    CountDownTimer         splashTimer;
    private VideoBackgroundPlayer videoPlayer;
    /**
     * Loading overlay bound by ButterKnife.bind in onCreate. While it is visible, handleBack does
     * nothing. Only onSplashTimeout and the splash ad's close hide it.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    /**
     * Created lazily by applyTitleEllipsis on the main thread.
     */
    Handler titleHandler;
    Runnable marqueeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A limit of -1 makes the marquee repeat indefinitely.
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };
    View                           splashView;
    private RelativeLayout         videoContainer;
    // Waits until the rate dialog is dismissed, then closes the app
    private Runnable               exitRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (RateAppDialog.isDismissed())
            {
                // Resets the shared dismissal flag so that a later rate dialog is waited on from
                // scratch.
                RateAppDialog.setDismissed(false);
                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                handler = null;
                finish();

            } else
            {
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Handles the location service's broadcast. An extra named DETECT_LOCATION asks for IP-based
     * detection; anything else means the stored address list changed.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION"))
            {
                detectCurrentLocation(true);
            } else
            {
                hideProgress();
                // The list is refilled in place so that the existing adapter, which holds this
                // same list, only needs notifyDataSetChanged.
                List<Address> addressList = ApplicationModules.getAddressList(context);
                addresses.clear();
                addresses.addAll(addressList);
                ensureAdPlaceholder(addresses);
                if (pagerAdapter == null)
                {
                    setupPager();
                } else
                {
                    pagerAdapter.notifyDataSetChanged();
                }

                // detectPending means the user asked for the current location, so page 1, the
                // first address, is selected, once.
                if (viewPager != null && addresses.size() >= 2 && detectPending)
                {
                    detectPending = false;
                    viewPager.setCurrentItem(1);
                }
                // Whatever page is current, page 1 is refreshed when selected, because it is the
                // one that shows the detected location after the jump above.
                if (viewPager.getCurrentItem() == 1)
                {
                    pagerAdapter.updateFragment(1);
                }
            }

        }
    };
    /**
     * The locale change is only recorded here; the restart happens in onRestoreInstanceState.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            restoreRequested = true;
        }
    };
    /**
     * Counts calls to showInterstitialEvery3; it starts at zero, so the first call can show an ad.
     */
    private int     adCounter = 0;
    /**
     * Runs on each connectivity change. CONNECTIVITY_ACTION is a sticky broadcast, so it also runs
     * right after registration in onCreate. When online it dismisses the no-network dialog, loads
     * banners, and either detects the location or reloads the pager.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean networkConnected = false;
            try
            {
                // If the availability check throws, networkConnected stays false and the offline
                // branch runs.
                networkConnected = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception e)
            {

            }
            try
            {
                if (networkConnected)
                {
                    if (noNetworkDialog != null && noNetworkDialog.isShowing())
                    {
                        noNetworkDialog.dismiss();
                    }
                    loadBannerAds();
                    boolean currentLocationEnable = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    // Detection is only needed when current location is enabled and nothing is
                    // stored yet; otherwise reloadAddresses rebuilds the pager from storage.
                    if (ApplicationModules.getCurrentAddress(getContext()) == null && currentLocationEnable)
                    {
                        detectCurrentLocation(true);

                    } else
                    {
                        reloadAddresses();
                    }
                } else
                {
                    hideProgress();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast
                            .LENGTH_LONG).show();
                }
            } catch (Exception e)
            {
            }


        }
    };
    private AlertDialog            noNetworkDialog;
    /**
     * Keeps the home lock icon in step when another component toggles the lock screen, and
     * refreshes the drawer by calling its onResume directly.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context))
            {
                lockButton.setImageResource(R.drawable.ic_lock_home);
            } else
            {
                lockButton.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawerFragment != null)
            {
                navigationDrawerFragment.onResume();
            }


        }
    };
    private MaterialDialog       permissionDialog;

    /**
     * ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, as
     * this one is in onCreate.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppConstants.timeUpdater.updateTime();
        }
    };

    /**
     * Receives the lock-state changes made from the home lock toggle and from the
     * overlay-permission result.
     */
    public void setLockStateListener(LockStateListener lockStateListener)
    {
        this.lockStateListener = lockStateListener;
    }

    private ConnectivityManager connectivityManager;

    public static MainActivity getInstance()
    {
        if (instance == null)
        {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Passing null instead of savedInstanceState means the framework restores no saved
        // fragments, so the drawer and pager are always built fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        ButterKnife.bind(this);
        UtilsLib.preventCrashError(this);
        locationFetcher = new LocationFetcher(this);

        initRadarMapSize();

        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // All five receivers registered here are unregistered in onDestroy; adding one here needs
        // a matching unregister there.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager
                .CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent
                .ACTION_LOCALE_CHANGED));
        registerReceiver(addressReceiver, new IntentFilter("com.gardadex.weather.forecast.awaraapps.pro.live.proBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(lockReceiver, new IntentFilter("com.gardadex.weather.forecast.awaraapps.pro.live.pro.weather.unlock"));

        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // initViews must run before the splash countdown, because startSplashCountdown uses
        // splashView, which initViews looks up.
        initViews();


        new Thread(this::loadSplashInterstitial).run();

        // The countdown ends in onSplashTimeout, either early from onTick or on onFinish, and that
        // leads on to checkLocationStatus.
        startSplashCountdown();
        loadFamousCities();

        // Library setup, banners and the gift ad wait 2000 ms after creation.
        new Handler().postDelayed(() ->
        {
            initLibrary();
            loadBannerAds();
            loadGiftAd();
        }, 2000);

        scheduleOldDataCleanup();
        fetchMoreApps();
    }

    /**
     * Runs once the splash phase ends. Online with permission, it either offers GPS settings (only
     * on the first run with GPS off) or starts location updates. Offline it skips location
     * entirely. The lock service, the settings intent, the pro prompt and the overlay prompt
     * follow in every case.
     */
    private void checkLocationStatus()
    {
        if (WeatherUtils.isNetworkAvailable(this))
        {
            if (RuntimePermissions.checkAccessLocationPermission(getContext()))
            {
                // firstSettings is cleared in memory and in storage before the dialog shows, so
                // the prompt appears at most once across launches.
                if (!isGpsEnabled() && firstSettings)
                {
                    firstSettings = false;

                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();

                } else
                {
                    startLocationUpdates();
                }
            } else
            {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        updateLockService();
        handleOpenSettingsIntent();
        scheduleProPrompt();
        // Passing true lets the prompt turn news off instead of asking, after two earlier cancels.
        showOverlayPermissionPrompt(true);
    }

    /**
     * Called from onTick or onFinish; the countdown is cancelled first in the onTick case, so
     * normally only one of these paths fires.
     */
    final void onSplashTimeout()
    {
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded())
        {
            splashAdPending = true;
            interstitialAd.show();
        } else
        {
            checkLocationStatus();
            mProgressLoading.setVisibility(View.GONE);
        }
        // The splash image goes in both branches; the loading overlay stays up during the ad until
        // onAdClosed hides it.
        splashView.setVisibility(View.GONE);

    }

    /**
     * Ticks every 100 ms. While the interstitial exists but isn't loaded, or the app is in the
     * background, it keeps waiting; otherwise it stops and ends the splash at once.
     */
    private void startSplashCountdown()
    {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        final long baseMs  = MainActivity.splashDelayMs;
        // The extra wait gives the splash interstitial more time to load in the ad-supported
        // build.
        final long extraMs = FeatureFlags.IS_FULL_VERSION ? 0L : 5000L;
        final long totalMs = baseMs + extraMs;
        splashTimer = new CountDownTimer(totalMs, 100)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Keeps waiting while an interstitial is loading; the splash image is hidden after the base delay
                if (interstitialAd != null && (interstitialAd == null || !interstitialAd.isLoaded() || !BaseApplication.isForeground()))
                {
                    // Elapsed time is totalMs minus millisUntilFinished. With 7000 ms total, a
                    // tick with 4900 ms left means 2100 ms elapsed, which is at least the 2000 ms
                    // base, so the image hides while the overlay keeps the wait visible.
                    if (totalMs - millisUntilFinished >= baseMs)
                    {
                        splashView.setVisibility(View.GONE);

                    }
                } else
                {
                    // When interstitialAd is null (ads off, offline, or failed load), this branch
                    // runs on the first tick, so startup doesn't wait out the full countdown.
                    splashTimer.cancel();
                    onSplashTimeout();
                }
            }

            @Override
            public void onFinish()
            {
                onSplashTimeout();
            }
        };
        splashTimer.start();
    }

    /**
     * The flag survives into the posted check, so setting openSettingsRequested from elsewhere
     * within the 200 ms also opens the drawer.
     */
    public void handleOpenSettingsIntent()
    {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS"))
        {
            openSettingsRequested = true;
        }
        new Handler().postDelayed(() ->
        {
            if (openSettingsRequested)
            {
                onNavigationIconClicked();
            }
        }, 200);
    }

    /**
     * When the shared interstitial is loaded and hasn't been shown from showInterstitialEvery3,
     * the ad is shown and its onAdOpened opens the exit dialog; otherwise the dialog opens
     * directly.
     */
    public void onExitRequested()
    {
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialShown)
        {
            exitAdPending = true;
            interstitialAd.show();
        } else
        {
            showExitDialog();
        }
    }

    /**
     * Persistent count of cancels on the overlay prompt. After two, showOverlayPermissionPrompt
     * called with allowTurnOffNews true turns news off instead of asking again.
     */
    private void incrementOverlayCancelCount()
    {
        int count = SharedPreference.getInt(this, "com.gardadex.weather.forecast.awaraapps.pro.live.proCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1;
        SharedPreference.setInt(this, "com.gardadex.weather.forecast.awaraapps.pro.live.proCOUNT_CANCEL_OVERLAY_PERMISSION", count);
    }

    /**
     * True once the stored cancel count reaches 2; the count only grows, so this never turns false
     * again.
     */
    private boolean overlayCancelledTwice()
    {

        return SharedPreference.getInt(this, "com.gardadex.weather.forecast.awaraapps.pro.live.proCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Does nothing unless weather news is on and overlay permission is missing.
     */
    public void showOverlayPermissionPrompt(boolean allowTurnOffNews)
    {
        if (WeatherNewsManager.isWeatherNewsEnabled(getContext()) && !WeatherUtils.canDrawOverlays(this))
        {
            // Guards against stacking a second copy of the dialog on top of one already visible.
            if (permissionDialog != null && permissionDialog.isShowing())
            {
                return;
            }
            if (overlayCancelledTwice() && allowTurnOffNews)
            {

                WeatherNewsManager.setWeatherNewsEnabled(getContext(), false);

            } else
            {
                permissionDialog = new MaterialDialog.Builder(getContext()).title(R.string.lbl_today_weather_news).content(R.string
                        .lbl_description_today_weather_news_permission).negativeText(R.string.button_cancel)
                        .onNegative((dialog, which) -> incrementOverlayCancelCount()).positiveText(R.string.lbl_grant).onPositive((dialog, which) -> RuntimePermissions
                        .requestOverlayPermission(this)).build();
                permissionDialog.show();
            }
        }
    }


    /**
     * Builds the interstitial shared by the splash, exit and every-third-back paths. It stays null
     * when ads are disabled or there is no connection.
     */
    private void loadSplashInterstitial()
    {

        if (FeatureFlags.IS_ADS_ENABLED && UtilsLib.isNetworkConnect(getContext()))
        {
            interstitialAd = AdsHelper.createOpenAppInterstitial(getContext(), new AdListener()
            {
                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    super.onAdFailedToLoad(errorCode);
                    // Nulling the field lets the splash countdown stop waiting on its next tick.
                    interstitialAd = null;
                }

                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                    // The exit dialog is created while the ad is open, so it is waiting underneath
                    // when the ad closes.
                    if (exitAdPending)
                    {
                        exitAdPending = false;
                        showExitDialog();

                    }
                }

                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    // Only a splash-triggered ad resumes startup here; closing an exit or
                    // back-navigation ad changes nothing.
                    if (splashAdPending)
                    {
                        splashAdPending = false;
                        mProgressLoading.setVisibility(View.GONE);

                        checkLocationStatus();
                    }
                }
            });
        }

    }

    private void fetchMoreApps()
    {
        new MoreAppsFetcher(getApplicationContext()).loadMoreApps();
    }

    /**
     * The hourly-weather cleanup runs 3000 ms after creation, away from the busy startup path.
     */
    private void scheduleOldDataCleanup()
    {
        new Handler().postDelayed(() ->
        {
            ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getContext());
        }, 3000);
    }

    /**
     * Counts prompt opportunities in storage and shows the pro dialog on the 3rd, then jumps the
     * count to 5, so it next shows at counts 10, 15 and so on, that is on the 8th, 13th and later
     * calls. OK or No Thanks sets the disable flag, which stops all counting.
     */
    private void scheduleProPrompt()
    {
        if (!FeatureFlags.IS_FULL_VERSION && !openSettingsRequested)
        {
            new Handler().postDelayed(() ->
            {

                if (!SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false))
                {
                    int getProAppVersionCount = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0);
                    getProAppVersionCount++;
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION",
                            getProAppVersionCount);
                    // Tracing from a stored 2: the count becomes 3, matches, is stored as 5 and
                    // the dialog shows. The next call stores 6, and nothing shows until the stored
                    // count reaches 10.
                    if (getProAppVersionCount > 0 && (getProAppVersionCount == 3 || getProAppVersionCount % 5 == 0))
                    {
                        if (getProAppVersionCount == 3)
                        {
                            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                        }
                        showGetProDialog();
                    }
                }
            }, 500);
        }
    }

    /**
     * Later only dismisses, so the counting goes on. Both OK and No Thanks set the disable flag,
     * and OK also opens the pro version page.
     */
    public void showGetProDialog()
    {
        new MaterialDialog.Builder(this).content(R.string.lbl_get_pro_version_title).negativeText(getString(R.string.lbl_later)).positiveText(getString(R.string.lbl_ok)).onPositive((dialog, which) ->
        {

            SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
            ShareHelper.openProVersionPage(getContext());
        }).neutralText(getString(R.string.lbl_no_thanks)).onNeutral((dialog,
                                                    which) -> SharedPreference.setBoolean(getContext(),
                "GET_PRO_APP_VERSION_DISABLE", true)).build().show();
    }

    /**
     * LocationService is started whether or not the accuracy dialog appears. The return value is
     * always true.
     */
    public boolean startLocationUpdates()
    {
        if (!isLocationModeOn() && isGpsEnabled())
        {
            showLocationAccuracyDialog();
        }
        startService(new Intent(MainActivity.this, LocationService.class));
        return true;
    }


    /**
     * On API 19 and above, only high-accuracy mode counts. For example, battery-saving mode
     * returns false, and if GPS is on, startLocationUpdates then shows the accuracy dialog. A
     * missing setting leaves mode at OFF, which gives false.
     */
    public boolean isLocationModeOn()
    {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= 19)
        {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try
            {
                mode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e)
            {
                e.printStackTrace();
            }
            result = (mode != Settings.Secure.LOCATION_MODE_OFF)
                    && (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else
        {
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Below API 19, any non-empty list of allowed providers counts as on.
            result = !android.text.TextUtils.isEmpty(locationProviders);
        }

        return result;
    }

    /**
     * Cannot be dismissed by tapping outside. Cancel drops the pending detection and its progress
     * dialog; Settings returns through request code 116.
     */
    private void showLocationAccuracyDialog()
    {
        new MaterialDialog.Builder(getContext()).content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false).negativeText(R.string
                .button_cancel).onNegative((dialog, which) ->
        {
            detectPending = false;
            hideProgress();
        }).positiveText(R.string.settings).onPositive((dialog, which) ->
        {
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(myIntent, 116);
        }).build().show();
    }


    /**
     * Reloads the current page and the banners of any detail fragment still attached. onResume, a
     * banner load and handleBack call it.
     */
    private void refreshViews()
    {


        if (pagerAdapter != null && viewPager != null)
        {
            pagerAdapter.refreshFragment(viewPager.getCurrentItem());
        }

        if (dailyWeatherFragment != null)
        {
            dailyWeatherFragment.loadBanner();
        }
        if (hourlyWeatherFragment != null)
        {
            hourlyWeatherFragment.loadBannerAd();
        }
        if (hourlyFragment != null)
        {
            hourlyFragment.setupBanner();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The live video is reloaded here and paused in onPause, so the two calls stay balanced
        // across the lifecycle.
        if (WeatherUtils.isLiveBackground())
        {
            videoPlayer.reload();
        }
        stopped = false;
        // Marks the app as foreground, which the splash countdown checks before ending early;
        // onPause reverses it.
        BaseApplication.enterForeground();
        refreshLockIcon();
        refreshViews();
        if (pagerAdapter != null)
        {
            pagerAdapter.loadRadar(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        BaseApplication.enterBackground();
        if (WeatherUtils.isLiveBackground())
        {
            videoPlayer.pause();
        }
    }

    /**
     * Leaving the screen turns full-screen mode off. The stopped flag keeps the splash ad from
     * showing over a hidden activity.
     */
    @Override
    protected void onStop()
    {
        stopped = true;
        WeatherUtils.setFullScreen(this, false);
        super.onStop();
    }

    /**
     * Clearing active first makes any location callback that arrives during teardown a no-op.
     */
    @Override
    protected void onDestroy()
    {
        active = false;
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);

        super.onDestroy();
    }

    /**
     * Sets the shared radar thumbnail size in dp. A 1080 px wide screen at density 3 is 360 dp, so
     * the width becomes 395 dp and the height is fixed at 220.
     */
    private void initRadarMapSize()
    {
        int screenWidthPixels = ScreenMetrics.getScreenWidth(getContext());
        int screenWidthDp    = (int) UtilsLib.convertPixelsToDp(getContext(), screenWidthPixels);
        RadarUtils.smallMapWidth = screenWidthDp + 35;
        RadarUtils.smallMapHeight = 220;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        scheduleOngoingNotification();
    }

    /**
     * Runs on every onStart while the ongoing-notification preference is on. The first alarm fires
     * at the current time, repeats every 30 minutes, and the service is also started directly.
     */
    public void scheduleOngoingNotification()
    {
        boolean enabled = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (enabled)
        {
            Intent intent = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT drops any earlier identical PendingIntent before creating a new
            // one.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent
                    .FLAG_CANCEL_CURRENT);
            Calendar calendar = Calendar.getInstance();
            //30 minute run-time
            int interval = 1000 * 60 * 30;
            // 1000 × 60 × 30 = 1,800,000 ms between runs.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval,
                    pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }

    /**
     * When the locale changed while the activity was away, it relaunches itself with CLEAR_TOP and
     * NEW_TASK and finishes, so its resources are reloaded in the new language.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (restoreRequested)
        {
            Intent refresh = new Intent(this, MainActivity.class);
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(refresh);
            finish();
        }
    }

    /**
     * Creates the home, ads-page and exit-dialog banners and stores them in static AppConstants
     * fields, where fragments and the exit dialog pick them up.
     */
    private void loadBannerAds()
    {
        if (FeatureFlags.IS_ADS_ENABLED && UtilsLib.isNetworkConnect(getContext()))
        {
            new Thread(this::loadBannerOne).run();
            new Thread(this::loadBannerFive).run();
            new Thread(this::loadBannerFour).run();
        }

    }

    private void loadBannerOne()
    {


        AppConstants.adBannerOne = AdsHelper.createHomeBannerAd(getContext(), new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        super.onAdFailedToLoad(errorCode);
                        AppConstants.adBannerOne.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();
                        AppConstants.adBannerOne.setVisibility(View.VISIBLE);
                        // A late-loading home banner triggers refreshViews so the visible page and
                        // detail fragments can place it.
                        refreshViews();
                    }
                }
        );

    }

    private void loadBannerFive()
    {


        AppConstants.adBannerFive = AdsHelper.createAdsPageBanner(getContext(), new AdListener()
                {


                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        super.onAdFailedToLoad(errorCode);
                        AppConstants.adBannerFive.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();
                        AppConstants.adBannerFive.setVisibility(View.VISIBLE);

                    }
                }
        );

    }


    /**
     * Its banner is the one showExitDialog places in its container.
     */
    private void loadBannerFour()
    {
        if (FeatureFlags.IS_ADS_ENABLED)
        {
            AppConstants.adBannerFour = AdsHelper.createExitDialogBanner(this, new AdListener()
                    {


                        @Override
                        public void onAdLoaded()
                        {
                            super.onAdLoaded();
                            if (AppConstants.adBannerFour != null)
                            {
                                AppConstants.adBannerFour.setVisibility(View.VISIBLE);

                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            super.onAdFailedToLoad(errorCode);
                            if (AppConstants.adBannerFour != null)
                            {
                                AppConstants.adBannerFour.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        }
    }


    /**
     * Counts reload attempts after failed gift-ad loads; it is reset on close or after the third
     * retry.
     */
    private int interstitialRetries = 0;

    /**
     * The gift button stays hidden until an ad has loaded. A failed load is retried up to three
     * times, then the retry count resets. The listener's onAdClosed also resets it, hides the button and
     * requests a fresh ad.
     */
    private void loadGiftAd()
    {
        giftButton.setVisibility(View.GONE);
        if (FeatureFlags.IS_ADS_ENABLED && UtilsLib.isNetworkConnect(this))
        {
            AppConstants.interstitialAd = AdsHelper.createGiftInterstitial(getContext());
            AppConstants.interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    giftButton.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed()
                {
                    giftButton.setVisibility(View.GONE);
                    interstitialRetries = 0;
                    AppConstants.interstitialAd.loadAd(AdsHelper.buildAdRequest(getContext()));
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    giftButton.setVisibility(View.GONE);
                    // Tracing failures: the first failure sees 0 and reloads (count 1), the second
                    // reloads (2), the third reloads (3), and the fourth sees 3, resets to 0 and
                    // stops, so one initial load plus three retries.
                    if (interstitialRetries < 3)
                    {
                        AppConstants.interstitialAd.loadAd(AdsHelper.buildAdRequest(getContext()));
                        interstitialRetries++;
                    } else
                    {
                        interstitialRetries = 0;
                    }
                }
            });
        }
    }

    /**
     * Checks only the GPS provider; network-based location alone reports false.
     */
    public boolean isGpsEnabled()
    {
        LocationManager locationManager
                = (LocationManager) MainActivity.this.getSystemService(Context.LOCATION_SERVICE
        );
        boolean locationEnable = locationManager.isProviderEnabled(LocationManager
                .GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + locationEnable);
        return locationEnable;
    }


    /**
     * Cannot be cancelled by tapping outside. Settings returns through request code 116.
     */
    private void showGpsSettingsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MainActivity.this.startActivityForResult(myIntent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancelling during a user-requested detection falls back to IP-based detection;
                // otherwise the location service starts anyway.
                if (detectPending)
                {
                    detectCurrentLocation(true);

                } else
                {
                    startService(new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 1004 is the location permission request and 1010 is phone state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
            grantResults)
    {
        switch (requestCode)
        {
            case 1004:

                // An empty result array, as when the request is interrupted, counts as denied.
                boolean allowed = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (allowed)
                {
                    if (!isGpsEnabled())
                    {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    } else
                    {
                        startLocationUpdates();
                    }


                } else
                {

                    // Denial cancels the pending jump to page 1 and tries IP-based detection,
                    // which still needs network access and the current-location preference.
                    detectPending = false;
                    detectCurrentLocation(true);
                }
                break;
            // Granting phone state needs no action; a denial only shows a toast when the system
            // would still show a rationale.
            case 1010:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager
                        .PERMISSION_GRANTED))
                {
                } else
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                    {
                        UtilsLib.showToast(this, getString(R.string
                                .lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
        }
    }

    /**
     * Returns true after opening Wi-Fi settings (result code 115) when there is no connected
     * network, and false when already connected.
     */
    public boolean checkNetworkAndOpenSettings()
    {
        NetworkInfo networkInfo     = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected())
        {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                    115);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Makes the running lock service match the stored KEY_LOCK_SCREEN preference.
     */
    private void updateLockService()
    {
        boolean isEnable = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (isEnable)
        {
            startLockService();

        } else
        {
            stopLockService();
        }
    }


    private void startLockService()
    {
        startService(new Intent(this, ServiceLockScreen.class));
        // 500 ms after the service starts, the phone-state permission is requested if it is
        // missing; the answer arrives as request code 1010.
        new Handler().postDelayed(() ->
        {
            if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext()))
            {
                PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
            }

        }, 500);

    }

    private void stopLockService()
    {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Exceptions from the library setup are only printed, so startup continues without it.
     */
    private void initLibrary()
    {
        try
        {
            LibraryInitializer.init(this);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any earlier dialog is dismissed first, so progressDialog only refers to the one on screen.
     * The dialog cannot be cancelled by the user; hideProgress or an error path must close it.
     */
    private void showProgress(String message)
    {
        try
        {
            hideProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs from initViews before the pager exists, so it only fills the list. Offline, it shows
     * the no-network dialog instead of starting detection.
     */
    private void loadAddresses()
    {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdPlaceholder(addresses);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (WeatherUtils.isNetworkAvailable(this))
        {
            Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
            if (currentLocationEnabled && (currentAddress == null || currentAddress.getGeometry() == null))
            {
                detectCurrentLocation(true);

            }
        } else
        {
            showNoNetworkDialog();

        }
    }

    /**
     * Skips work while a lookup is already running, while offline, or while current location is
     * off, so repeated calls don't stack requests or progress dialogs. The result arrives in
     * onSuccess or onError.
     */
    private void detectCurrentLocation(boolean showLoading)
    {
        if (!locationFetcher.isLocating() && WeatherUtils.isNetworkAvailable(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this))
        {
            DebugLog.loge("requestLocationIP");
            if (showLoading)
            {
                showProgress(getString(R.string.alert_detecting_data));
            }
            locationFetcher.detectLocation(getContext());
        }
    }

    /**
     * Kept in noNetworkDialog so networkReceiver and the request code 115 result can dismiss it on
     * reconnect.
     */
    private void showNoNetworkDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                checkNetworkAndOpenSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {


                dialog.dismiss();

            }
        });
        builder.setCancelable(false);
        noNetworkDialog = builder.create();
        noNetworkDialog.show();
    }


    /**
     * Creates a new adapter over the current addresses list on every call; any exception is
     * swallowed, leaving the old adapter in place.
     */
    private void setupPager()
    {
        try
        {
            pagerAdapter = new AddressPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);

            final float density = getResources().getDisplayMetrics().density;
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new HomePageChangeListener(viewPager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            // With two or more entries (a real address plus the advertisement entry), the pager
            // opens on position 1.
            if (addresses.size() >= 2)
            {
                viewPager.setCurrentItem(1);
            }
            // ensureAdPlaceholder leaves at least one entry, so get(0) has an element; with no
            // saved addresses the title is the advertisement entry's name.
            setActionTitle(addresses.get(0).getFormatted_address());
            if (addresses.size() == 1)
            {
                pagerAdapter.updateFragment(0);
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {

                    // Each page change resets the home background to the partly-cloudy color and
                    // hides the video container until a new background key is applied.
                    int colorId = R.color.color_bg_partly_cloudy_day;
                    int color   = ContextCompat.getColor(MainActivity.this, colorId);
                    backgroundView.setBackgroundColor(color);
                    videoContainer.clearAnimation();
                    videoContainer.setVisibility(View.GONE);


                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });
        } catch (Exception e)
        {
        }
    }

    /**
     * Matches formatted addresses ignoring case and moves to position i + 1 for the address at
     * index i; with no match, the pager stays put.
     */
    private void selectAddress(String name)
    {
        if (viewPager != null)
        {
            for (int i = 0; i < addresses.size(); i++)
            {
                Address address = addresses.get(i);
                String  formattedAddress = address.getFormatted_address();
                if (formattedAddress.equalsIgnoreCase(name))
                {
                    viewPager.setCurrentItem(i + 1);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the list reference with a fresh copy, so the adapter must be rebuilt; only
     * notifying the old adapter would leave it on the old list.
     */
    public void reloadAddresses()
    {
        List<Address> list  = ApplicationModules.getAddressList(getContext());
        ArrayList<Address> tmpList = new ArrayList<Address>(list);
        ensureAdPlaceholder(tmpList);
        if (tmpList != null)
        {
            addresses = tmpList;
            setupPager();
            if (hasWidget)
            {
                selectAddress(widgetLocation);
            }

        }

    }

    /**
     * Wires every home view and listener. The pager is built 1000 ms later, and the splash
     * countdown depends on splashView being found here.
     */
    private void initViews()
    {
        boolean currentLocationEnable = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Addresses load before viewPager is looked up, which is why loadAddresses only fills the
        // list and leaves the pager to the delayed setupPager.
        loadAddresses();
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        // Builds the pager one second after creation; after setupPager, the page named by the
        // widget is selected.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setupPager();
                if (hasWidget)
                {
                    selectAddress(widgetLocation);
                }
            }
        }, 1000);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View         drawerView   = findViewById(R.id.navigation_drawer);
        optionHomeLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        backgroundView = (ImageView) findViewById(R.id.ivHome);
        locationButton = (ImageView) findViewById(R.id.ivLocation);
        giftButton = (ImageView) findViewById(R.id.iv_gift_home);
        lockButton = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockText = (TextView) findViewById(R.id.tv_lock_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);

        giftButton.setVisibility(View.GONE);
        // The pager's own listener hides the container on every page change, live or not.
        videoContainer = (RelativeLayout) findViewById(R.id.rll_video);

        // In live mode a video player is created and the container starts visible over the
        // partly-cloudy color; otherwise a static image is loaded and videoPlayer stays null.
        if (WeatherUtils.isLiveBackground())
        {
            VideoView videoView = (VideoView) findViewById(R.id.videoViewHome);
            videoPlayer = new VideoBackgroundPlayer(videoView, getPackageName());
            videoPlayer.setupListeners();
            int colorId = R.color.color_bg_partly_cloudy_day;
            int color   = ContextCompat.getColor(this, colorId);
            backgroundView.setBackgroundColor(color);
            videoContainer.setBackgroundColor(color);
            videoContainer.setVisibility(View.VISIBLE);
        } else
        {
            WeatherUtils.loadBackground(this, R.drawable.bg1, backgroundView);
        }

        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setSettingsListener(MainActivity.this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // getting screen width
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        assert drawerView != null;
        // The drawer takes 80% of the screen width, for example 864 px on a 1080 px screen.
        drawerView.getLayoutParams().width = width * 8 / 10;
        if (currentLocationEnable)
        {
            locationButton.setVisibility(View.VISIBLE);
        } else
        {
            locationButton.setVisibility(View.GONE);
        }

        splashView.setVisibility(View.VISIBLE);

        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
            }

            @Override
            public void onDrawerOpened(View view)
            {
                viewPager.setClickable(false);

            }

            @Override
            public void onDrawerClosed(View view)
            {
                viewPager.setClickable(true);

            }

            @Override
            public void onDrawerStateChanged(int newState)
            {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onNavigationIconClicked();
            }
        });
        // The picker returns through request code 110. The drawer is locked closed until
        // onActivityResult unlocks it.
        titleLayout.setOnClickListener(new OnViewClickListener()
        {
            @Override
            public void onViewClick(View view)
            {
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START))
                {
                    if (WeatherUtils.isNetworkAvailable(MainActivity.this))
                    {
                        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(intent, 110);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(android.support.v4
                                .widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else
                    {
                        showNoNetworkDialog();
                    }
                }

            }
        });
        assert locationLayout != null;
        locationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hasWidget = false;
                // Setting detectPending first makes the result handler jump to page 1, whichever
                // path supplies the location.
                detectPending = true;
                if (WeatherUtils.isNetworkAvailable(MainActivity.this))
                {

                    if (RuntimePermissions.checkAccessLocationPermission(getContext()))
                    {
                        if (isGpsEnabled())
                        {
                            showProgress(getString(R.string.alert_detecting_data));
                            startLocationUpdates();
                        } else
                        {
                            showGpsSettingsDialog();
                        }

                    } else
                    {
                        RuntimePermissions.requestLocationPermission(getContext());
                    }
                } else
                {
                    showNoNetworkDialog();
                }

            }
        });

        // Shows the gift ad when online; offline, it opens Wi-Fi settings when no network is
        // connected.
        giftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (WeatherUtils.isNetworkAvailable(getContext()))
                {
                    showGiftAd();
                } else
                {
                    checkNetworkAndOpenSettings();
                }
            }
        });
        // Reads the stored state rather than a cached value. Turning the lock on needs overlay
        // permission; when it is missing, the permission request is made, and the result arrives
        // as code 1102. Turning it off asks first.
        lockLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lockEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",
                        getContext());

                AppConstants.debugMode = false;

                if (!lockEnabled)
                {
                    boolean canDrawOverlays = WeatherUtils.canDrawOverlays(MainActivity.this);
                    // With permission, the preference, icon, listener, toast and service are
                    // updated together, matching the granted branch of the 1102 result.
                    if (canDrawOverlays)
                    {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                        lockButton.setImageResource(R.drawable.ic_lock_home);
                        lockStateListener.onLockStateChanged(true, "LOCK_HOME");
                        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockService();


                    } else
                    {
                        RuntimePermissions.requestOverlayPermission(MainActivity.this);
                    }
                } else
                {
                    showTurnOffLockDialog();
                }
            }
        });
        refreshLockIcon();
    }


    public TextView getLockText()
    {
        return lockText;
    }

    /**
     * Up-navigation uses the same logic as the back button.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        handleBack();
        return super.onSupportNavigateUp();
    }

    /**
     * Turn off clears the preference, updates the icon and listener, and stops the service; Keep
     * changes nothing.
     */
    private void showTurnOffLockDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
                lockButton.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.onLockStateChanged(false, "LOCK_HOME");
                stopLockService();


            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Syncs the lock icon with the stored preference; onResume and initViews call it.
     */
    private void refreshLockIcon()
    {
        lockEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockEnabled)
        {
            lockButton.setImageResource(R.drawable.ic_lock_home);
        } else
        {
            lockButton.setImageResource(R.drawable.ic_unlock_home);
        }

    }

    /**
     * Enables or disables taps on the location and title areas together.
     */
    public void setLocationClickable(boolean clickable)
    {
        locationLayout.setClickable(clickable);
        titleLayout.setClickable(clickable);
    }

    public void setNavigationIcon(Drawable icon)
    {
        toolbar.setNavigationIcon(icon);

    }

    /**
     * currentTitle is kept so that handleBack and onNavigationIconClicked can restore the home
     * title after a detail screen.
     */
    public void setActionTitle(String title)
    {
        titleText.setText(title);
        applyTitleEllipsis();
        currentTitle = title;
    }

    // Shows the title ellipsized first and switches it to a marquee after three seconds
    public void applyTitleEllipsis()
    {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (titleHandler == null)
        {
            titleHandler = new Handler();
        }
        // Removing the pending runnable first means rapid title changes restart the 3-second wait
        // instead of queueing several marquee switches.
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }


    /**
     * Shows a plain background and hides the pager, location button and option bar; handleBack and
     * onNavigationIconClicked make the pager and option bar visible again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHomeBackground(int resid)
    {
        backgroundView.setBackgroundResource(resid);
        locationButton.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * Search mode shows the search image. Otherwise it restores the weather background, falling
     * back to bg1 when backgroundRes is 0, or replays the live video in live mode.
     */
    public void applyBackground(boolean isSearchMode)
    {
        if (!isSearchMode)
        {
            if (!WeatherUtils.isLiveBackground())
            {
                if (backgroundRes != 0)
                {
                    backgroundView.setBackgroundResource(backgroundRes);
                } else
                {
                    backgroundView.setBackgroundResource(R.drawable.bg1);
                }
            } else
            {
                // In live mode backgroundRes holds the color value stored by setBackgroundKey.
                videoPlayer.switchVideo(videoResId);
                videoContainer.setBackgroundColor(backgroundRes);
                backgroundView.setBackgroundColor(backgroundRes);
            }

        } else
        {
            backgroundView.setBackgroundResource(R.drawable.bg_search_location);
        }

    }


    /**
     * In image mode the key picks a drawable at once. In live mode the first call with a new key
     * switches the video and fades the container in; a repeat of the same key only reshows the
     * container and recolors.
     */
    public void setBackgroundKey(String key)
    {
        if (!WeatherUtils.isLiveBackground())
        {
            backgroundRes = WeatherUtils.getWeatherBackground(key);
            backgroundView.setImageResource(backgroundRes);

        } else
        {
            LiveBackgroundRes resources = WeatherUtils.getLiveBackground(key, this);
            if (resources != null)
            {
                // Tracing the keys: the first "rain" key is stored and goes on to the video
                // switch, and a second "rain" takes the early return. A null key stored earlier
                // counts as different from any non-null key.
                if (!TextUtils.equals(currentBackgroundKey, key))
                {
                    currentBackgroundKey = key;
                } else
                {
                    videoContainer.setVisibility(View.VISIBLE);
                    backgroundRes = resources.getColorBackgroundRes();
                    backgroundView.setBackgroundColor(backgroundRes);
                    videoContainer.setBackgroundColor(backgroundRes);
                    return;
                }
                // The default key keeps the color but hides the video container.
                if (TextUtils.equals(key, "DEFAULT_BACKGROUND"))
                {
                    backgroundRes = resources.getColorBackgroundRes();
                    backgroundView.setBackgroundColor(backgroundRes);
                    videoContainer.setBackgroundColor(backgroundRes);
                    videoContainer.setVisibility(View.GONE);

                } else
                {
                    backgroundRes = resources.getColorBackgroundRes();
                    backgroundView.setBackgroundColor(backgroundRes);
                    videoContainer.setBackgroundColor(backgroundRes);
                    videoResId = resources.getVideoBackgroundRes();
                    videoPlayer.switchVideo(videoResId);

                    videoContainer.animate().translationY(0).alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            videoContainer.setVisibility(View.VISIBLE);
                        }
                    });

                }
            }
        }

    }

    /**
     * Each request code is checked on its own, so a single result runs only the blocks for its
     * code. super runs last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        boolean currentLocationEnable = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        // Back from Wi-Fi settings: if online, the page updates when a location is already known
        // or not needed; otherwise location starts through updates or IP detection. Still offline,
        // it shows the dialog again.
        if (requestCode == 115)
        {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this))
            {
                if (noNetworkDialog != null && noNetworkDialog.isShowing())
                {
                    noNetworkDialog.dismiss();
                }

                if (RuntimePermissions.checkAccessLocationPermission(getContext()) && currentLocationEnable && !isGpsEnabled() && firstSettings)
                {
                    showGpsSettingsDialog();
                }
                // && binds tighter than ||, so this reads (an address with coordinates exists) or
                // (current location is off).
                if (currentAddress != null && currentAddress.getGeometry() != null || !currentLocationEnable)
                {
                    if (pagerAdapter != null)
                    {
                        pagerAdapter.updateFragment(viewPager.getCurrentItem());
                    }
                } else
                {
                    // Location updates are used when location services are on and permission is
                    // held; otherwise detection falls back to IP.
                    if (WeatherUtils.isLocationEnabled(getContext()) && RuntimePermissions.checkAccessLocationPermission(getContext()))
                    {
                        startLocationUpdates();
                    } else
                    {
                        detectCurrentLocation(true);
                    }
                }
            } else
            {
                showNoNetworkDialog();
            }
        }

        // The drawer was locked closed while the picker ran; it is freed on any return.
        if (requestCode == 110)
        {
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // Reading data here assumes the picker returns an intent whenever it reports RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 110)
        {
            updateLocationButtons();
            // A changed list is reloaded in place, the pager rebuilt, and the widgets updated
            // before the chosen address is selected.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"))
            {
                refreshAddressList();
                setupPager();
                WeatherUtils.updateAllWidgets(getContext());
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS"))
            {
                String formattedName = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                selectAddress(formattedName);
            }
        }
        // Back from location settings: GPS on starts updates behind a progress dialog; GPS still
        // off falls back to IP detection.
        if (requestCode == 116)
        {
            if (isGpsEnabled())
            {
                showProgress(getString(R.string.alert_detecting_data));
                startLocationUpdates();

            } else
            {
                detectCurrentLocation(true);
            }
        }

        // Back from overlay permission: granted turns the lock screen on as the home toggle does;
        // denied only tells the listener it is off. The icon is synced either way.
        if (requestCode == 1102)
        {
            if (!WeatherUtils.canDrawOverlays(this))
            {
                lockStateListener.onLockStateChanged(false, "LOCK_HOME");
            } else
            {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockButton.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();

            }
            refreshLockIcon();
        }
        // Back from radar with an address name: the list may be reloaded first, and then that
        // address is selected.
        if (resultCode == RESULT_OK && requestCode == 888 && data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME"))
        {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"))
            {
                refreshAddressList();
                setupPager();
                WeatherUtils.updateAllWidgets(getContext());
            }
            selectAddress(data.getExtras().getString("ADDRESS_NAME"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refills the shared list in place. When the first entry is the current-location entry without
     * coordinates, detection starts; location-button visibility follows the preference.
     */
    private void refreshAddressList()
    {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdPlaceholder(addresses);
        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress && addresses.get(0)
                .getGeometry() == null)
        {
            detectCurrentLocation(true);
        }

        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        if (currentLocationEnabled)
        {
            locationButton.setVisibility(View.VISIBLE);

        } else
        {
            locationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Safe to call with no dialog shown; the field is always nulled so showProgress starts clean.
     */
    private void hideProgress()
    {
        try
        {
            if (progressDialog != null)
            {
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();

                }
                progressDialog = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the pager from Preference's stored list after a failed lookup; a null list leaves
     * only the advertisement entry. Exceptions are swallowed.
     */
    private void restoreAddresses()
    {
        try
        {
            hideProgress();
            addresses.clear();
            if (Preference.getAddressList(this) != null)
            {
                addresses.addAll(Preference.getAddressList(this));
            }
            ensureAdPlaceholder(addresses);
            setupPager();
        } catch (Exception e)
        {

        }
    }

    /**
     * Network errors also end the progress dialog, so a failed request doesn't leave the screen
     * blocked.
     */
    @Override
    public void onErrorResponse(com.android.volley.VolleyError error)
    {
        super.onErrorResponse(error);
        hideProgress();

    }

    /**
     * Only IP-location failures while the activity is alive are handled.
     */
    @Override
    public void onError(RequestType type, int code, String message)
    {
        super.onError(type, code, message);
        if (type.equals(RequestType.CURRENT_LOCATION_IP) && active)
        {
            hideProgress();
            Address myAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {}.getType(), getContext());
            // When a stored address already has coordinates, the failure is silent and the pager
            // keeps showing it; the list is rebuilt and the message shown only when nothing usable
            // is saved.
            if (myAddress == null || myAddress.getGeometry() == null)
            {
                restoreAddresses();
                UtilsLib.showToast(this, message);
            }

        }
    }

    /**
     * Handles the IP-location response while active. The payload must contain the text
     * "country_code". It updates or creates the current address, saves it, refreshes the pager,
     * and records the country.
     */
    @Override
    public void onSuccess(RequestType type, String message, String key)
    {
        super.onSuccess(type, message, key);
        try
        {
            if (type.equals(RequestType.CURRENT_LOCATION_IP) && active)
            {
                if (message.contains("country_code"))
                {
                    locationButton.setVisibility(View.VISIBLE);
                    LocationNetwork locationNetwork = parseLocationNetwork(message);
                    Address         address   = ApplicationModules.getCurrentAddress(getContext());
                    if (address == null)
                    {
                        // A first detection has no stored address, so a new one is created and
                        // marked as the current address.
                        address = new Address();
                        address.isCurrentAddress = true;
                    }

                    try
                    {

                        // City and country are joined with a comma and no space, for example city
                        // "Lyon" and country "France" give "Lyon,France".
                        String formatted_address = locationNetwork.getCity() + ("," + locationNetwork.getCountry());
                        address.setFormatted_address(formatted_address);
                        Geometry geometry = new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude()));
                        address.setGeometry(geometry);
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);

                    } catch (Exception e)
                    {
                        // If parsing gave nothing usable, the getters throw. The address then
                        // keeps its old name, or falls back to the generic current-location label
                        // when it has none, and is saved without new coordinates.
                        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty())
                        {
                            address.setFormatted_address(getString(R.string.txt_current_location));
                        }

                    }
                    // Saved again here, so the fallback path also stores the address.
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                    addresses.clear();
                    addresses.addAll(ApplicationModules.getAddressList(getContext()));
                    ensureAdPlaceholder(addresses);
                    hideProgress();
                    if (pagerAdapter == null)
                    {
                        setupPager();
                    } else
                    {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // Mirrors the address receiver: a user-requested detection jumps once to page
                    // 1, and page 1 is refreshed when it is showing.
                    if (viewPager != null && addresses.size() >= 2 && detectPending)
                    {
                        detectPending = false;
                        viewPager.setCurrentItem(1);
                    }
                    if (viewPager.getCurrentItem() == 1)
                    {
                        pagerAdapter.updateFragment(1);

                    }
                    if (hasWidget)
                    {
                        selectAddress(widgetLocation);
                    }
                    CountryTracker.trackCountry(this, locationNetwork.getCountry());

                }
            }

        } catch (Exception e)
        {
            hideProgress();
        }
    }

    /**
     * Parses in two steps, from text to a JsonObject and then to LocationNetwork; malformed JSON
     * is printed and gives null.
     */
    private LocationNetwork parseLocationNetwork(String message)
    {
        LocationNetwork locationNetwork;
        try
        {
            Gson gson = new Gson();
            locationNetwork = gson.fromJson(gson.fromJson(message, JsonObject.class),
                    new TypeToken<LocationNetwork>() {}.getType());

        } catch (Exception e)
        {
            e.printStackTrace();
            locationNetwork = null;
        }
        return locationNetwork;
    }

    /**
     * Replaces whatever is in fragment_container. With addToBackStack, back navigation can return
     * to the pager. Exceptions, such as a commit after state is saved, are swallowed and nothing
     * is shown.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack)
    {
        try
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack)
            {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
        } catch (Exception e)
        {

        }

    }

    /**
     * adCounter counts calls. The ad shows when adCounter is 0, 3 or 6 before the increment, that
     * is on the 1st, 4th and 7th call, and only when interstitialAd.isLoaded() returns true.
     * interstitialShown then skips the exit ad.
     */
    private void showInterstitialEvery3()
    {
        if (FeatureFlags.IS_ADS_ENABLED)
        {
            // The counter increases on every call while ads are enabled, even when no ad is
            // loaded, so a missed slot is not made up on the next call.
            if ((adCounter == 0 || adCounter % 3 == 0) && interstitialAd != null && interstitialAd.isLoaded())
            {
                interstitialAd.show();
                interstitialShown = true;
            }
            adCounter++;
        }
    }

    /**
     * Synchronized so that back presses run one at a time; all the logic is in handleBack.
     */
    @Override
    public synchronized void onBackPressed()
    {
        handleBack();


    }

    /**
     * Ignored while the loading overlay is visible. When getBackStackEntryCount() is above zero it returns to the
     * pager. Otherwise it closes an open drawer, then tries the rate dialog, then exits. If the
     * rate dialog shows, scheduleExit finishes once it is dismissed. With "never show again"
     * ticked, the exit dialog and its ad are skipped.
     */
    public void handleBack()
    {
        try
        {
            if ((mProgressLoading == null || mProgressLoading.getVisibility() != View.VISIBLE))
            {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                {
                    getSupportFragmentManager().popBackStack();

                    try
                    {
                        // Nulling the detail fragments stops refreshViews from reloading banners
                        // in fragments that have just been popped.
                        dailyWeatherFragment = null;
                        hourlyWeatherFragment = null;
                        hourlyFragment = null;

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    viewPager.setVisibility(View.VISIBLE);
                    optionHomeLayout.setVisibility(View.VISIBLE);

                    WeatherUtils.setFullScreen(this, false);
                    // Returning from a detail screen is where the every-third interstitial gets
                    // its chance.
                    showInterstitialEvery3();
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(android.support.v4
                            .widget.DrawerLayout.LOCK_MODE_UNLOCKED);
                    applyBackground(false);
                    setActionTitle(currentTitle);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButtons();
                    optionHomeLayout.setVisibility(View.VISIBLE);
                    // Passing false makes the location and title areas clickable again.
                    setLocationsEnabled(false);
                } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START))
                {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment
                            .drawerView);
                } else if (!RateAppDialog.showIfNeeded(this, 1, AppConstants
                        .supportEmail, getString(R.string.app_name)))
                {
                    // The exit-dialog preference file stores the "never show again" choice written
                    // by showExitDialog.
                    SharedPreferences sharedPreferences = getSharedPreferences("com.ndiviapps.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
                    if (!sharedPreferences.getBoolean("EXIT_APP_SEL", false))
                    {
                        onExitRequested();
                    } else
                    {
                        finish();
                    }
                } else
                {
                    scheduleExit();
                }
                // Runs after every branch, including the exit paths, so the current page and
                // banners refresh on each accepted back press.
                refreshViews();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * exitRunnable then polls every 100 ms until the rate dialog reports dismissal.
     */
    private void scheduleExit()
    {
        handler.postDelayed(exitRunnable, 100);
    }


    /**
     * Re-enables the title and shows the location button only while current location is on.
     */
    private void updateLocationButtons()
    {
        titleLayout.setEnabled(true);
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (currentLocationEnabled)
        {
            locationButton.setEnabled(true);
            locationButton.setVisibility(View.VISIBLE);
        } else
        {
            locationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the exit prompt with the exit banner placed inside. Yes closes the dialog and finishes
     * 150 ms later; No only cancels. Build errors are logged and nothing shows.
     */
    private void showExitDialog()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_exit_app);

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app,
                    null);
            RelativeLayout adsContainer = (RelativeLayout) dialogView.findViewById(R
                    .id.ll_ads_container_exit);
            AdsHelper.showAdView(adsContainer, AppConstants.adBannerFour);
            final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id
                    .cb_never_show_again);
            // The choice is saved each time the box changes, not on Yes, so ticking it and then
            // pressing No still skips the dialog on later exits.
            checkBox.setOnCheckedChangeListener((compoundButton, checked) ->
            {
                SharedPreferences       sharedPreferences = getSharedPreferences("com.ndiviapps.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
                SharedPreferences.Editor editor           = sharedPreferences.edit();
                editor.putBoolean("EXIT_APP_SEL", checked);
                editor.apply();
            });
            builder.setView(dialogView);

            builder.setPositiveButton(R.string.btn_yes, (dialog, which) ->
            {
                exitDialog.dismiss();
                finishDelayed();
            });
            builder.setNegativeButton(R.string.btn_no, (dialog, which) -> dialog.cancel());
            exitDialog = builder.create();
            exitDialog.show();
        } catch (Exception e)
        {
            DebugLog.loge(e);
        }
    }

    /**
     * An ad is shown when interstitialAd.isLoaded() returns true. Otherwise a new load starts and the
     * gift button stays hidden until it loads.
     */
    public void showGiftAd()
    {

        if (AppConstants.interstitialAd != null && AppConstants.interstitialAd.isLoaded())
        {
            AppConstants.interstitialAd.show();

        } else
        {
            loadGiftAd();

        }
    }

    /**
     * Finishing 150 ms later gives the dialog dismissal time to complete first.
     */
    private void finishDelayed()
    {
        new Handler().postDelayed(() -> finish(), 150);
    }

    /**
     * With getBackStackEntryCount() above zero, this returns toward the pager and picks the back arrow or the menu
     * icon from that count. handleOpenSettingsIntent also calls it.
     */
    public void onNavigationIconClicked()
    {
        try
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                if (!WeatherUtils.isLiveBackground())
                {
                    backgroundView.setBackgroundResource(backgroundRes);

                } else
                {
                    videoPlayer.switchVideo(videoResId);
                    backgroundView.setBackgroundColor(backgroundRes);
                    videoContainer.setBackgroundColor(backgroundRes);
                }

                WeatherUtils.setFullScreen(this, false);
                // popBackStack is asynchronous, so the count still includes the entry being
                // popped. A count of 2 means one detail level remains and the back arrow shows; a
                // count of 1 means the pager is next and the menu icon and home state return.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else
                {

                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(android.support.v4
                            .widget.DrawerLayout.LOCK_MODE_UNLOCKED);
                    applyBackground(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButtons();
                    setActionTitle(currentTitle);
                    setLocationsEnabled(false);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START))
            {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment
                        .drawerView);
            } else
            {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment
                        .drawerView);
            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Drawer item 0 opens the location picker when online, locking the drawer closed until result
     * 110. Item 1 jumps to pager position 1.
     */
    @Override
    public void onItemSelected(int position)
    {
        switch (position)
        {
            case 0:
                if (WeatherUtils.isNetworkAvailable(this))
                {
                    startActivityForResult(new Intent(this, MyLocationActivity.class),
                            110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(android.support.v4
                            .widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else
                {
                    showNoNetworkDialog();
                }

                break;

            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Same as drawer item 0 but without the network check.
     */
    public void openLocationPicker()
    {
        startActivityForResult(new Intent(this, MyLocationActivity.class),
                110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(android.support.v4
                .widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The flag is inverted: true makes the location and title areas unclickable, and false makes
     * them clickable.
     */
    public void setLocationsEnabled(boolean enabled)
    {
        if (enabled)
        {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);

        } else
        {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    // Moves the advertisement page to the end of the list, adding one if there is none
    private void ensureAdPlaceholder(ArrayList<Address> addressList)
    {
        try
        {
            if (addressList == null)
            {
                addressList = new ArrayList<Address>();
            }
            Address adAddress = null;
            for (int i = 0; i < addressList.size(); i++)
            {
                Address address = addressList.get(i);
                // Only the first advertisement entry is moved. For example [A, Ad, B] becomes [A,
                // B, Ad], [A, B] becomes [A, B, new Ad], and an empty list becomes [Ad].
                if (address.isAdView())
                {
                    addressList.remove(i);
                    adAddress = address;
                    break;
                }
            }
            if (adAddress != null)
            {
                addressList.add(adAddress);
            } else
            {
                Address ad = new Address(getString(R.string.txt_advertisement), true);
                addressList.add(ad);
            }
        } catch (Exception ex)
        {
            DebugLog.loge(ex);
        }

    }

    /**
     * Only updates the lock icon; the preference and service are changed by the callers.
     */
    @Override
    public void onLockStateChanged(boolean isEnable, String from)
    {
        if (isEnable)
        {
            lockButton.setImageResource(R.drawable.ic_lock_home);
        } else
        {
            lockButton.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    // Stores the bundled famous cities in the background when none are saved yet
    public void loadFamousCities()
    {
        // The check and write run on an IO thread and the result is observed on the main thread.
        // Only errors are logged; the emitted value is ignored.
        Observable.create((ObservableOnSubscribe<Object>) emitter ->
        {
            try
            {
                List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(this);
                if (cities == null || cities.isEmpty())
                {
                    // The bundled list is only written when none is stored, so later launches skip
                    // the asset read.
                    CountryTracker.saveFamousCities(this, WeatherUtils.readAssetJson(this, "Famous_Cities"));
                }
                emitter.onNext(Boolean.valueOf(true));
            } catch (Exception e)
            {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
        }, throwable -> DebugLog.loge(throwable.getMessage()));
    }

    /**
     * Opens radar for the current page's address, through result code 888. With no adapter it does
     * nothing, and errors are logged.
     */
    public void openRadar()
    {
        if (pagerAdapter != null)
        {

            try
            {
                int currentPosition = pagerAdapter.getAddressIndex(viewPager.getCurrentItem());
                Address address = addresses.get(currentPosition);

                // On the advertisement page, radar uses the first address whenever there is
                // another entry.
                if (address.isAdView() && addresses.size() >= 2)
                {
                    address = addresses.get(0);

                }
                if (address == null || address.getGeometry() == null || address.getGeometry()
                        .getLocation()
                        == null)
                {
                    if (address == null)
                    {
                        address = new Address();
                    }
                    // An address without coordinates gets 0,0 on the list object itself, so the
                    // radar activity always receives a geometry.
                    Location location = new Location(0.0, 0.0);
                    address.setGeometry(new Geometry(location));
                }
                String locationId = ApplicationModules.getAddressId(address);
                Intent intent     = new Intent(getContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", locationId);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            } catch (Exception e)
            {
                DebugLog.loge(e);
            }
        }
    }
}
