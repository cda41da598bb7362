/*
 * Builds the navigation drawer: menu rows that report taps to a NavigationListener or open share,
 * store, report and widget screens, plus toggles for units, time format, lock screen, daily and
 * ongoing notifications and daily news. initViews sets the unit, time-format, notification and
 * lock screen toggles from stored preferences, or from a saved Settings object when KEY_REMEMBER
 * is not true, before it attaches listeners, so those first values cause no side effects. The
 * listeners save choices and start or stop alarms, services and features, with confirmation
 * dialogs for turning off the lock screen or news.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gardadex.weather.forecast.awaraapps.pro.FeatureFlags;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.custom.UnitSettingsDialog;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AlarmScheduler;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.NavigationItems;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.NotificationChecker;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.PermissionHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.ShareHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.Settings;
import com.gardadex.weather.forecast.awaraapps.pro.news.WeatherNewsManager;
import com.gardadex.weather.forecast.awaraapps.pro.service.ServiceLockScreen;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.gardadex.weather.forecast.awaraapps.pro.widget_guide.AppWidgetsGuideActivity;
import com.google.gson.reflect.TypeToken;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

public class NavigationDrawerFragment2 extends BaseWeatherFragment implements
        View.OnClickListener {

    /**
     * Receives menu selections; it may stay null, and dispatchSelection then drops them.
     */
    private NavigationListener listener;
    private View fullVersionView;
    private ToggleButton lockScreenToggle, dailyNotificationToggle, ongoingNotificationToggle;
    private ToggleButton dailyNewsToggle;
    /**
     * Last overlay-permission dialog, kept so showOverlayPermissionDialog does not open a second
     * one while this one is still showing.
     */
    private MaterialDialog dialog;
    // Skips the next lock screen toggle callback when the state is set from code
    private boolean suppressLockScreenListener = false;
    private View rootView;

    private NotificationChecker notificationChecker;

    /**
     * Registered in onCreateView for the app's unlock action and unregistered in onDestroy; it
     * brings the lock screen and daily notification toggles back in line with the stored values.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is consumed only by the lock screen listener, and CompoundButton fires that
            // listener only when the checked state actually changes. It is cleared after the call
            // so a stored value that already matches the toggle leaves no flag behind.
            suppressLockScreenListener = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            suppressLockScreenListener = false;
            // Not guarded, so a changed value runs the daily notification listener, which
            // schedules or cancels alarms and saves the key again.
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));

        }
    };

    /**
     * Returns a new instance of this fragment.
     */
    public static NavigationDrawerFragment2 newInstance() {
        Bundle args = new Bundle();
        NavigationDrawerFragment2 fragment = new NavigationDrawerFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because initViews asks it whether notifications are
        // enabled.
        this.notificationChecker = new NotificationChecker(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        initViews();
        // A failed registration is swallowed, and the toggles then get no broadcast updates.
        try {
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.gardadex.weather.forecast.awaraapps.pro.live.pro.weather.unlock"));
        } catch (Exception e) {
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listeners are attached by now, so any toggle whose stored value differs goes through
        // its listener here, except the lock screen one, which only shows the stored value.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        suppressLockScreenListener = true;
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        suppressLockScreenListener = false;
        // The news toggle is set only here, not in initViews; its listener compares against the
        // stored state, so this call neither enables nor disables news.
        dailyNewsToggle.setChecked(WeatherNewsManager.isWeatherNewsEnabled(getActivity()));
    }


    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        LinearLayout llNavigation, llHome, llShare, llRate, llMoreApp, llLocation, llGetFullVersion;
        LinearLayout llWeatherRadar;
        // If the package info cannot be read, the version label keeps the text from the layout.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity()
                    .getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
        }

        ToggleButton tgTemperature, tgTimeFormat;
        llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        llGetFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llWidgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        tgTemperature = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        tgTimeFormat = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWidgets.setOnClickListener(this);

        // The radar row gets a click listener but is hidden whatever the settings, so
        // WEATHER_FORECAST is not reachable from the drawer.
        llWeatherRadar.setVisibility(View.GONE);

        // Falls back to a default Settings when none was saved, so the else branch below reads
        // fields from a non-null object.
        Settings settingsSaved = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS",
                new TypeToken<Settings>() {
                }.getType(), getActivity());
        Settings settings = settingsSaved != null ? settingsSaved : new Settings();
        // Decides where the toggles get their start state and, because the lambdas capture it,
        // whether the unit and time-format listeners save anything; when it is false, those two
        // toggles change only on screen.
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // With system notifications off, the daily toggle cannot be tapped.
        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        if (isRemember) {
            tgTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            tgTimeFormat.setChecked(settings.isTimeFormat12);
            tgTemperature.setChecked(settings.isTemperatureF);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        // Saves the choice as the string "true" or "false", then restarts the ongoing notification
        // when it is on, refreshes all widgets and notifies the temperature observers.
        tgTemperature.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isRemember) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                }
                if (ongoingNotificationToggle.isChecked())
                    AlarmScheduler.startNotificationService(getActivity());
                WeatherUtils.updateAllWidgets(getActivity());
                AppConstants.TemperatureUpdater.notifyChanged();
            }

        });
        // Same steps as the temperature toggle, except that the time-format observers are notified
        // before the widgets and notification are refreshed.
        tgTimeFormat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isRemember) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                }
                AppConstants.TimeFormatUpdater.notifyChanged();
                WeatherUtils.updateAllWidgets(getActivity());
                if (ongoingNotificationToggle.isChecked())
                    AlarmScheduler.startNotificationService(getActivity());
            }
        });

        // Turning on needs overlay permission: with it, the choice is saved and the service
        // started; without it, a permission request is made and nothing is saved. Turning off is
        // left to a confirmation dialog.
        lockScreenToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Consumes the flag, so only the one change made from code is skipped.
            if (suppressLockScreenListener) {
                suppressLockScreenListener = false;
                return;
            }

            if (!isChecked) {
                confirmStopLockScreen();
                return;
            }

            if (WeatherUtils.canDrawOverlays(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreen();
                return;
            }

            RuntimePermissions.requestOverlayPermission(getActivity());
        });

        // When system notifications are off, only a toast appears; the toggle keeps its new
        // position but nothing is scheduled or saved.
        dailyNotificationToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (notificationChecker.areNotificationsEnabled()) {
                if (isChecked) {
                    AlarmScheduler.scheduleForecastAlarms(getActivity());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                } else {
                    AlarmScheduler.cancelForecastAlarms(getActivity());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }

        });
        // Same pattern as the daily toggle, but it starts or cancels the ongoing notification and
        // stores the value as a boolean.
        ongoingNotificationToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (notificationChecker.areNotificationsEnabled()) {
                if (isChecked) {
                    AlarmScheduler.startNotificationService(getActivity());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    AlarmScheduler.cancelOngoingNotification(getActivity());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }

        });
        // Enabling takes effect at once; disabling asks first through confirmTurnOffNews. Both
        // paths check the stored state, so a call that only matches the toggle to it does nothing.
        dailyNewsToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                if (!WeatherNewsManager.isWeatherNewsEnabled(getActivity())) {
                    WeatherNewsManager.setWeatherNewsEnabled(getActivity(), true);
                    // The overlay prompt is offered only when news was off before this tap and the
                    // permission is missing.
                    if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
                        showOverlayPermissionDialog();
                    }
                }
                return;
            }

            if (WeatherNewsManager.isWeatherNewsEnabled(getActivity())) {
                confirmTurnOffNews();
            }
        });
        hideFullVersionIfPurchased();
    }


    /**
     * Shows the prompt only if news is enabled, overlay permission is missing and no earlier
     * dialog from here is still showing; Grant calls RuntimePermissions.requestOverlayPermission.
     */
    public void showOverlayPermissionDialog() {
        if (WeatherNewsManager.isWeatherNewsEnabled(getActivity())) {
            if (!WeatherUtils.canDrawOverlays(getActivity())) {
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.lbl_today_weather_news)
                            .content(R.string.lbl_description_today_weather_news_permission)
                            .negativeText(R.string.button_cancel)
                            .positiveText(R.string.lbl_grant)
                            .onPositive((dialog, which) -> RuntimePermissions.requestOverlayPermission(getActivity()))
                            .build();
                    dialog.show();
                }
            }
        }

    }

    public void confirmTurnOffNews() {
        // Puts the toggle back on while the user decides. The listener then sees it checked with
        // news still enabled and does nothing, and choosing keep simply closes the dialog.
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    // News is disabled before the toggle is unchecked, so the listener then finds
                    // news off and does not open this dialog again.
                    WeatherNewsManager.setWeatherNewsEnabled(getActivity(), false);
                    dailyNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    public void hideFullVersionIfPurchased() {
        // Compile-time flag; the view is only ever hidden here, never shown again.
        boolean isRemoveAds = FeatureFlags.IS_FULL_VERSION;
        if (isRemoveAds) {
            fullVersionView.setVisibility(View.GONE);
        }
    }


    private void startLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on,
                Toast.LENGTH_LONG).show();
        // Starts the lock screen service, then asks for phone-state permission only if it has not
        // been granted.
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getActivity()))
            PermissionHelper.getInstance().requestPhoneStatePermission(getActivity());
    }

    private void confirmStopLockScreen() {
        // Not cancelable, so the user must choose turn off or keep, and the toggle state is always
        // settled.
        new MaterialDialog.Builder(getActivity()).cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Without the flag, checking the toggle again would run the listener's on
                        // path, which saves the preference and starts the lock screen service a
                        // second time.
                        suppressLockScreenListener = true;
                        lockScreenToggle.setChecked(true);
                    }

                }).build().show();
    }

    /**
     * Null actions are passed on as they are; only a missing listener stops the call.
     */
    private void dispatchSelection(NavigationItems.NavigationAction action) {
        if (listener != null) {
            listener.onNavigationItemSelected(action);
        }
    }

    private void showUnitSettingsDialog() {
        // The transaction is begun now but committed later by DialogFragment.show, after any old
        // "dialog" fragment has been queued for removal and the step added to the back stack.
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Waits 500 ms on the current thread's looper before it shows the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Create and show the dialog, unless the screen was left in the meantime and has
                // saved its state, when a commit would throw.
                if (isResumed()) {
                    UnitSettingsDialog.newInstance().show(ft, "dialog");
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1102 the overlay permission decides the lock screen: without it the
        // toggle is turned off with the listener suppressed, so no stop confirmation appears; with
        // it the choice is saved and the service started.
        if (requestCode == 1102) {
            if (!WeatherUtils.canDrawOverlays(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                suppressLockScreenListener = true;
                lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreen();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering throws if the receiver was never registered, so the error is swallowed
        // here.
        try {
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Rows that leave the drawer for another screen or app report null to the listener, so it
        // learns of the tap without getting a navigation target.
        switch (view.getId()) {

            case R.id.llHome:
                dispatchSelection(NavigationItems.NavigationAction.HOME);
                break;
            case R.id.llShare:
                dispatchSelection(null);
                ShareHelper.shareApp(getActivity());
                break;
            case R.id.llRate:
                dispatchSelection(null);
                ShareHelper.openAppStorePage(getActivity());
                break;
            case R.id.llMoreApp:
                dispatchSelection(null);
                ShareHelper.openDeveloperPage(getActivity());
                break;
            case R.id.llLocation:
                dispatchSelection(NavigationItems.NavigationAction.MANAGER_LOCATION);
                break;
            case R.id.ll_get_full_version:
                dispatchSelection(null);
                ShareHelper.openProVersionPage(getActivity());
                break;
            case R.id.llWeatherRadar:
                dispatchSelection(NavigationItems.NavigationAction.WEATHER_FORECAST);
                break;
            case R.id.ll_unit_settings:
                dispatchSelection(null);
                showUnitSettingsDialog();
                break;
            case R.id.ll_report_problem:
                dispatchSelection(null);
                ShareHelper.sendProblemReportEmail(getContext());
                break;
            case R.id.ll_weather_widgets:
                dispatchSelection(null);
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Implemented by the host; action is null for rows that open something other than a drawer
     * destination.
     */
    public interface NavigationListener {
        void onNavigationItemSelected(NavigationItems.NavigationAction action);
    }
}
