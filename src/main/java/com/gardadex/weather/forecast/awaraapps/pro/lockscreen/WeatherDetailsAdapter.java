/*
 * Binds one list row per forecast entry, taking hourly DataHour or daily DataDay objects depending
 * on forecastType, and fills a detail layout with temperature, precipitation, wind, pressure, UV,
 * moon phase and date texts. getCount, getItem and getView all pick the list by comparing
 * forecastType with the fragment tags in AppConstants, so that string must match the lists the
 * adapter was built with. Units come from the constructor flags and from the PRECIPITATION_UNIT
 * and PRESSURE_UNIT preferences, which are read again on every bind. After binding,
 * updateDetailVisibility defers the decision to show the detail block, and a tap on a row opens a
 * WeatherDetailDialog built from the same list entry.
 */
package com.gardadex.weather.forecast.awaraapps.pro.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.fragments.WeatherDetailDialog;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.DateHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.Precipitation;
import com.gardadex.weather.forecast.awaraapps.pro.models.Pressure;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataDay;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.DataHour;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {
    /**
     * Created lazily on the first row tap and then reused for every later tap, so all rows share
     * one dialog instance.
     */
    private WeatherDetailDialog detailDialog;
    private Context context;
    private ArrayList<Object> hourlyItems;
    private ArrayList<Object> dailyItems;
    /**
     * When true, hourly row times use the "hh:mm a" pattern instead of "HH:mm".
     */
    private boolean use12HourClock;
    /**
     * When false, each temperature is passed through WeatherUtils.fahrenheitToCelsius before
     * rounding. When true, the model value is rounded as it is and the unit label reads F.
     */
    private boolean useFahrenheit;
    /**
     * Handed to DateHelper for every time and date text and passed on to the detail dialog.
     */
    private int timeOffset = 0;
    /**
     * Used by WeatherUtils.formatDayLabel for daily date labels and passed on to the detail
     * dialog.
     */
    private String timeZone = "";
    /**
     * Compared against AppConstants.hourFragmentTag and dayFragmentTag. Because equals is called
     * on it, a null value throws on the first getCount.
     */
    private String forecastType;
    /**
     * Kept as a string and parsed with Double.parseDouble only when an hourly row is bound or a
     * row is tapped. Until setMoonPhase is called, the default "0" is what hourly rows and the
     * dialog receive.
     */
    private String moonPhase = "0";

    /**
     * The two lists are stored by reference, not copied, so later changes to them are what
     * getCount and getView see. Only the list that matches forecastType is ever read.
     */
    public WeatherDetailsAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems, String timeZone, int timeOffset,
                                 String forecastType, boolean useFahrenheit, boolean use12HourClock) {
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeOffset = timeOffset;
        this.timeZone = timeZone;
        this.forecastType = forecastType;
        this.useFahrenheit = useFahrenheit;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Only hourly rows and the tap dialog read this value, while daily rows use each day's own
     * getMoonPhase. A value that Double.parseDouble cannot read makes binding an hourly row throw
     * NumberFormatException.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // The daily tag selects dailyItems. Any other forecastType value, not only the hourly tag,
        // counts hourlyItems.
        return forecastType.equals(AppConstants.dayFragmentTag) ? dailyItems.size() : hourlyItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Uses the same selection as getCount, so a position indexes the same list the row count
        // came from.
        return forecastType.equals(AppConstants.dayFragmentTag) ? dailyItems.get(position) : hourlyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes whenever the list order changes.
        return position;
    }

    /**
     * Every position reports type 0, so getView always takes the inflate-and-bind path, and every
     * recycled view carries the ViewHolder tagged there.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        ViewHolder holder = null;
        if (itemViewType == 1) {
            if (convertView == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemRoot.setBackgroundDrawable(null);
        } else {
            // The first use of a row inflates the layout and caches all child lookups in a
            // ViewHolder stored as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_details_wethear, parent, false);
                holder.timeText = (TextView) convertView.findViewById(R.id.tvTimeHour);
                holder.dateText = (TextView) convertView.findViewById(R.id.tvDateHourly);
                holder.humidityText = (TextView) convertView.findViewById(R.id.tvHumidity);
                holder.rainChanceText = (TextView) convertView.findViewById(R.id.tv_chance_of_rain);
                holder.precipitationText = (TextView) convertView.findViewById(R.id.tvPrecipitation);
                holder.windSpeedText = (TextView) convertView.findViewById(R.id.tvWidSpeed);
                holder.windChillText = (TextView) convertView.findViewById(R.id.tvWillChill);
                holder.dewPointText = (TextView) convertView.findViewById(R.id.tvDewPoint);
                holder.cloudCoverText = (TextView) convertView.findViewById(R.id.tvCloudCover);
                holder.ozoneText = (TextView) convertView.findViewById(R.id.tv_ozone);
                holder.pressureText = (TextView) convertView.findViewById(R.id.tvPressure);
                holder.weatherIcon = (ImageView) convertView.findViewById(R.id.ivWeather);
                holder.temperatureText = (TextView) convertView.findViewById(R.id.tvTemperature);
                holder.minTemperatureText = (TextView) convertView.findViewById(R.id.tvMinTemperature);
                holder.maxTemperatureText = (TextView) convertView.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionText = (TextView) convertView.findViewById(R.id.tvWindDrect);
                holder.dayText = (TextView) convertView.findViewById(R.id.tvDay);
                holder.summaryText = (TextView) convertView.findViewById(R.id.tv_summary_item);
                holder.typeTemperatureText = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.llTemperature);
                holder.minMaxLayout = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndexText = (TextView) convertView.findViewById(R.id.tv_uv_index);
                holder.moonPhasesText = (TextView) convertView.findViewById(R.id.tv_moon_phases);
                holder.backgroundImage = (ImageView) convertView.findViewById(R.id.img_background);
                holder.blurImage = convertView.findViewById(R.id.img_blur);
                holder.detailLayout = convertView.findViewById(R.id.ll_detail_weather_item);
                holder.detailTarget = convertView.findViewById(R.id.tv_detail_weather_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row keeps the state of its earlier bind, so these views are reset first.
            // The detail block stays hidden until the check posted by updateDetailVisibility shows
            // it.
            holder.blurImage.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);

            String dateLabel;
            String dayName;
            String moonPhaseLabel;
            // This fallback icon is kept when neither the hourly nor the daily branch matches
            // forecastType.
            int iconId = R.drawable.ic_cloudy_max;
            // Each of these three builders starts with its localized label plus a space. The
            // branches append their values, and the final trim drops the trailing space if nothing
            // was added.
            StringBuilder windDirectionText = new StringBuilder();
            windDirectionText.append(this.context.getString(R.string.details_weather_wind_direct)).append(" ");
            StringBuilder rainChanceText = new StringBuilder();
            rainChanceText.append(this.context.getString(R.string.lbl_rain_probability)).append(" ");
            StringBuilder moonPhasesText = new StringBuilder();
            moonPhasesText.append(this.context.getString(R.string.lbl_moon_phases)).append(" ");

            holder.dateText.setVisibility(View.VISIBLE);
            // Shows up to three fraction digits and at least one integer digit, dropping trailing
            // zeros: 0.12345 formats as "0.123" and 2.0 as "2".
            DecimalFormat df = new DecimalFormat("#0.###");
            // A new listener is attached on each bind and captures this call's position, so a
            // recycled row opens the entry it currently shows. At most one of model and hourModel
            // is filled, matching forecastType; for any other type both stay null.
            holder.detailTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataDay model = null;
                    DataHour hourModel = null;
                    if (detailDialog == null) {
                        detailDialog = new WeatherDetailDialog();
                    }
                    if (forecastType.equals(AppConstants.hourFragmentTag)) {
                        hourModel = (DataHour) hourlyItems.get(position);
                    } else if (forecastType.equals(AppConstants.dayFragmentTag)) {
                        model = (DataDay) dailyItems.get(position);
                    }
                    detailDialog.showDetailItemDialog(context, model, hourModel, timeOffset, timeZone, moonPhase);
                }
            });
            if (this.forecastType.equals(AppConstants.hourFragmentTag)) {
                // The cast requires hourly entries to be DataHour objects; any other element type
                // throws ClassCastException here.
                DataHour hour = (DataHour) this.hourlyItems.get(position);
                // Hourly rows show a single temperature and hide the day name and the min/max
                // block. The daily branch flips all three.
                holder.dayText.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxLayout.setVisibility(View.GONE);
                //rain chance
                rainChanceText.append("(");
                rainChanceText.append(WeatherUtils.getPrecipTypeLabel(this.context, hour.getPrecipType()));
                rainChanceText.append(")");
                try {
                    rainChanceText.append(" ");
                    // A null probability is read as "0". The fraction is scaled to a percent and
                    // truncated, so "0.5" gives 50 and "0.999" gives 99. A string that
                    // Float.parseFloat rejects lands in the catch, which writes 0 in place of the
                    // number.
                    rainChanceText.append((int) ((Float.parseFloat(hour.getPrecipProbability() != null ? hour.getPrecipProbability() : "0")) * 100));
                } catch (NumberFormatException e) {
                    rainChanceText.append(" 0");
                }
                rainChanceText.append("%");
                // The raw summary goes through translateSummary with the context, and the same
                // untranslated summary later drives the icon choice.
                holder.summaryText.setText(WeatherUtils.translateSummary(hour.getSummary(), context));
                if (this.useFahrenheit) {
                    // Math.round turns 71.5 into "72". windChillText shows the apparent
                    // temperature.
                    holder.dewPointText.setText(String.valueOf(Math.round(hour.getDewPoint())));
                    holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
                    holder.typeTemperatureText.setText("F");
                    holder.windChillText.setText(String.valueOf(Math.round(hour.getApparentTemperature())));
                } else {
                    holder.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint()))));
                    holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
                    holder.typeTemperatureText.setText("C");
                    holder.windChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature()))));
                }

                // The preference defaults to mm, so only a stored value other than
                // Precipitation.mm switches to inches. The mm path first passes the model's
                // intensity through inchesToMillimeters.
                if (SharedPreference.getString(this.context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitationText.setText(df.format(WeatherUtils.inchesToMillimeters(hour.getPrecipIntensity())) + ' ' + this.context.getString(R.string.unit_mm));
                } else {
                    holder.precipitationText.setText(df.format(hour.getPrecipIntensity()) + ' ' + this.context.getString(R.string.unit_in));
                }
                //wind speed
                StringBuilder windSpeedText = new StringBuilder();
                windSpeedText.append(this.context.getString(R.string.details_weather_wind_speed)).append(" ");
                // Wind speed text is left entirely to formatWindSpeed, which receives the context
                // and the raw speed.
                windSpeedText.append(WeatherUtils.formatWindSpeed(this.context, hour.getWindSpeed()));
                holder.windSpeedText.setText(windSpeedText.toString());

                // The preference is read up to three times. mmHg and inHg are converted from the
                // model value with hPaToMmHg and hPaToInHg, while hPa and the mbar default show
                // the value unconverted. Any unrecognized stored value also falls to mbar. Every
                // branch rounds to a whole number, so a converted 29.92 shows "30".
                if (SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToMmHg(hour.getPressure()))) + " " + this.context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToInHg(hour.getPressure()))) + " " + this.context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(hour.getPressure())) + " " + this.context.getString(R.string.unit_hPa));
                } else {
                    holder.pressureText.setText(String.valueOf(Math.round(hour.getPressure())) + " " + this.context.getString(R.string.unit_mbar));
                }
                //uv index
                StringBuilder strUvIndex = new StringBuilder();
                // The number is truncated (5.8 shows "5"), while getUvIndexLabel receives the full
                // value.
                strUvIndex.append((int) hour.getUvIndex()).append(" ");
                strUvIndex.append("(").append(WeatherUtils.getUvIndexLabel(this.context, hour.getUvIndex())).append(")");
                holder.uvIndexText.setText(strUvIndex.toString());

                if (!this.use12HourClock) {
                    // getTime is multiplied by 1000L, treating it as seconds and giving DateHelper
                    // milliseconds computed in long arithmetic; 1,000,000 seconds becomes
                    // 1,000,000,000 ms.
                    holder.timeText.setText(DateHelper.formatDateWithOffset(hour.getTime() * 1000L, timeOffset, "HH:mm"));
                } else {
                    holder.timeText.setText(DateHelper.formatDateWithOffset(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
                }

                // dateText holds the offset-based date, while timeText above holds only the clock
                // time.
                holder.dateText.setText(DateHelper.formatDateInOffsetZone(this.context, hour.getTime() * 1000L, timeOffset));
                // Fractions become rounded percentages: 0.456 gives "46 %".
                holder.cloudCoverText.setText(Math.round(hour.getCloudCover() * 100.0) + " %");
                holder.humidityText.setText(Math.round(hour.getHumidity() * 100.0) + " %");
                // Ozone is shown unformatted, with the Dobson unit label appended.
                holder.ozoneText.setText(hour.getOzone() + " " + this.context.getString(R.string.unit_dobson));

                // Both the summary and the icon code go to getWeatherIconRes. The chosen id is
                // applied once, after both branches.
                iconId = WeatherUtils.getWeatherIconRes(hour.getSummary(), hour.getIcon(), true);
                windDirectionText.append(WeatherUtils.getWindDirection(hour.getWindBearing(), this.context));
                // Every hourly row shows the adapter-wide moon phase from setMoonPhase, parsed
                // here. There is no catch, so an unparseable value throws NumberFormatException
                // out of getView.
                moonPhasesText.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), this.context));
            }

            if (this.forecastType.equals(AppConstants.dayFragmentTag)) {
                // Daily entries must be DataDay objects, or the cast throws ClassCastException.
                DataDay day = (DataDay) dailyItems.get(position);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxLayout.setVisibility(View.VISIBLE);
                //rain chance
                rainChanceText.append("(");
                rainChanceText.append(WeatherUtils.getPrecipTypeLabel(this.context, day.getPrecipType()));
                rainChanceText.append(")");
                try {
                    rainChanceText.append(" ");
                    // Uses the same percent rule as the hourly branch: "0.5" shows 50 and null
                    // counts as 0.
                    rainChanceText.append((int) (Float.parseFloat(day.getPrecipProbability() != null ? day.getPrecipProbability() : "0") * 100.0f));
                } catch (NumberFormatException err) {
                    rainChanceText.append(" 0");
                }
                rainChanceText.append("%");
                holder.summaryText.setText(WeatherUtils.translateSummary(day.getSummary(), context));
                if (this.useFahrenheit) {
                    // In daily rows, wind chill is the day's maximum apparent temperature. Max and
                    // min go to their own texts because the single temperature layout is hidden.
                    holder.windChillText.setText(String.valueOf(Math.round(day.getApparentTemperatureMax())));
                    holder.dewPointText.setText(String.valueOf(Math.round(day.getDewPoint())));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
                } else {
                    holder.windChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
                    holder.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
                }

                if (SharedPreference.getString(this.context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitationText.setText(df.format(WeatherUtils.inchesToMillimeters(day.getPrecipIntensity())) + ' ' + this.context.getString(R.string.unit_mm));
                } else {
                    holder.precipitationText.setText(df.format(day.getPrecipIntensity()) + ' ' + this.context.getString(R.string.unit_in));
                }

                //wind speed
                StringBuilder windSpeedText = new StringBuilder();
                windSpeedText.append(this.context.getString(R.string.details_weather_wind_speed)).append(" ");
                windSpeedText.append(WeatherUtils.formatWindSpeed(this.context, day.getWindSpeed()));
                holder.windSpeedText.setText(windSpeedText.toString());

                if (SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToMmHg(day.getPressure()))) + " " + this.context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(WeatherUtils.hPaToInHg(day.getPressure()))) + " " + this.context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressureText.setText(String.valueOf(Math.round(day.getPressure())) + " " + this.context.getString(R.string.unit_hPa));
                } else {
                    holder.pressureText.setText(String.valueOf(Math.round(day.getPressure())) + " " + this.context.getString(R.string.unit_mbar));
                }
                //uv index
                StringBuilder strUvIndex = new StringBuilder();
                strUvIndex.append((int) day.getUvIndex()).append(" ");
                strUvIndex.append("(").append(WeatherUtils.getUvIndexLabel(this.context, day.getUvIndex())).append(")");
                holder.uvIndexText.setText(strUvIndex.toString());

                holder.cloudCoverText.setText(Math.round(day.getCloudCover() * 100.0) + " %");
                // Here dateText gets the timeZone-based day label from formatDayLabel, and
                // timeText gets DateHelper's offset-based date, with seconds scaled by 1000L as in
                // the hourly branch.
                dateLabel = WeatherUtils.formatDayLabel(day.getTime(), timeZone, this.context);
                // dayText is made visible above but is always given an empty string.
                dayName = "";
                holder.dayText.setText(dayName);
                holder.dateText.setText(dateLabel);
                holder.timeText.setText(DateHelper.formatDateInOffsetZone(this.context, day.getTime() * 1000L, timeOffset));
                holder.humidityText.setText(Math.round(day.getHumidity() * 100.0) + " %");

                // Daily rows hide the single temperature text as well as its layout.
                holder.temperatureText.setVisibility(View.GONE);
                holder.ozoneText.setText(day.getOzone() + " " + this.context.getString(R.string.unit_dobson));

                iconId = WeatherUtils.getWeatherIconRes(day.getSummary(), day.getIcon(), true);
                windDirectionText.append(WeatherUtils.getWindDirection(day.getWindBearing(), this.context));
                // Unlike hourly rows, each day parses its own getMoonPhase. A null or non-numeric
                // value throws from Double.parseDouble.
                moonPhaseLabel = WeatherUtils.getMoonPhaseName(Double.parseDouble(day.getMoonPhase()), this.context);
                moonPhasesText.append(moonPhaseLabel);
            }

            // Runs after both branches, so whichever icon was chosen, or the cloudy fallback, also
            // replaces the icon left on a recycled row.
            holder.weatherIcon.setImageResource(iconId);

            // The built texts are written only here, after the branches, so both row kinds share
            // this step.
            holder.windDirectionText.setText(windDirectionText.toString().trim());
            holder.rainChanceText.setText(rainChanceText.toString().trim());
            holder.moonPhasesText.setText(moonPhasesText.toString().trim());

        }

        // Called for every row. On the type 0 path the holder is never null, because it is either
        // created or read back from the tag.
        updateDetailVisibility(holder);

        return convertView;
    }

    /**
     * Hides the detail block, then posts a check to a Handler bound to the calling thread's
     * Looper. The check therefore runs after getView returns and the row's texts are set. The
     * block becomes visible if WeatherUtils.hasText reports content in any of the thirteen listed
     * text views; otherwise it stays hidden. Each call posts its own Runnable, so quickly
     * rebinding a recycled row can queue several checks on the same holder.
     */
    public void updateDetailVisibility(final ViewHolder holder) {
        // A null holder skips the work entirely.
        if (holder != null) {
            holder.detailLayout.setVisibility(View.GONE);
            Handler updateUi = new Handler();
            // Show the detail section once the texts are laid out, if any of them has content
            updateUi.post(new Runnable() {
                @Override
                public void run() {
                    if (WeatherUtils.hasText(holder.humidityText) || WeatherUtils.hasText(holder.rainChanceText) || WeatherUtils.hasText(holder.precipitationText)
                            || WeatherUtils.hasText(holder.windSpeedText) || WeatherUtils.hasText(holder.windChillText) || WeatherUtils.hasText(holder.dewPointText)
                            || WeatherUtils.hasText(holder.cloudCoverText) || WeatherUtils.hasText(holder.pressureText) || WeatherUtils.hasText(holder.ozoneText)
                            || WeatherUtils.hasText(holder.summaryText) || WeatherUtils.hasText(holder.uvIndexText) || WeatherUtils.hasText(holder.moonPhasesText)
                            || WeatherUtils.hasText(holder.windDirectionText)) {
                        holder.detailLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Holds the child views found once per inflated row. As a non-static inner class, each
     * instance also keeps a reference to its adapter.
     */
    public class ViewHolder {
        ViewGroup itemRoot;
        TextView typeTemperatureText;
        TextView timeText;
        TextView dateText;
        TextView humidityText;
        TextView rainChanceText;
        TextView precipitationText;
        TextView windSpeedText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView ozoneText;
        TextView pressureText;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView summaryText;
        TextView moonPhasesText;
        TextView uvIndexText;
        ImageView weatherIcon;
        ImageView backgroundImage;
        View blurImage;
        View detailLayout;
        View detailTarget;
        LinearLayout temperatureLayout;
        LinearLayout minMaxLayout;
    }
}
