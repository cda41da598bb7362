/*
 * Builds and shows three full-width pop-up dialogs with weather details: current conditions with
 * the day's range, a fuller current-conditions panel with sun and moon data, and a single forecast
 * day or hour. Each show method inflates its layout once into a cached view field, looks up the
 * child widgets, and on later calls refills those same widgets instead of inflating again. Model
 * values come in Fahrenheit, miles per hour, inches and hectopascals and are converted through
 * WeatherUtils according to unit strings read from the preferences at fill time. Every call
 * creates a new Dialog, detaches the cached view from its earlier parent, sets it as content and
 * points the close icon at the new dialog.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.DateHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.Precipitation;
import com.gardadex.weather.forecast.awaraapps.pro.models.Pressure;
import com.gardadex.weather.forecast.awaraapps.pro.models.WindSpeed;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.Currently;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataHour;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * One instance holds one cached content view per dialog kind, so the views and their looked-up
 * widgets live as long as the instance does and are shared by every call of the matching show
 * method.
 */
public class WeatherDetailDialog {
    /**
     * Widgets of the current-conditions dialog; all stay null until showCurrentlyDialog first
     * inflates dialog_detail_currently, and afterwards they keep pointing into that one cached
     * view.
     */
    private ImageView summaryIcon;
    private TextView dateText;
    private TextView hourText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView rainProbabilityText;
    private TextView windText;
    private TextView summaryText;
    private ImageView currentCloseIcon;
    private View currentlyView;
    /**
     * Only showDetailItemDialog uses these two layouts; it shows one and hides the other, so a day
     * shows a min/max pair and an hour shows a single temperature.
     */
    LinearLayout minMaxTemperatureLayout, temperatureLayout;
    private View currentContainerView;

    /**
     * Widgets of the fuller current-conditions dialog, found once by showWeatherDetailDialog and
     * refilled on each later call.
     */
    private ImageView weatherIcon, moonPhaseIcon,weatherCloseIcon;
    private TextView humidityText;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView apparentTemperatureText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    /**
     * Root of the cached dialog_weather_detail layout; while it is null, the next
     * showWeatherDetailDialog call inflates it and looks up the widgets above.
     */
    private View weatherDetailView;

    /**
     * Root of the cached dialog_weather_detail_item layout shared by day and hour items; a widget
     * keeps the text from the previous item unless the branch that runs now sets it again.
     */
    private View itemView;
    View itemCloseIcon;
    TextView itemSummaryText, itemTimeText, itemDateText, itemHumidityText, itemRainChanceText,
            itemPrecipitationText, itemWindSpeedText, itemApparentTempText, itemDewPointText,
            itemCloudCoverText, itemPressureText, itemTemperatureText, itemMinTempText, itemMaxTempText,
            itemWindDirectionText, ozoneText,itemDayText, itemUvIndexText, itemMoonPhaseText,itemTemperatureUnitText;
    ImageView itemWeatherIcon;

    /**
     * Nothing is built here; each show method inflates its own view on first use, so one instance
     * can serve all three dialogs and reuse their views between calls.
     */
    public WeatherDetailDialog() {

    }



    /**
     * Shows the current temperature with the day's minimum and maximum taken from dataDay, plus
     * summary, icon, precipitation chance and wind. timeOffset goes unchanged to DateHelper for
     * both the date and the hour line. Any exception while filling or showing is caught and
     * printed, so a bad model value leaves no dialog on screen and nothing is thrown to the
     * caller.
     */
    public void showCurrentlyDialog(Context context, Currently currently, int timeOffset, DataDay dataDay) {
        // Inflation and the lookups happen only while the view is null; later calls reuse it, so
        // the widgets stay those inflated with the context passed on the first call.
        if (currentlyView == null) {
            // Inflated with a null parent; the Dialog becomes the parent later, when
            // setContentView runs.
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            dateText = (TextView) currentlyView.findViewById(R.id.tvDate);
            hourText = (TextView) currentlyView.findViewById(R.id.tvHour);
            temperatureText = (TextView) currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = (TextView) currentlyView.findViewById(R.id.tvTypeTemperature);

            maxTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = (TextView) currentlyView.findViewById(R.id.tv_rain_probability);
            windText = (TextView) currentlyView.findViewById(R.id.tvWind);
            summaryText = (TextView) currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = (ImageView) currentlyView.findViewById(R.id.iv_summary);
            currentCloseIcon = (ImageView) currentlyView.findViewById(R.id.iv_close_dialog);
            currentContainerView = currentlyView.findViewById(R.id.rl_dialog_container);

        }
        try {
            // detach the cached view from the dialog it was shown in before
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            // The icon comes from the model's icon code first; a summary containing the
            // case-sensitive word Humid then replaces it with the humidity drawable, whatever the
            // code was.
            int iconResId = WeatherUtils.getWeatherIconRes(currently.getIcon());


            if (currently.getSummary().contains("Humid")) {
                iconResId = R.drawable.humidity;
            }
            summaryIcon.setImageResource(iconResId);
            // getTime is in seconds and DateHelper takes milliseconds.
            dateText.setText(DateHelper.formatDateWithOffset(currently.getTime() * 1000L, timeOffset, "EEE.MM/dd/yyyy"));
            // Same instant as the date line, formatted as 24-hour HH:mm; this dialog does not
            // consult the 12-hour preference that the other two dialogs read.
            hourText.setText(DateHelper.formatDateWithOffset(currently.getTime() * 1000L, timeOffset, "HH:mm"));

            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            // Temperatures from the model are in Fahrenheit. They are shown as-is for F and passed
            // through fahrenheitToCelsius for C, then rounded to whole degrees.
            if (isFahrenheit(context)) {
                // Math.round turns the Fahrenheit value into a whole number, so 71.6 shows as 72;
                // appending the empty string makes it text.
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTemperatureText.setText(Math.round(dataDay.getTemperatureMin()) + "");
                maxTemperatureText.setText(Math.round(dataDay.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");

            } else {
                // single-digit positive values get a leading zero
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))<10&Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))>0){
                    // A converted value of 6.6 rounds to 7 and is shown as 07; a rounded value of
                    // 0, any negative value and 10 or more take the plain branch below.
                    temperatureText.setText(0+""+Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }else
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                // The day's minimum and maximum are rounded the same way but never padded, so a
                // range of 5 to 12 keeps its single digit.
                minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");

            }
            // Builds text of the form (label) NN%, where the label is chosen from the
            // precipitation type.
            StringBuilder rainProbability = new StringBuilder();

            rainProbability.append("(").
                    append(WeatherUtils.getPrecipTypeLabel(context, currently.getPrecipType())).append(")");

            try {
                // The probability is a string fraction; null is replaced by "0", the parsed float
                // is scaled by 100 and cast to int, which truncates, so "0.5" gives 50 and the
                // text reads (label) 50%.
                rainProbability.append(" ").append((int) ((Float.parseFloat(!(currently.getPrecipProbability() == null) ? currently.getPrecipProbability() : "0")) * 100));
            } catch (NumberFormatException e) {
                rainProbability.append(" ").append(0);
            }
            rainProbability.append("%");
            rainProbabilityText.setText(rainProbability.toString().trim());
            StringBuilder wind = new StringBuilder();
            // The wind unit is a stored string compared with each WindSpeed name and defaults to
            // the km/h name when unset; it is read again for every else-if test.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertWindToKmh(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertWindToMs(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertWindToKnots(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertWindToFts(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_fts));
            } else {
                // Any stored value matching none of the four names falls here: the model's speed
                // is rounded and shown unconverted with the miles label.
                wind.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(context.getString(R.string.distance_mi));
            }

            // The compass direction from the bearing comes first, then a space and the speed with
            // its unit label.
            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context) + " " + wind);

            // A new Dialog is built on every call while the content view is reused, which is why
            // the detach step above has to run before setContentView.
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView, since Android rejects
            // feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // The params start as a copy of the shown window's attributes and change only width,
            // height and gravity, so the dialog spans the screen width, wraps its content height
            // and sits centred.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // The cached close icon gets a new listener on each call, replacing the previous one,
            // so it dismisses the dialog created by this call.
            currentCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from the steps above, such as a null summary or a failed parse inside
            // WeatherUtils, ends here and is only printed; the dialog is not shown if the failure
            // came before show().
            e.printStackTrace();
        }
    }

    /**
     * Shows humidity, cloud cover, dew point, feels-like temperature, precipitation intensity,
     * pressure, UV index, rain chance, sunrise, sunset and moon phase for the current moment. Sun
     * and moon values come from the first entry of weatherEntity's daily data, so that list needs
     * at least one entry. Exceptions are caught and logged through DebugLog, and because the
     * Dialog is created last, a failure anywhere leaves no dialog on screen.
     */
    public void showWeatherDetailDialog(final Context context, WeatherEntity weatherEntity, final Currently currently, int currentTimeOffset) {
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = (TextView) weatherDetailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = (TextView) weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = (TextView) weatherDetailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = (TextView) weatherDetailView.findViewById(R.id.tvWillHome);
            sunriseText = (TextView) weatherDetailView.findViewById(R.id.tvSunrise);
            dewPointText = (TextView) weatherDetailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = (TextView) weatherDetailView.findViewById(R.id.tvCloudCover);
            uvIndexText = (TextView) weatherDetailView.findViewById(R.id.tv_uv_index);
            pressureText = (TextView) weatherDetailView.findViewById(R.id.tvPressure);
            sunsetText = (TextView) weatherDetailView.findViewById(R.id.tvSunset);
            moonPhaseText = (TextView) weatherDetailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = (ImageView) weatherDetailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = (ImageView) weatherDetailView.findViewById(R.id.iv_moon_phases);
            weatherCloseIcon = (ImageView) weatherDetailView.findViewById(R.id.iv_close_dialog);

        }


        try {
            // Android throws IllegalStateException when a view that still has a parent is added
            // again, so the cached view is taken off the previous dialog's container first.
            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }
            int iconResId = WeatherUtils.getWeatherIconRes(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconResId = R.drawable.humidity;
            }
            // Cloud cover is a fraction scaled to a percent and rounded, so 0.456 shows as 46%,
            // with no space before the sign.
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + "%");
            weatherIcon.setImageResource(iconResId);
            // Humidity follows the same rule: 0.82 becomes 82%.
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + "%");
            if (isFahrenheit(context)) {
                // Dew point and feels-like temperature are rounded as Fahrenheit or first
                // converted to Celsius, using the same preference as the temperature text
                // elsewhere.
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(
                        Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))
                ));
            }
            // At least one integer digit and up to six decimals with trailing zeros dropped: 0.5
            // prints as 0.5, 0 as 0, and 0.12345678 rounds to 0.123457.
            DecimalFormat dcf = new DecimalFormat("#0.######");


            // Precipitation defaults to millimetres: the model's intensity is converted from
            // inches; any other stored value prints the raw figure with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(
                        dcf.format(
                        WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " "
                                + context.getString(R.string.unit_mm)
                );
            } else {
                precipitationText.setText(dcf.format(currently.getPrecipIntensity()) + " "
                        + context.getString(R.string.unit_in));
            }
            // Pressure defaults to mbar. mmHg and inHg are converted from hPa before rounding; hPa
            // and the mbar fallback both show the same rounded model value, 1013.25 becoming 1013,
            // and differ only in the unit label.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(
                        String.valueOf( Math.round(WeatherUtils.hPaToMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                // Rounding to a whole number also applies here, so a reading near 29.92 inHg
                // prints as 30.
                pressureText.setText(
                        String.valueOf(Math.round(WeatherUtils.hPaToInHg(currently.getPressure())))
                                + " " +
                                context.getString(R.string.unit_inHg)
                );
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            StringBuilder uvindex = new StringBuilder();
            // The number is truncated by the int cast while the label is looked up from the
            // unrounded value, so 6.7 prints as 6 followed by the label for 6.7.
            uvindex.append((int) currently.getUvIndex()).append(" ");
            uvindex.append("(").append(WeatherUtils.getUvIndexLabel(context, currently.getUvIndex())).append(")");
            uvIndexText.setText(uvindex.toString());
            StringBuilder rainProbability = new StringBuilder();

            // The rain text is built exactly as in showCurrentlyDialog, with null or non-numeric
            // probabilities shown as 0.
            rainProbability.append("(").append(WeatherUtils.getPrecipTypeLabel(context, currently.getPrecipType())).append(")");

            try {
                rainProbability.append(" ").append((int) ((Float.parseFloat(!(currently.getPrecipProbability() == null) ? currently.getPrecipProbability() : "0")) * 100));
            } catch (NumberFormatException e) {
                rainProbability.append(" ").append(0);
            }
            rainProbability.append("%");
            chanceOfRainText.setText(rainProbability.toString().trim());
            // Sunrise and sunset are read from index 0 of the daily list and follow the 12-hour
            // preference: HH:mm gives 18:05 while hh:mm a gives 06:05 with the locale's AM/PM
            // marker.
            if (!is12HourFormat(context)) {
                sunriseText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, currentTimeOffset, "HH:mm"));
                sunsetText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, currentTimeOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, currentTimeOffset, "hh:mm a"));
                sunsetText.setText(DateHelper.formatDateWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, currentTimeOffset, "hh:mm a"));
            }
            // The moon phase is stored as a string and parsed twice, once for the name and once
            // for the icon; a null or non-numeric value throws before the Dialog exists and is
            // logged by the outer catch.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // The window setup repeats the steps of showCurrentlyDialog: no title, cached view as
            // content, then full-width, wrap-height, centred params applied after show().
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // Reassigning the listener on each call ties the close icon to this call's dialog
            // rather than to one shown earlier.
            weatherCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Shows one forecast item. dataInDay takes precedence: when it is non-null the day branch
     * fills the min/max layout and dataInHour is ignored; otherwise a non-null dataInHour fills
     * the single-temperature layout. With both null, no branch runs, the default cloudy icon is
     * set and the dialog still opens with whatever the cached widgets held. Unlike the other two
     * methods this one has no catch, so exceptions reach the caller.
     */
    public void showDetailItemDialog(Context context, DataDay dataInDay, DataHour dataInHour, int currentTimeOffset, String localTimeZone, String moonPhase) {
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = (TextView) itemView.findViewById(R.id.tv_summary_item);
            itemTimeText = (TextView) itemView.findViewById(R.id.tvTimeHour);
            itemDateText = (TextView) itemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = (TextView) itemView.findViewById(R.id.tvHumidity);
            itemRainChanceText = (TextView) itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = (TextView) itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = (TextView) itemView.findViewById(R.id.tvWidSpeed);
            itemApparentTempText = (TextView) itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = (TextView) itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = (TextView) itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = (TextView) itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = (ImageView) itemView.findViewById(R.id.ivWeather);
            itemTemperatureText = (TextView) itemView.findViewById(R.id.tvTemperature);
            itemMinTempText = (TextView) itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTempText = (TextView) itemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = (TextView) itemView.findViewById(R.id.tvWindDrect);
            itemDayText = (TextView) itemView.findViewById(R.id.tvDay);
            itemTemperatureUnitText=(TextView) itemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = (LinearLayout) itemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = (LinearLayout) itemView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = (TextView) itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = (TextView) itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = (TextView) itemView.findViewById(R.id.tv_moon_phases);
            itemCloseIcon = (View) itemView.findViewById(R.id.iv_close_dialog);

        }
        // Five decimals here, one fewer than the current-conditions panel: 0.1234567 prints as
        // 0.12346.
        DecimalFormat dcf = new DecimalFormat("#0.#####");
        // This default survives only when neither branch runs, because each branch sets its own
        // icon at its end.
        int iconResId = R.drawable.ic_cloudy_max;
        if (dataInDay != null) {
            // Visibility is set on every call because the view is reused; a day shown after an
            // hour must hide the single temperature again, and the hour branch reverses these
            // changes.
            itemDayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);
            if (isFahrenheit(context)) {
                // For a day, the feels-like value is the day's apparent maximum, not an average.
                itemApparentTempText.setText(String.valueOf(Math.round(dataInDay.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dataInDay.getDewPoint())));
                itemMaxTempText.setText(String.valueOf(Math.round(dataInDay.getTemperatureMax())));
                itemMinTempText.setText(String.valueOf(Math.round(dataInDay.getTemperatureMin())));
            } else {
                itemApparentTempText.setText(String.valueOf(
                        Math.round(WeatherUtils.fahrenheitToCelsius(dataInDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(
                        String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataInDay.getDewPoint())))
                );

                itemMaxTempText.setText(
                        String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataInDay.getTemperatureMax())))
                );
                itemMinTempText.setText(
                        String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataInDay.getTemperatureMin())))
                );

            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(dcf.format(WeatherUtils.inchesToMillimeters(dataInDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                itemPrecipitationText.setText(dcf.format(dataInDay.getPrecipIntensity()) + " " +
                        context.getString(R.string.unit_in));
            }
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToMmHg(dataInDay.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToInHg(dataInDay.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataInDay.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataInDay.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // Same wind-unit chain as the current-conditions dialog, applied to the day's speed
            // without a direction prefix; the direction goes to its own widget below.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertWindToKmh(dataInDay.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertWindToMs(dataInDay.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertWindToKnots(dataInDay.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertWindToFts(dataInDay.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                // The fallback label is miles, and the value is shown unconverted, in mph.
                itemWindSpeedText.setText(Math.round(dataInDay.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            StringBuilder uvIndex = new StringBuilder();
            uvIndex.append((int) dataInDay.getUvIndex()).append(" ");
            uvIndex.append("(").append(WeatherUtils.getUvIndexLabel(context, dataInDay.getUvIndex())).append(")");
            itemUvIndexText.setText(uvIndex.toString());
            // Unlike the current-conditions panel, the item dialog puts a space before the sign:
            // 0.3 shows as 30 %.
            itemCloudCoverText.setText(Math.round(dataInDay.getCloudCover() * 100) +" %");
            // The day label is built from the zone name in localTimeZone, while the time below
            // uses the numeric currentTimeOffset, so both arguments should describe the same
            // place.
            String dayLabel = WeatherUtils.formatDayLabel(dataInDay.getTime(), localTimeZone, context);
            itemSummaryText.setText(WeatherUtils.translateSummary(dataInDay.getSummary(), context));
            // Cleared so text left by an earlier call never shows; the day name is carried by the
            // date widget instead.
            itemDayText.setText("");
            itemDateText.setText(dayLabel);
            // The time pattern comes from WeatherUtils.getTimeFormatPattern rather than from
            // is12HourFormat, which the hour branch uses.
            itemTimeText.setText(DateHelper.formatDateWithOffset(dataInDay.getTime() * 1000L, currentTimeOffset, WeatherUtils.getTimeFormatPattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round(dataInDay.getHumidity() * 100)) + " %");
            // Hidden for days; the hour branch makes it visible again before filling it.
            itemTemperatureText.setVisibility(View.GONE);

            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataInDay.getWindBearing(), context));
            // The day branch parses the moon phase from the day data. The hourly branch uses the
            // moonPhase argument instead.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataInDay.getMoonPhase()), context));
            StringBuilder rainProbability = new StringBuilder();

            rainProbability.append("(").append(WeatherUtils.getPrecipTypeLabel(context, dataInDay.getPrecipType())).append(")");

            try {
                rainProbability.append(" ").append((int) ((Float.parseFloat(!(dataInDay.getPrecipProbability() == null) ? dataInDay.getPrecipProbability() : "0")) * 100));
            } catch (NumberFormatException e) {
                rainProbability.append(" ").append(0);
            }
            rainProbability.append("%");
            itemRainChanceText.setText(rainProbability.toString().trim());
            // Ozone is printed as the model gives it, without rounding, followed by the Dobson
            // unit label.
            ozoneText.setText(dataInDay.getOzone() + " " + context.getString(R.string.unit_dobson));
            // The icon is chosen after all texts; the same case-sensitive Humid check as in the
            // other dialogs can replace it.
            iconResId = WeatherUtils.getWeatherIconRes(dataInDay.getIcon());


            if (dataInDay.getSummary().contains("Humid")) {
                iconResId = R.drawable.humidity;
            }
        } else if (dataInHour != null) {
            // The reverse of the day setup: the day name and min/max layout are hidden and the
            // single temperature is shown.
            itemDayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            itemTemperatureText.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);
            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(dataInHour.getDewPoint())));
                itemApparentTempText.setText(String.valueOf(Math.round(dataInHour.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(dataInHour.getTemperature())));
                // The unit letter is set only in this branch; the day branch leaves it as it was.
                itemTemperatureUnitText.setText("F");

            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataInHour.getDewPoint()))));
                itemApparentTempText.setText(String.valueOf(
                        Math.round(WeatherUtils.fahrenheitToCelsius(dataInHour.getApparentTemperature()))
                ));
                itemTemperatureText.setText(String.valueOf(
                        Math.round(WeatherUtils.fahrenheitToCelsius(dataInHour.getTemperature()))));
                itemTemperatureUnitText.setText("C");
            }


            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToMmHg(dataInHour.getPressure())))
                        + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToInHg(dataInHour.getPressure())))
                        + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataInHour.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataInHour.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }


            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(dcf.format(WeatherUtils.inchesToMillimeters(dataInHour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                itemPrecipitationText.setText(dcf.format(dataInHour.getPrecipIntensity()) + " " +
                        context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertWindToKmh(dataInHour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertWindToMs(dataInHour.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertWindToKnots(dataInHour.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertWindToFts(dataInHour.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                // As in the day branch, the fallback shows the unconverted mph value with the miles
                // label.
                itemWindSpeedText.setText(Math.round(dataInHour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            StringBuilder uvIndex = new StringBuilder();
            uvIndex.append((int) dataInHour.getUvIndex()).append(" ");
            uvIndex.append("(").append(WeatherUtils.getUvIndexLabel(context, dataInHour.getUvIndex())).append(")");
            itemUvIndexText.setText(uvIndex.toString());
            // Hour times follow the 12-hour preference directly: HH:mm or hh:mm a.
            if (!is12HourFormat(context)) {
                itemTimeText.setText(DateHelper.formatDateWithOffset(dataInHour.getTime() * 1000L, currentTimeOffset, "HH:mm"));

            } else {
                itemTimeText.setText(DateHelper.formatDateWithOffset(dataInHour.getTime() * 1000L, currentTimeOffset, "hh:mm a"));

            }
            itemSummaryText.setText(WeatherUtils.translateSummary(dataInHour.getSummary(), context));
            // For hours, the date is formatted from the numeric offset, not from the zone name the
            // day branch uses.
            itemDateText.setText(DateHelper.formatDateInOffsetZone(context, dataInHour.getTime() * 1000L, currentTimeOffset));
            itemCloudCoverText.setText(String.valueOf(Math.round(dataInHour.getCloudCover() * 100)) + " %");
            itemHumidityText.setText(String.valueOf(Math.round(dataInHour.getHumidity() * 100)) + " %");

            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataInHour.getWindBearing(), context));
            // A null or non-numeric moonPhase argument throws here. There is no catch, so the
            // dialog is not shown and the exception reaches the caller.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            StringBuilder rainProbability = new StringBuilder();

            rainProbability.append("(").append(WeatherUtils.getPrecipTypeLabel(context, dataInHour.getPrecipType())).append(")");

            try {
                rainProbability.append(" ").append((int) ((Float.parseFloat(!(dataInHour.getPrecipProbability() == null) ? dataInHour.getPrecipProbability() : "0")) * 100));
            } catch (NumberFormatException e) {
                rainProbability.append(" ").append(0);
            }
            rainProbability.append("%");
            itemRainChanceText.setText(rainProbability.toString().trim());
            ozoneText.setText(dataInHour.getOzone() + " " + context.getString(R.string.unit_dobson));
            iconResId = WeatherUtils.getWeatherIconRes(dataInHour.getIcon());

            if (dataInHour.getSummary().contains("Humid")) {
                iconResId = R.drawable.humidity;
            }
        }
        // Set once after the branches, so it shows the icon picked by whichever branch ran, or the
        // cloudy default.
        itemWeatherIcon.setImageResource(iconResId);

        // Detaching only has to happen before setContentView; here it comes after the widgets are
        // filled, which changes nothing since the view is not on screen yet.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }

        // The window is configured as in the other dialogs: no title requested before content,
        // then width, height and gravity applied after show().
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(itemView);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // The lambda replaces the listener from the previous call, so the close icon dismisses
        // only this call's dialog.
        itemCloseIcon.setOnClickListener(view -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        });
    }


    /**
     * The stored value is a string; Boolean.parseBoolean returns true only for "true" in any
     * letter case, so an absent or other value gives false and all three dialogs show Celsius.
     */
    public boolean isFahrenheit(Context context) {

        return Boolean.parseBoolean(
                PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * Parsed the same way, so anything but "true" means the 24-hour HH:mm pattern in the two
     * dialogs that check this preference.
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(
                PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }


}
