/*
 * Runs the app's side navigation drawer: it binds the drawer's menu rows and settings toggles,
 * sets the toggles from stored preferences, and turns toggle changes into stored values, alarms,
 * services and dialogs. The host must be a MainActivity that implements NavigationDrawerCallbacks.
 * setUp links the DrawerLayout and the toolbar toggle. Row clicks either report a position through
 * the callbacks or start actions such as sharing, rating or the radar. The suppressToggle flag is
 * shared by the lock-screen listener and the code that sets that toggle itself, so restoring state
 * does not prompt the user. A broadcast receiver and an event-bus subscription, both registered in
 * onCreate and removed in onDestroy, refresh toggles when state changes elsewhere.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gardadex.weather.forecast.awaraapps.pro.FeatureFlags;
import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.custom.UnitSettingsDialog;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.NotificationChecker;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.PermissionHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.ShareHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.Event;
import com.gardadex.weather.forecast.awaraapps.pro.models.Settings;
import com.gardadex.weather.forecast.awaraapps.pro.news.WeatherNewsManager;
import com.gardadex.weather.forecast.awaraapps.pro.service.AlarmService;
import com.gardadex.weather.forecast.awaraapps.pro.service.NotificationService;
import com.gardadex.weather.forecast.awaraapps.pro.service.ServiceLockScreen;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.LockStateListener;
import com.gardadex.weather.forecast.awaraapps.pro.widget_guide.AppWidgetsGuideActivity;
import com.utility.RuntimePermissions;

import java.util.Calendar;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for every drawer row bound in bindViews. It also acts as the host
 * activity's lock-state listener, registered in onCreateView, so lock-screen changes made outside
 * the drawer update its toggle.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockStateListener {

    /**
     * Default shared preferences key. It is read in onCreate and set to true the first time the
     * drawer is opened.
     */
    public static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Bundle key for selectedPosition. It is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Taken from the host in onAttach and cleared in onDetach. selectItem checks it for null, so a
     * selection made while detached is recorded but not reported.
     */
    private NavigationDrawerCallbacks callbacks;

    private View rootView;

    /**
     * Starts at 1, the position the home row reports. Position 0 is the location row. It is
     * changed only by selectItem and by restoring saved state.
     */
    private int selectedPosition = 1;

    /**
     * Static, so it is shared by every instance of this fragment. It is assigned only in setUp,
     * and closeDrawer and selectItem leave the drawer alone while it is still null.
     */
    public static DrawerLayout drawerLayout;

    public static View drawerView;

    private boolean drawerLearned;

    /**
     * Static and created in setUp. onOptionsItemSelected calls it first, so setUp must run before
     * any options item reaches this fragment.
     */
    private static android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    /**
     * The six toggles are looked up in bindViews. onStart, the unlock receiver and the unit-change
     * callbacks all use them, so onCreateView must already have run.
     */
    private ToggleButton temperatureToggle;

    private ToggleButton timeFormatToggle;

    private ToggleButton lockScreenToggle;

    private ToggleButton dailyNotificationToggle;

    private ToggleButton newsToggle;

    private ToggleButton ongoingNotificationToggle;

    /**
     * Created in onCreate. It decides whether the daily and ongoing notification toggles may act,
     * or whether they only show a toast.
     */
    private NotificationChecker notificationPermissions;

    /**
     * The host activity cast in onCreate. The unlock receiver is registered and unregistered on
     * it, and it receives this fragment as its lock-state listener.
     */
    private MainActivity hostActivity;

    /**
     * While true, the next call to the lock-screen toggle listener does nothing except reset the
     * flag. Code sets it before calling setChecked on that toggle, so stored state can be shown
     * without opening the confirm dialog or the permission request.
     */
    private boolean suppressToggle = false;

    /**
     * Told of lock-screen changes the user makes in this drawer, with the tag "LOCK_SETTINGS".
     * setSettingsListener must be called before the lock toggle or its off dialog is used.
     */
    private LockStateListener settingsListener;

    private String source;

    /**
     * Hidden by hideFullVersionBanner when the full-version flag is on. Otherwise it keeps the
     * visibility set in the layout.
     */
    private View fullVersionView;


    public void setSettingsListener(LockStateListener listener)
    {
        settingsListener = listener;
    }


    /**
     * Receives the unlock action registered in onCreate. It then reloads the lock-screen and daily
     * notification toggles from preferences.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set first, so that if the lock listener fires it skips the dialog and permission
            // flow and clears the flag itself.
            suppressToggle = true;
            lockScreenToggle.setChecked(
                    PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity())
            );
            // Cleared here as well, because setChecked does not call the listener when the toggle
            // already shows the stored state.
            suppressToggle = false;
            // The flag no longer applies here. If the daily toggle's shown state differs from the
            // stored one, its listener runs and schedules or cancels the three daily alarms to
            // match.
            dailyNotificationToggle.setChecked(
                    Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity()))
            );
        }
    };

    /**
     * Reloads the notification, lock and news toggles each time the fragment starts.
     * suppressToggle only affects the lock listener. A daily or ongoing toggle whose shown state
     * changes here still runs its listener, so alarms are rescheduled or cancelled to match the
     * stored value.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        suppressToggle = true;
        dailyNotificationToggle.setChecked(
                Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity()))
        );
        ongoingNotificationToggle.setChecked(
                PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity())
        );

        lockScreenToggle.setChecked(
                PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity())
        );
        // The value comes from the news manager itself. The news listener's guards therefore find
        // nothing to change: checked while enabled, or unchecked while disabled.
        newsToggle.setChecked(WeatherNewsManager.isWeatherNewsEnabled(getContext()));
        suppressToggle = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        notificationPermissions = new NotificationChecker(getContext());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // Without saved state, selectedPosition keeps its default of 1.
        if(savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);

        hostActivity = (MainActivity)getActivity();
        // The host must be a MainActivity. The receiver registered here is unregistered from the
        // same activity in onDestroy(), so both calls must stay paired.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.gardadex.weather.forecast.awaraapps.pro.live.pro.weather.unlock"));
        setHasOptionsMenu(true);
        // The event bus subscription is paired with the unregister call in onDestroy().
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. Only the news status event is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        switch (event) {
            case WEATHER_NEWS_STATUS_CHANGED:
                // The subscription starts in onCreate, before onCreateView binds the views, so an
                // event can arrive while the toggle is still null.
                if(newsToggle != null) {
                    newsToggle.setChecked(WeatherNewsManager.isWeatherNewsEnabled(getContext()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The saved value is restored in onCreate.
        savedInstanceState.putInt(KEY_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        bindViews();
        // From now on, lock-state changes reported by the host reach onLockStateChanged, which
        // updates the lock toggle without prompting.
        hostActivity.setLockStateListener(this);
        return rootView;
    }

    /**
     * Looks up the rows and toggles and sets the toggles' starting states. Only after that does it
     * attach their change listeners, so setting the starting states does not schedule alarms,
     * store values or open dialogs. Moving a listener above its setChecked call would change that.
     */
    public void bindViews()
    {
        TextView tv_version = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package lookup fails, the label keeps the text from the layout.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            tv_version.setText(getResources().getString(R.string.app_version) + " "+version);
        } catch (Exception e) {
            // the version label is left unset
        }
        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout ll_get_full_version = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout ll_report_problem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout ll_weather_widgets = (LinearLayout)rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout ll_unit_settings = (LinearLayout)rootView.findViewById(R.id.ll_unit_settings);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        newsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        ll_get_full_version.setOnClickListener(this);
        llRadar.setOnClickListener(this);
        ll_unit_settings.setOnClickListener(this);
        ll_report_problem.setOnClickListener(this);
        ll_weather_widgets.setOnClickListener(this);

        // Reads a Settings object stored under "KEY_SETTINGS" with Gson type information. When
        // nothing is stored it is null and is replaced by a default Settings.
        Settings settings =  (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS",
                new com.google.gson.reflect.TypeToken<Settings>(){}.getType(), getContext());

        if(settings == null)settings = new Settings();

        // Only the string "true", ignoring case, gives true; a missing value gives false. The
        // listeners below capture this value, so a later change to the stored flag reaches them
        // only after the views are bound again.
        final boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Both branches below set the ongoing toggle's checked state again, so only the daily
        // toggle's clickable state from this step stays in effect.
        if(notificationPermissions.areNotificationsEnabled())
        {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        }
        else
        {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }


        // With remember on, the toggles come from separate preference keys. Otherwise they come
        // from the fields of the Settings object.
        if(remember)
        {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            dailyNotificationToggle.setChecked(
                    Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity()))
            );
            ongoingNotificationToggle.setChecked(
                    PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity())
            );
            lockScreenToggle.setChecked(  PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        }
        else
        {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        // Acts only when remember was true at bind time. It stores "true" or "false" and refreshes
        // widgets and the temperature observers. onTemperatureUnitChanged can also trigger it, in
        // which case it saves the same value again.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(remember)
                {
                    if(isChecked)
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    else
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());

                    // When the ongoing notification is on, it is cancelled and scheduled again, so
                    // the half-hourly alarm and the service restart with the new unit.
                    if(ongoingNotificationToggle.isChecked())
                    {
                        cancelNotifications();
                        scheduleNotifications();
                    }

                    WeatherUtils.updateAllWidgets(getContext());
                    AppConstants.TemperatureUpdater.notifyChanged();
                }
            }
        });

        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(remember)
                {
                    if(isChecked)
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    else
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());

                    // Unlike the temperature listener, this one schedules the ongoing notification
                    // again without cancelling it first.
                    AppConstants.TimeFormatUpdater.notifyChanged();
                    WeatherUtils.updateAllWidgets(getContext());
                    if(ongoingNotificationToggle.isChecked())
                    {
                        scheduleNotifications();
                    }
                }
            }
        });

        // A user change to unchecked opens a confirm dialog, and the dialog decides the stored
        // value. A change to checked stores true and starts the service only when overlays are
        // allowed. Otherwise it asks for the overlay permission and leaves the toggle checked with
        // the stored value unchanged.
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses up the flag set before a setChecked call made by the code. If setChecked
                // did not fire this listener, the caller clears the flag itself.
                if(suppressToggle)
                    suppressToggle = false;
                else
                {
                    if(!isChecked)
                    {
                        showLockScreenOffDialog();
                    }
                    else
                    {
                        if(WeatherUtils.canDrawOverlays(getActivity()))
                        {
                            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                            settingsListener.onLockStateChanged(true, "LOCK_SETTINGS");
                            startLockScreen();
                        }
                        else
                        {
                            RuntimePermissions.requestOverlayPermission(getActivity());
                        }
                    }
                }
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When system notifications are off, only a toast is shown. The toggle keeps its
                // new look, but no alarm or stored value changes.
                if(notificationPermissions.areNotificationsEnabled()) {
                    if (isChecked) {
                        // scheduleDailyAlarms cancels first, so turning the toggle on twice never
                        // leaves two sets of alarms.
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification,Toast.LENGTH_LONG).show();
                }
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same gate as the daily toggle. When it is open, the half-hourly alarm and the
                // stored boolean change together.
                if(notificationPermissions.areNotificationsEnabled()) {
                    if (isChecked) {
                        scheduleNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification,Toast.LENGTH_LONG).show();
                }
            }
        });

        // Each branch first compares with the manager's state, so setting the toggle to match the
        // manager does nothing. Turning it on enables news and asks MainActivity for its overlay
        // prompt.
        newsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                if(!WeatherNewsManager.isWeatherNewsEnabled(getContext())) {
                    WeatherNewsManager.setWeatherNewsEnabled(getContext(), true);
                    ((MainActivity)getContext()).showOverlayPermissionPrompt(false);
                }
            } else {
                if(WeatherNewsManager.isWeatherNewsEnabled(getContext())) {
                    // When MainActivity has set skipNewsOffDialog, news is turned off without
                    // asking and the flag is cleared, so it applies to one change only.
                    if(((MainActivity)getContext()).skipNewsOffDialog) {
                        WeatherNewsManager.setWeatherNewsEnabled(getContext(), false);
                        newsToggle.setChecked(false);
                        ((MainActivity)getContext()).skipNewsOffDialog = false;
                    } else {
                        showNewsOffDialog();
                    }
                }
            }
        });

        hideFullVersionBanner();
    }

    /**
     * Sets the toggle back to checked while the user decides. That runs the news listener with
     * news still enabled, which is a no-op. "Turn off" disables news and then unchecks the toggle;
     * the listener then finds news disabled and does nothing. "Keep" leaves it checked.
     */
    public void showNewsOffDialog()
    {
        newsToggle.setChecked(true);
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog1, which) -> {
                    WeatherNewsManager.setWeatherNewsEnabled(getContext(), false);
                    newsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build().show();
    }

    /**
     * Called at the end of bindViews, after fullVersionView is bound.
     */
    public void hideFullVersionBanner()
    {
        if(FeatureFlags.IS_FULL_VERSION)
        {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the lock preference is stored as true. It starts the lock-screen service and asks
     * for the phone-state permission if it has not been granted.
     */
    private void startLockScreen()
    {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on,Toast.LENGTH_LONG).show();
        Intent service = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(service);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must pick one of the two buttons. Until then the
     * toggle shows unchecked while the stored value is still true.
     */
    private void showLockScreenOffDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(R.string.txt_off_lock_screen);
        dialog.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops the service, stores false and tells the settings listener, in that order.
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                settingsListener.onLockStateChanged(false, "LOCK_SETTINGS");
            }
        });
        dialog.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Puts the toggle back to checked. The flag makes the lock listener skip this
                // change instead of treating it as the user turning the lock on.
                suppressToggle = true;
                lockScreenToggle.setChecked(true);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds a transaction that removes any fragment tagged "dialog" and adds the change to the
     * back stack. The dialog is committed on it 500 ms later.
     */
    private void showUnitSettingsDialog()
    {
        final android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen left in the meantime has saved its state, and a commit now would throw.
                if(!isResumed()) return;
                UnitSettingsDialog dialogFragment = UnitSettingsDialog.newInstance();
                dialogFragment.show(ft, "dialog");
            }
        }, 500);
    }

    /**
     * Does nothing until setUp has assigned drawerLayout.
     */
    private void closeDrawer()
    {
        if(drawerLayout != null)
        {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Each row closes the drawer. The location and home rows then report positions 0 and 1 through
     * selectItem, and the location row also locks the drawer closed. The other rows start their
     * own actions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLocation:
                closeDrawer();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                ShareHelper.shareApp(getActivity());
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                ShareHelper.openDeveloperPage(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                // The radar opens only when the context is a MainActivity; otherwise the click
                // just closes the drawer.
                if(getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                ShareHelper.openProVersionPage(getContext());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                ShareHelper.sendProblemReportEmail(getContext());
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Must be called by the host after the fragment is attached, since it reads getActivity(). It
     * stores the drawer view and layout in the static fields and creates the toolbar toggle.
     * Opening or closing the drawer then refreshes the options menu.
     */
    public void setUp(int fragmentId, DrawerLayout layout, final Toolbar toolbar)
    {
        drawerView = getActivity().findViewById(fragmentId);
        drawerLayout = layout;

        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,           /* DrawerLayout object */
                toolbar,
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ){
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment has been removed, when getActivity()
                // would return null.
                if(!NavigationDrawerFragment.this.isAdded())
                {
                    return;
                }

                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                if(!NavigationDrawerFragment.this.isAdded())
                {
                    return;
                }

                // Records the first opening once, both in memory and in default preferences, so
                // the write happens at most once per run.
                if(!drawerLearned)
                {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit()
                            .putBoolean(PREF_USER_LEARNED_DRAWER, true)
                            .apply();
                }

                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };


        // Posted so the indicator change and syncState run after the layout has been processed.
        // The hamburger icon is turned off.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message if the host does not implement the
            // callback interface.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle handles an item first, and other items fall through to the base class.
        // This needs setUp to have created drawerToggle.
        if(drawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the position, which is saved in instance state, and closes the drawer if asked. It
     * reports the position only while the host is attached.
     */
    public void selectItem(int position, boolean closeDrawer)
    {
        selectedPosition = position;
        if(drawerLayout != null && closeDrawer)
        {
            drawerLayout.closeDrawer(drawerView);
        }
        if(callbacks != null)
        {
            callbacks.onItemSelected(position);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLockOn, String source) {
        // The flag keeps the lock listener from opening a dialog or asking for permission when
        // this change comes from elsewhere.
        suppressToggle = true;
        lockScreenToggle.setChecked(isLockOn);
        suppressToggle = false;
        this.source = source;
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
    }

    @Override
    public void onTemperatureUnitChanged()
    {
        super.onTemperatureUnitChanged();
        // Shows the stored unit. If the shown state changes and remember was on at bind time, the
        // temperature listener runs and saves the same value again.
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Schedules a wake-up alarm with request code 0 that starts NotificationService every half
     * hour from now. It also starts the service right away, so the first update does not wait for
     * the alarm.
     */
    private void scheduleNotifications()
    {
        Intent alarm = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, alarm, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Builds the same intent and request code 0 as scheduleNotifications so the alarm it cancels
     * matches. It then removes the posted notification with the fixed id used here.
     */
    private void cancelNotifications()
    {
        Intent alarm = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * Request codes 111, 112 and 113 keep the three alarms separate, for 6:00, 12:00 and 18:00.
     * cancelDailyAlarms uses the same three codes.
     */
    private void scheduleDailyAlarms()
    {
        cancelDailyAlarms();
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    private void scheduleAlarm(int code, int hour, int minutes, int seconds)
    {
        Intent alarm = new Intent(getActivity(), AlarmService.class);
        // Tells AlarmService which of the three daily alarms fired. Extras do not count when
        // pending intents are matched, so cancelDailyAlarms can omit it.
        alarm.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), code, alarm, PendingIntent.FLAG_CANCEL_CURRENT);

        // A time of day already past today is moved to tomorrow, as AlarmManager fires past
        // trigger times at once. At 14:30 the 18:00 alarm first fires at 18:00 today, the 6:00
        // and 12:00 alarms tomorrow, then every INTERVAL_DAY.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        // A time equal to now also moves to the next day.
        if(calendar.getTimeInMillis() <= System.currentTimeMillis())
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Cancels the alarms with request codes 111, 112 and 113. This is enough to match the alarms
     * set by scheduleAlarm, because it uses the same service class and codes.
     */
    private void cancelDailyAlarms()
    {
        Intent alarm = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntentMorning = PendingIntent.getService(getActivity(), 111, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntentMorning);
        PendingIntent pendingIntentAfternoon = PendingIntent.getService(getActivity(), 112, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntentAfternoon);
        PendingIntent pendingIntentNight = PendingIntent.getService(getActivity(), 113, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntentNight);
    }

    /**
     * Implemented by the host activity, which onAttach checks. selectItem passes 0 from the
     * location row and 1 from the home row.
     */
    public interface NavigationDrawerCallbacks {

        void onItemSelected(int position);
    }
}
