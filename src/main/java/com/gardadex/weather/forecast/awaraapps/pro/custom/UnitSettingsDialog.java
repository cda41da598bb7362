/*
 * Dialog for the temperature unit, 12-hour time, date format, and the wind speed, pressure and
 * precipitation units. onCreateView inflates the layout, binds views and listeners, and loads
 * stored values into fields and labels; onStart widens the window and reloads them. The toggles
 * and the four picker dialogs change only the fields and labels. Nothing is stored until Done,
 * when savePreferences writes every value, refreshes widgets, fires each change notifier and calls
 * the host's back action. Temperature and time use PreferenceHelper string values; the other
 * settings use SharedPreference.
 */
package com.gardadex.weather.forecast.awaraapps.pro.custom;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.AlarmScheduler;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.NavigationItems;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.Precipitation;
import com.gardadex.weather.forecast.awaraapps.pro.models.Pressure;
import com.gardadex.weather.forecast.awaraapps.pro.models.WindSpeed;
import com.gardadex.weather.forecast.awaraapps.pro.weather.notifier.DateTimeFormatNotifier;
import com.gardadex.weather.forecast.awaraapps.pro.weather.notifier.PrecipitationUnitNotifier;
import com.gardadex.weather.forecast.awaraapps.pro.weather.notifier.PressureUnitNotifier;
import com.gardadex.weather.forecast.awaraapps.pro.weather.notifier.TemperatureUnitNotifier;
import com.gardadex.weather.forecast.awaraapps.pro.weather.notifier.WindSpeedUnitNotifier;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView dateFormatView;
    private TextView distanceFormatView;
    private TextView pressureFormatView;
    private TextView precipitationFormatView;
    /**
     * Option labels, built on a picker's first opening and reused while this dialog instance
     * lives.
     */
    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;
    private Context context;
    /**
     * Clickable rows that each open a picker; doneButton saves everything and closes.
     */
    private View dateRow;
    private View distanceRow;
    private View pressureRow;
    private View precipitationRow;
    private View doneButton;
    private TextView precipitationLabel;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;

    /**
     * Working copies of the settings: loadPreferences fills them, the toggles and pickers change
     * them, and only savePreferences writes them back.
     */
    boolean fahrenheitEnabled = false;
    boolean use12HourFormat = false;
    /**
     * Empty or "SYSTEM_DATE_FORMAT" both mean the system format; any other value is used as a date
     * pattern.
     */
    String dateFormat = "";
    /**
     * Unit fields hold strings that loadPreferences turns back into enum constants with valueOf.
     */
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";

    /**
     * The arguments bundle is empty; the dialog reads all its state from preferences.
     */
    public static UnitSettingsDialog newInstance() {
        final Bundle args = new Bundle();
        final UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context is taken from the host activity before super.onCreate; bindViews and
        // loadPreferences use it later.
        this.context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before loadPreferences, because loadPreferences writes into them.
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        bindViews();
        loadPreferences();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void bindViews() {
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format);
        dateFormatView = (TextView) rootView.findViewById(R.id.tv_date_format);
        pressureFormatView = (TextView) rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatView = (TextView) rootView.findViewById(R.id.tv_precipitation_format);
        precipitationLabel = (TextView) rootView.findViewById(R.id.tv_precipitation);
        distanceFormatView = (TextView) rootView.findViewById(R.id.tv_distance_format);

        distanceRow = rootView.findViewById(R.id.rl_distance_format);
        pressureRow = rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow = rootView.findViewById(R.id.rl_precipitation_format);
        dateRow = rootView.findViewById(R.id.rl_date_format);
        doneButton = rootView.findViewById(R.id.btn_done);

        dateRow.setOnClickListener(this);
        distanceRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The toggles only update the working flags; nothing is saved until Done.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> fahrenheitEnabled = isChecked);
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> use12HourFormat = isChecked);

        // Reuses the precipitation details label with every colon removed, so a text like "X:"
        // becomes "X".
        precipitationLabel.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void loadPreferences() {
        // Both flags are stored as strings; Boolean.parseBoolean reads null or any text other than
        // "true" (in any case) as false.
        use12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheitEnabled = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // Defaults when nothing is stored are Kmh, mbar and mm.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        // Any toggle listener this fires writes the same value back, so the fields stay as loaded.
        timeFormatToggle.setChecked(use12HourFormat);
        temperatureToggle.setChecked(fahrenheitEnabled);

        // Example: an empty value or "SYSTEM_DATE_FORMAT" shows the system label; a pattern such
        // as "dd/MM/yyyy" shows the current time formatted with that pattern through UtilsLib.
        dateFormatView.setText(dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ? context.getString(R.string.lbl_system) : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));

        // valueOf throws IllegalArgumentException if a stored unit string is not exactly a
        // constant name of WindSpeed, Pressure or Precipitation.
        distanceFormatView.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatView.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.valueOf(pressureUnit)));
        precipitationFormatView.setText(WeatherUtils.getPrecipitationUnitLabel(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Copies the current window attributes, then makes the dialog full width, as tall as its
        // content, and centered.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // Reloads stored values on every start, so picks made without pressing Done are reset when
        // the dialog starts again.
        loadPreferences();
    }

    private void savePreferences() {
        // Each setting is stored and then announced through its own notifier, one after another.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheitEnabled), getActivity());
        WeatherUtils.updateAllWidgets(getContext());
        TemperatureUnitNotifier.notifyChanged();

        // Widgets are refreshed again after the time format is stored, so the refresh also
        // reflects that change.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(use12HourFormat), getActivity());
        WeatherUtils.updateAllWidgets(getContext());
        DateTimeFormatNotifier.notifyTimeFormatChanged();
        // The notification service is restarted after the time format is saved, and only when the
        // ongoing setting is on.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity())) {
            AlarmScheduler.startNotificationService(getActivity());
        }

        // Stored as it stands: a system choice stores "SYSTEM_DATE_FORMAT", and an untouched empty
        // value stays empty.
        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        DateTimeFormatNotifier.notifyDateFormatChanged();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        WindSpeedUnitNotifier.notifyChanged();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        PressureUnitNotifier.notifyChanged();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        PrecipitationUnitNotifier.notifyChanged();

        // Calls the host activity's onBackPressed once all values are stored and announced.
        getActivity().onBackPressed();
    }

    /**
     * Formats the current date with the pattern from the system "date_format" setting, or with the
     * locale's medium date format when that setting is null or empty. It is used only for the
     * label of the first date picker row.
     */
    private String getSystemDateFormat() {
        String systemFormat = Settings.System.getString(getContext().getContentResolver(), "date_format");
        java.text.DateFormat simpleDateFormat;
        if (TextUtils.isEmpty(systemFormat)) {
            simpleDateFormat = DateFormat.getMediumDateFormat(getContext().getApplicationContext());
        } else {
            simpleDateFormat = new SimpleDateFormat(systemFormat);
        }
        return simpleDateFormat.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        // Labels are rebuilt on every opening, so the sample dates use the current time.
        List<String> items = new ArrayList();
        // Row 0 is always the system entry. Rows 1 to n show the current time in each
        // NavigationItems.dateFormats pattern, followed by the pattern in parentheses.
        items.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");
        for (int i = 0; i < NavigationItems.dateFormats.length; i++) {
            items.add(UtilsLib.getDateTime(System.currentTimeMillis(), NavigationItems.dateFormats[i]) + " (" + NavigationItems.dateFormats[i]
                    + ")");
        }
        // Index 0 is the system format, so stored formats are shifted by one
        int currentSelection = 0;
        // Example: if dateFormat equals dateFormats[2], the selection is 3; if nothing matches, as
        // with empty or system, it stays 0.
        for (int i = 0; i < NavigationItems.dateFormats.length; i++) {
            if (dateFormat.equals(NavigationItems.dateFormats[i])) {
                currentSelection = i + 1;
            }

        }
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_date_format)
                .items(items)
                .itemsCallbackSingleChoice(currentSelection, (dialog, itemView, which, text) -> {
                    // which is the picked row: row 0 stores the system marker, and any other row
                    // maps back through which - 1. Returning true accepts the choice.
                    if (which == 0) {
                        dateFormat = "SYSTEM_DATE_FORMAT";
                        dateFormatView.setText(getContext().getString(R.string.lbl_system));
                    } else {
                        dateFormat = NavigationItems.dateFormats[which - 1];
                        dateFormatView.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build();
        materialDialog.show();
    }

    private void showWindSpeedDialog() {
        if (windSpeedOptions == null) {
            windSpeedOptions = WindSpeed.getList(context);
        }
        // The preselected row is the unit's position in WindSpeed.values(), or 0 if nothing
        // matches.
        int currentSelection = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                currentSelection = i;
            }
        }
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedOptions)
                .itemsCallbackSingleChoice(currentSelection, (dialog, itemView, which, text) -> {
                    // Rows map to units by fixed position: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts. Any
                    // other row changes nothing, and only the field and label are updated until
                    // Done.
                    if (which == 0) {
                        windSpeedUnit = WindSpeed.Mph.toString();
                        distanceFormatView.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Mph));
                    } else if (which == 1) {
                        windSpeedUnit = WindSpeed.Kmh.toString();
                        distanceFormatView.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Kmh));
                    } else if (which == 2) {
                        windSpeedUnit = WindSpeed.Ms.toString();
                        distanceFormatView.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Ms));
                    } else if (which == 3) {
                        windSpeedUnit = WindSpeed.Knot.toString();
                        distanceFormatView.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Knot));
                    } else if (which == 4) {
                        windSpeedUnit = WindSpeed.Fts.toString();
                        distanceFormatView.setText(WeatherUtils.getWindSpeedUnitLabel(context, WindSpeed.Fts));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build();
        materialDialog.show();
    }

    private void showPressureDialog() {
        if (pressureOptions == null) {
            pressureOptions = Pressure.getList(context);
        }
        // The preselected row is the unit's position in Pressure.values(), or 0 if nothing
        // matches.
        int currentSelection = 0;
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) {
                currentSelection = i;
            }
        }

        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_pressure_unit)
                .items(pressureOptions)
                .itemsCallbackSingleChoice(currentSelection, (dialog, itemView, which, text) -> {
                    // Rows map by fixed position: 0 mmHg, 1 inHg, 2 hPa, 3 mbar; any other row
                    // leaves pressureUnit unchanged.
                    if (which == 0) {
                        pressureUnit = Pressure.mmHg.toString();
                        pressureFormatView.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.mmHg));
                    } else if (which == 1) {
                        pressureUnit = Pressure.inHg.toString();
                        pressureFormatView.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.inHg));
                    } else if (which == 2) {
                        pressureUnit = Pressure.hPa.toString();
                        pressureFormatView.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.hPa));
                    } else if (which == 3) {
                        pressureUnit = Pressure.mbar.toString();
                        pressureFormatView.setText(WeatherUtils.getPressureUnitLabel(context, Pressure.mbar));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build();
        materialDialog.show();
    }

    private void showPrecipitationDialog() {
        if (precipitationOptions == null) {
            precipitationOptions = Precipitation.getList(context);
        }
        // The preselected row is the unit's position in Precipitation.values(), or 0 if nothing
        // matches.
        int currentSelection = 0;
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
                currentSelection = i;
            }
        }
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationOptions)
                .itemsCallbackSingleChoice(currentSelection, (dialog, itemView, which, text) -> {
                    // Row 0 maps to mm and row 1 to in; any other row leaves precipitationUnit
                    // unchanged.
                    if (which == 0) {
                        precipitationUnit = Precipitation.mm.toString();
                        precipitationFormatView.setText(WeatherUtils.getPrecipitationUnitLabel(context, Precipitation.mm));
                    } else if (which == 1) {
                        precipitationUnit = Precipitation.in.toString();
                        precipitationFormatView.setText(WeatherUtils.getPrecipitationUnitLabel(context, Precipitation.in));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build();
        materialDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id: Done saves and closes, and each row opens its picker,
        // with the distance row opening the wind speed picker. Any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_done:
                savePreferences();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
        }
    }
}
