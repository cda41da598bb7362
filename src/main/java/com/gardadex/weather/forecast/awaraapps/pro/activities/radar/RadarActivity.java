/*
 * Shows a weather radar map for one saved address in a WebView, with a drawer menu, a radar-type
 * drop menu, arrows to step between addresses and an optional banner ad. RadarActivity is the
 * passive view: RadarPresenter picks the address and units and calls back showSettings,
 * showAddress and showRadarUrl, and taps here call back into the presenter. Page loads show a
 * progress overlay with a 90 s timeout posted on a shared Handler. The back key and the forecast,
 * home and switch actions all leave through finishWithResult, which returns the current address
 * name to the caller and whether the address list changed.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities.radar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.FeatureFlags;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.activities.MyLocationActivity;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.views.RadarTypeMenuView;
import com.gardadex.weather.forecast.awaraapps.pro.activities.radar.views.TemperatureRadarView;
import com.gardadex.weather.forecast.awaraapps.pro.b.BaseActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.fragments.NavigationDrawerFragment2;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AdsHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.NavigationItems.NavigationAction;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.ScreenMetrics;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.radar.DisplayFlags;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.radar.RadarUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.AppSettings;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarType;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements View.OnClickListener, RadarView {
    private Context context;
    private RadarPresenter presenter;
    private WebView webView;
    private ViewGroup menuButton, dropMenuButton;
    private NavigationDrawerFragment2 navigationMenuFragment;
    private FrameLayout navigationMenuContainer, temperatureContainer, dropMenuContainer;
    private LinearLayout adContainer;
    private RelativeLayout progressLayout;
    private RelativeLayout changePageContainer;
    private TextView progressText, addressText, typeText;
    private ImageView switchWeatherButton, forecastButton, reloadButton, closeRadarButton,
            dropMenuIcon, nextButton, previousButton;
    private TemperatureRadarView temperatureView;
    private RadarTypeMenuView dropMenuView;
    private DrawerLayout drawerLayout;
    /**
     * typeMenuOpen mirrors whether the drop menu is showing. addressListChanged is set once a
     * location screen reports a changed list, and it is passed on in the result. radarLoaded turns
     * true once showRadarUrl has run, and after that a type change swaps the overlay by script
     * instead of reloading.
     */
    private boolean typeMenuOpen = false, unusedFlag = false, addressListChanged = false, unusedOption = false,
            radarLoaded = false;
    /**
     * addressName is the text returned to the caller and is used to reselect the current address
     * after the list changes. addressId comes from the starting intent and stays empty without
     * one.
     */
    private String addressName = "", addressId = "";
    private Handler handler;
    /**
     * Runs only if a page load hasn't finished within the 90 s posted by startLoadTimeout. It
     * stops the load and hides the progress overlay. onPageFinished removes it on a normal load.
     */
    Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.stopLoading();
                progressLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Top and bottom offsets in dp last applied by the banner callbacks. They are compared with
     * the new values to decide whether the map must be reloaded.
     */
    private int lastTopOffset = 0, lastBottomOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);
        context = this;
        readIntentExtras();
        // The presenter must exist before initViews because a layout change there can call
        // loadRadarUrl. The views must be found before selectAddressById, whose callbacks write
        // into them.
        presenter = new RadarPresenter(context, addressId);
        presenter.attachView(this);
        initViews();
        initBannerAd();
        // With an empty addressId this refreshes the units and the arrows but loads no address or
        // map.
        presenter.selectAddressById();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_ID")) {
                addressId = getIntent().getStringExtra("ADDRESS_ID");
            }
        }
    }

    private void initViews() {
        // initiate components
        navigationMenuContainer = (FrameLayout) findViewById(R.id.fr_navigation_menu_radar);
        adContainer = (LinearLayout) findViewById(R.id.ll_ads_radar);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        progressText = (TextView) findViewById(R.id.tv_progress);
        switchWeatherButton = (ImageView) findViewById(R.id.iv_switch_weather);
        forecastButton = (ImageView) findViewById(R.id.fab_weather_forecast);
        reloadButton = (ImageView) findViewById(R.id.btn_radar_reload);
        closeRadarButton = (ImageView) findViewById(R.id.iv_close_radar);
        dropMenuIcon = (ImageView) findViewById(R.id.iv_drop_menu);
        nextButton = (ImageView) findViewById(R.id.iv_next_radar);
        previousButton = (ImageView) findViewById(R.id.iv_previous_radar);
        webView = (WebView) findViewById(R.id.web_view_radar);
        addressText = (TextView) findViewById(R.id.tv_address_radar);
        typeText = (TextView) findViewById(R.id.tv_type_radar);
        dropMenuButton = (ViewGroup) findViewById(R.id.btn_drop_menu_radar);
        menuButton = (ViewGroup) findViewById(R.id.btn_menu_radar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_radar);
        changePageContainer = (RelativeLayout) findViewById(R.id.fr_change_page);
        // Hidden by default; showForecastLayout reveals it on large displays.
        forecastButton.setVisibility(View.GONE);

        menuButton.setOnClickListener(this);
        dropMenuButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        switchWeatherButton.setOnClickListener(this);
        forecastButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addressText.setOnClickListener(this);


        dropMenuContainer = (FrameLayout) findViewById(R.id.fr_drop_menu_radar);
        temperatureContainer = (FrameLayout) findViewById(R.id.fr_temperature_radar);
        // On large displays the temperature panel stays hidden and the forecast button replaces
        // the switch button. Calling with (0, 0) matches the initial offsets, so no reload is
        // triggered here.
        if (DisplayFlags.isLargeDisplay) {
            updateLayoutDimensions(0, 0);
            showForecastLayout();
        } else {
            temperatureContainer.setVisibility(View.VISIBLE);
        }
        // Set default type text
        typeText.setText(RadarUtils.getRadarTypeTitle(context, PreferenceHelper.getRadarType(context)));
        // initiate the navigation menu fragment
        navigationMenuFragment = NavigationDrawerFragment2.newInstance();
        // Added under a tag into the drawer container; item taps come back through
        // onNavigationItemSelected.
        WeatherUtils.addFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU", navigationMenuFragment, R.id.fr_navigation_menu_radar);
        navigationMenuFragment.setNavigationListener(this);
    }

    public void initBannerAd() {
        // The banner is built only when ads are enabled and the network is up; otherwise no extra
        // top space is reserved.
        if (FeatureFlags.IS_ADS_ENABLED) {
            if (UtilsLib.isNetworkConnect(context)) {
                // The banner is kept in a static field of AppConstants, so each callback checks it
                // for null before changing its visibility.
                AppConstants.radarBannerAd = AdsHelper.createHomeBannerAd(getContext(), new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // The resize comes before lastTopOffset is updated because
                        // updateLayoutDimensions compares against the old value. A loaded banner
                        // that later fails (50 to 0) triggers a reload, while a first failure (0
                        // to 0) does not.
                        updateLayoutDimensions(0, lastBottomOffset);
                        lastTopOffset = 0;
                        if (AppConstants.radarBannerAd != null) AppConstants.radarBannerAd.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // A loaded banner takes 50 dp more off the map height. The first load
                        // changes the top offset from 0 to 50 and so reloads the map at the new
                        // size.
                        updateLayoutDimensions(50, lastBottomOffset);
                        lastTopOffset = 50;
                        if (AppConstants.radarBannerAd != null) AppConstants.radarBannerAd.setVisibility(View.VISIBLE);
                    }
                });
                AdsHelper.showAdView(adContainer, AppConstants.radarBannerAd);
            }
        }
    }

    /**
     * Works out the map size for the page and reloads it when the offsets changed. In portrait the
     * height is screen height minus status bar minus dp(56 + plusTop), and plusBottom is ignored.
     * In landscape the long screen side is used and plusBottom is subtracted as well. Example in
     * portrait with a banner loaded: plusTop 50 removes dp(106). Both sizes are converted back to
     * dp before being stored in RadarUtils.
     */
    private void updateLayoutDimensions(int plusTop, int plusBottom) {
        int width = ScreenMetrics.getScreenWidth(context);
        int height = ScreenMetrics.getScreenHeight(context)
                - ScreenMetrics.getStatusBarHeight(context)
                - UtilsLib.convertDPtoPixel(context, 56 + plusTop);
        if (!ScreenMetrics.isLandscape(getResources())) {
            //portrait mode
        } else {
            //land scape mode
            height = ScreenMetrics.getScreenLongSide(context)
                    - ScreenMetrics.getStatusBarHeight(context)
                    - UtilsLib.convertDPtoPixel(context, 56 + plusTop + plusBottom);
        }
        RadarUtils.mapWidth = (int) UtilsLib.convertPixelsToDp(context, width);
        RadarUtils.mapHeight = (int) UtilsLib.convertPixelsToDp(context, height);
        if (lastTopOffset != plusTop || lastBottomOffset != plusBottom) { // need reload web view
            presenter.loadRadarUrl();
        }
    }

    /**
     * Large-display layout: hides the temperature panel and the switch button, shows the forecast
     * button and adds CENTER_VERTICAL to the arrow container's existing rules.
     */
    private void showForecastLayout() {
        temperatureContainer.setVisibility(View.GONE);
        switchWeatherButton.setVisibility(View.GONE);
        forecastButton.setVisibility(View.VISIBLE);
        // change move swipe icons from top to center
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changePageContainer.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        changePageContainer.setLayoutParams(params);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // A temperature unit change reloads only the temperature layer; loadRadarUrl also rebuilds
        // the temperature panel through updateSettings.
        if (PreferenceHelper.getRadarType(context).equals(RadarUtils.RadarLayer.TEMPERATURE.toString())) {
            presenter.loadRadarUrl();
        }
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // A wind speed unit change reloads only these four layer types; any other type keeps the
        // current page.
        if (PreferenceHelper.getRadarType(context).equals(RadarUtils.RadarLayer.WIND.toString())
                || PreferenceHelper.getRadarType(context).equals(RadarUtils.RadarLayer.PRESSURE.toString())
                || PreferenceHelper.getRadarType(context).equals(RadarUtils.RadarLayer.CLOUDS.toString())
                || PreferenceHelper.getRadarType(context).equals(RadarUtils.RadarLayer.WAVES.toString())
                ) {
            presenter.loadRadarUrl();
        }
    }

    @Override
    public void showAddress(Address address) {
        // Stored so that finishWithResult and onActivityResult use the name of the address now on
        // screen.
        addressName = address.getFormatted_address();
        addressText.setText(addressName);
        typeText.setText(RadarUtils.getRadarTypeTitle(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void showRadarUrl(String url) {
        // Set as soon as a load is requested, not when the page finishes.
        radarLoaded = true;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // On large displays the string is loaded as HTML content with an empty base URL; otherwise
        // it is loaded as an address with zoom enabled.
        if (DisplayFlags.isLargeDisplay) {
            webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            webView.getSettings().setAppCacheEnabled(true);
        } else {
            webView.loadUrl(url);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowContentAccess(true);
        }
        // Both clients are set again on every call, replacing the previous ones.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // Shows the progress as a percentage, e.g. 42 becomes "42%"; any exception is
                    // ignored.
                    progressText.setText(progress + "%");
                } catch (Exception e) {
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // The WebView stays hidden behind the progress overlay until onPageFinished, and
                // each page start restarts the 90 s timeout.
                webView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                startLoadTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    progressLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // The handler is created here if needed, so the cancel below works even when
                    // no timeout was posted.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // Cancels the pending timeout so it cannot stop a page that has already
                    // finished.
                    handler.removeCallbacks(hideProgressRunnable);
                } catch (Exception e) {
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Keeps at most one pending timeout: removing before posting makes each page start restart a
     * full 90000 ms countdown instead of adding a second one.
     */
    private void startLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 90000);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Cleared here because the menu is closed without going through toggleDropMenu, which
        // would otherwise see a stale state.
        typeMenuOpen = false;
        typeText.setText(radarType.title);
        hideDropMenu();
        // Once a page has been requested, the overlay is switched inside it through a javascript:
        // URL built from the type's overlay name and unit label, with no reload. Before that, a
        // full load is done.
        if (radarLoaded) {
            String unit = RadarUtils.getUnitLabel(getContext(), radarType.type);
            String overlay = RadarUtils.toWindyOverlayName(radarType.type);
            String js = RadarUtils.buildWindyOverlayScript(overlay, unit);
            webView.loadUrl("javascript:" + js);
        } else {
            presenter.loadRadarUrl();
        }
    }

    @Override
    public void showSettings(AppSettings settings) {
        // The presenter calls this on every updateSettings. The old panel is removed and a new
        // TemperatureRadarView is built with the current units.
        if (temperatureContainer != null) {
            temperatureContainer.removeAllViews();
            temperatureView = new TemperatureRadarView(getContext(), this, settings);
            temperatureContainer.addView(temperatureView);
        }
    }

    @Override
    public void setNavigationArrowsVisible(boolean isVisible) {
        if (isVisible) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Actions that need the network show the network_not_found toast when offline instead of
        // acting.
        switch (v.getId()) {
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;
            case R.id.fab_weather_forecast:
            // Both buttons return to the caller with the current address.
            case R.id.iv_switch_weather:
                if (UtilsLib.isNetworkConnect(context))
                    finishWithResult();
                else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;
            case R.id.btn_radar_reload:
                // Rebuilds the page for the current address and type, then closes the drop menu.
                presenter.loadRadarUrl();
                hideDropMenu();
                break;
            case R.id.iv_next_radar:
                if (UtilsLib.isNetworkConnect(context))
                    presenter.nextAddress();
                else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;
            case R.id.iv_previous_radar:
                if (UtilsLib.isNetworkConnect(context))
                    presenter.previousAddress();
                else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;
            case R.id.tv_address_radar:
                // onActivityResult handles request code 110, and the drawer's location item uses
                // the same code.
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
                break;
        }
    }

    /**
     * The change key is added only when addressListChanged is set, so the caller tests for the
     * key's presence.
     */
    public void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ADDRESS_NAME", addressName);
        if (addressListChanged)
            returnIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onNavigationItemSelected(NavigationAction navigationAction) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (navigationAction != null) {
            if (navigationAction == NavigationAction.HOME) {
                // HOME returns the first saved address name instead of the one shown, while
                // WEATHER_FORECAST returns the current one. A null action or any other action only
                // closes the drawer.
                addressName = presenter.getFirstAddressText();
                finishWithResult();
            } else if (navigationAction == NavigationAction.MANAGER_LOCATION) {
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
            } else if (navigationAction == NavigationAction.WEATHER_FORECAST) {
                finishWithResult();
            }
        }
    }

    private void toggleDropMenu() {
        // Opening needs a network connection but closing never does. With the menu open the first
        // test passes even offline, and the toggle closes it.
        if (typeMenuOpen || UtilsLib.isNetworkConnect(context)) {
            typeMenuOpen = !typeMenuOpen;
            if (typeMenuOpen) {
                showDropMenu();
            } else {
                hideDropMenu();
            }
        } else {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        }
    }

    private void showDropMenu() {
        dropMenuContainer.setVisibility(View.VISIBLE);
        closeRadarButton.setVisibility(View.VISIBLE);
        dropMenuIcon.setVisibility(View.GONE);
        temperatureContainer.setVisibility(View.GONE);
        if (dropMenuContainer != null) {
            // A new menu view is added on every open; hideDropMenu removes all children, so views
            // do not pile up.
            dropMenuView = new RadarTypeMenuView(getContext(), this);
            dropMenuContainer.addView(dropMenuView);
        }
    }

    private void hideDropMenu() {
        dropMenuContainer.removeAllViews();
        dropMenuContainer.setVisibility(View.GONE);
        closeRadarButton.setVisibility(View.GONE);
        // On large displays the temperature panel stays hidden, as showForecastLayout set it.
        if (!DisplayFlags.isLargeDisplay) {
            temperatureContainer.setVisibility(View.VISIBLE);
        }
        dropMenuIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                // When the location screen reports a changed list, the flag is kept for the result
                // and widgets are refreshed. The address is also reselected by its current name,
                // so the index follows it in the new list.
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    addressListChanged = true;
                    presenter.selectAddress(addressName); // selected current address that changed
                    WeatherUtils.updateAllWidgets(this);
                }
                // A formatted address from that screen is selected after the reselection above, so
                // it wins.
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                    presenter.selectAddress(formattedAddress);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first; otherwise it returns the result like the other exit paths.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions here are ignored so super.onDestroy always runs. A pending load timeout is
        // removed so it does not hold this screen.
        try {
            webView.stopLoading();
            if (handler != null) handler.removeCallbacks(hideProgressRunnable);
            presenter.detachView();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
