/*
 * Groups stateless conversions and lookups used by screens, services and widgets. The unit
 * conversions feed formatWindSpeed and the unit labels, forecast icon names select drawables and
 * backgrounds, and the date helpers build on the stored DATE_FORMAT and time-format settings. The
 * setting readers go to PreferenceHelper or SharedPreference on every call, so a changed setting
 * applies at the next format. The only shared state is loadingMessage, the toast that showMessage
 * replaces and hideLoadingIndicator cancels. The network helpers Base64-encode requests and decode
 * proxy answers, and the widget helpers broadcast updates to the four transparent widget
 * providers.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.models.LiveBackgroundRes;
import com.gardadex.weather.forecast.awaraapps.pro.models.Precipitation;
import com.gardadex.weather.forecast.awaraapps.pro.models.Pressure;
import com.gardadex.weather.forecast.awaraapps.pro.models.WindSpeed;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.service.LockScreen;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.WidgetHelper;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.transparent.WidgetTransparentProvider_4x1;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.transparent.WidgetTransparentProvider_4x4;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.transparent.WidgetTransparentProvider_5x1;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.transparent.WidgetTransparentProvider_5x4;
import com.google.gson.Gson;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens, services and widgets.
 *
 * The forecast arrives in its default units: temperatures in degrees Fahrenheit, wind speed in
 * mph, pressure in hPa (the same number as mbar), precipitation intensity in inches per hour,
 * times in Unix seconds. The conversions below take those units.
 */
public class WeatherUtils {

    /**
     * Standard Base64 text without line breaks, padding included. Plain JSON or text (with '{',
     * '"', spaces, ...) never matches.
     */
    private static final Pattern BASE64_TEXT = Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    /**
     * Sixteen points 22.5 degrees apart, clockwise from north; getWindDirection indexes into them.
     */
    private static final String[] COMPASS_POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /**
     * In the same order as MOON_PHASE_ICONS; moonPhaseIndex picks from both arrays, so they must
     * stay parallel.
     */
    private static final String[] MOON_PHASE_NAMES = {"New Moon", "Waxing Crescent", "First Quarter",
            "Waxing Gibbous", "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};

    private static final int[] MOON_PHASE_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
            R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};

    /**
     * The message shown by showMessage, kept so hideLoadingIndicator can take it away.
     */
    private static Toast loadingMessage;

    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private WeatherUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Units

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Example: 68 °F gives (68 - 32) * 5 / 9 = 20 °C; the floating-point literals keep the
        // fraction.
        return (fahrenheit - 32.0) * 5.0 / 9.0;
    }

    public static double convertCelsiusToFahrenheit(double celsius) {
        // The inverse of fahrenheitToCelsius: 20 °C gives 20 * 9 / 5 + 32 = 68 °F.
        return celsius * 9.0 / 5.0 + 32.0;
    }

    /**
     * The number alone; callers add any degree sign themselves.
     */
    public static String formatTemperature(long temperature) {
        return String.valueOf(temperature);
    }

    public static double convertWindToKmh(double mph) {
        // One mile is 1.609344 km, so 10 mph gives 16.09 km/h.
        return mph * 1.609344;
    }

    public static double convertWindToMs(double mph) {
        // One mph is 0.44704 m/s, so 10 mph gives 4.47 m/s.
        return mph * 0.44704;
    }

    public static double convertWindToKnots(double mph) {
        // One mph is about 0.868976 knots, so 10 mph gives 8.69 knots.
        return mph * 0.868976;
    }

    public static double convertWindToFts(double mph) {
        // Converts miles to feet (5280) and hours to seconds (3600), so 10 mph gives 14.67 ft/s.
        return mph * 5280.0 / 3600.0;
    }

    /**
     * Wind speed (mph) rounded in the unit saved under WIND_SPEED_UNIT (km/h when unset), followed
     * by the unit label. A stored value that is none of the known units shows mph.
     */
    public static String formatWindSpeed(Context context, double mph) {
        // The stored text is compared with the toString() of each WindSpeed constant.
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (unit.equals(WindSpeed.Kmh.toString())) {
            // Example: 10 mph with km/h stored gives Math.round(16.09) = 16, followed by the km
            // label.
            return Math.round(convertWindToKmh(mph)) + " " + getWindSpeedUnitLabel(context, WindSpeed.Kmh);
        } else if (unit.equals(WindSpeed.Ms.toString())) {
            return Math.round(convertWindToMs(mph)) + " " + getWindSpeedUnitLabel(context, WindSpeed.Ms);
        } else if (unit.equals(WindSpeed.Knot.toString())) {
            return Math.round(convertWindToKnots(mph)) + " " + getWindSpeedUnitLabel(context, WindSpeed.Knot);
        } else if (unit.equals(WindSpeed.Fts.toString())) {
            return Math.round(convertWindToFts(mph)) + " " + getWindSpeedUnitLabel(context, WindSpeed.Fts);
        }
        return Math.round(mph) + " " + getWindSpeedUnitLabel(context, WindSpeed.Mph);
    }

    public static double hPaToMmHg(double hPa) {
        // One hPa is about 0.750062 mmHg, so 1013 hPa gives about 759.8 mmHg.
        return hPa * 0.750062;
    }

    public static double hPaToInHg(double hPa) {
        // 1013 hPa gives about 29.91 inHg.
        return hPa * 0.0295300;
    }

    public static double inchesToMillimeters(double inches) {
        // 0.1 in/h of precipitation gives 2.54 mm/h.
        return inches * 25.4;
    }

    // ---------------------------------------------------------------------------------------
    // Settings

    /**
     * The setting is stored as the text "true" or "false"; a missing value means Celsius.
     */
    public static boolean isFahrenheit(Context context) {
        // parseBoolean ignores case and is false for null or any other text, so "TRUE" also means
        // Fahrenheit.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * The setting is stored as the text "true" or "false"; a missing value means 24-hour time.
     */
    public static boolean is12HourFormat(Context context) {
        // Read the same way as isFahrenheit: only "true", in any case, turns on 12-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static String getTimeFormatPattern(Context context) {
        // hh gives hours 01-12 with an AM/PM marker (a); HH gives 00-23.
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /**
     * The date pattern chosen in the unit settings (DATE_FORMAT). When it is empty or the system
     * marker, the system date setting is used, else the locale's medium date pattern.
     */
    public static String getDateFormat(Context context) {
        String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // The system marker is matched ignoring case.
        if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            return dateFormat;
        }
        String systemFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        // TextUtils.isEmpty covers both null and "", and either one falls through to the locale's
        // medium format.
        if (!TextUtils.isEmpty(systemFormat)) {
            return systemFormat;
        }
        java.text.DateFormat mediumFormat = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());
        // Only a SimpleDateFormat exposes its pattern; any other DateFormat falls back to
        // dd/MM/yyyy.
        if (mediumFormat instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) mediumFormat).toPattern();
        }
        return "dd/MM/yyyy";
    }

    public static String getWindSpeedUnitLabel(Context context, WindSpeed unit) {
        // Mph has no case of its own and takes the default branch.
        switch (unit) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                return context.getString(R.string.distance_mi);
        }
    }

    public static String getPressureUnitLabel(Context context, Pressure unit) {
        // Every Pressure value other than mmHg, inHg and hPa gets the mbar label.
        switch (unit) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getPrecipitationUnitLabel(Context context, Precipitation unit) {
        // Any other value, null included, gets millimetres.
        if (unit == Precipitation.in) {
            return context.getString(R.string.unit_in);
        }
        return context.getString(R.string.unit_mm);
    }

    /**
     * Whether place names are kept in full ("Street, City, Region, Country") rather than short
     * ("Region, Country"). The app has no setting for it: names are always short.
     */
    public static boolean isFullAddressEnabled(Context context) {
        return false;
    }

    /**
     * Video backgrounds are off in this build: it ships no videos (no res/raw).
     */
    public static boolean isLiveBackground() {
        return false;
    }

    /**
     * The radar map on the home page is on in this build.
     */
    public static boolean isRadarDisabled() {
        return false;
    }

    /**
     * Background drawn behind the widget previews of the widget guide.
     */
    public static int getWidgetBackgroundResId() {
        return R.drawable.bg_widget_preview;
    }

    // ---------------------------------------------------------------------------------------
    // Weather text and pictures

    /**
     * Drawable for a forecast icon name (clear-day, clear-night, rain, snow, sleet, wind, fog,
     * cloudy, partly-cloudy-day, partly-cloudy-night); any other name, or null, gets the default
     * cloud.
     */
    public static int getWeatherIconRes(String icon) {
        // null is handled before the switch because switching on a null String throws.
        if (icon == null) {
            return R.drawable.ic_cloudy_max;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "sleet":
                return R.drawable.ic_weather_sleet;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "cloudy":
                return R.drawable.ic_weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            default:
                return R.drawable.ic_cloudy_max;
        }
    }

    /**
     * As getWeatherIconRes(icon); with useHumidIcon, a summary containing "Humid" (case-sensitive)
     * gets the humidity picture instead.
     */
    public static int getWeatherIconRes(String summary, String icon, boolean useHumidIcon) {
        // Example: with useHumidIcon, "Humid and Partly Cloudy" gives the humidity picture
        // whatever the icon, while a lower-case "humid" does not.
        if (useHumidIcon && summary != null && summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        return getWeatherIconRes(icon);
    }

    /**
     * Full-screen background for a forecast icon name. DEFAULT_BACKGROUND,
     * ADD_LOCATION_BACKGROUND and any unknown key get the default background.
     */
    public static int getWeatherBackground(String key) {
        // Checked before the switch for the same reason as in getWeatherIconRes.
        if (key == null) {
            return R.drawable.bg1;
        }
        switch (key) {
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "sleet":
                return R.drawable.bg_sleet;
            case "wind":
                return R.drawable.bg_wind;
            case "fog":
                return R.drawable.bg_fog;
            case "cloudy":
                return R.drawable.bg_cloudy;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            default:
                return R.drawable.bg1;
        }
    }

    /**
     * The video and colour for a background key. This build ships no videos, so no key has live
     * resources and the answer is always null (the caller then leaves the background as it is).
     */
    public static LiveBackgroundRes getLiveBackground(String key, Context context) {
        return null;
    }

    /**
     * The forecast's English summary in the app's language. The app carries no translations of
     * summaries, so the text is returned as it is; null gives "".
     */
    public static String translateSummary(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    /**
     * One of the 16 compass points for a bearing in degrees (the direction the wind comes from).
     */
    public static String getWindDirection(double bearing, Context context) {
        // The double modulo moves negative bearings into 0-360 (-10 gives 350); dividing by 22.5
        // and rounding picks the nearest point, and % 16 folds 360 back to N. Example: 350 / 22.5
        // = 15.56, which rounds to 16, and % 16 gives 0, N; 200 gives 8.89, which rounds to 9,
        // SSW.
        int index = (int) Math.round((((bearing % 360.0) + 360.0) % 360.0) / 22.5) % 16;
        return COMPASS_POINTS[index];
    }

    /**
     * The UV index category: Low (below 3), Moderate (3-5), High (6-7), Very high (8-10),
     * Extreme (11 and above).
     */
    public static String getUvIndexLabel(Context context, double uvIndex) {
        // The cast truncates, so 2.9 counts as 2 (Low) and 5.99 as 5 (Moderate).
        int value = (int) uvIndex;
        if (value < 3) {
            return "Low";
        } else if (value < 6) {
            return "Moderate";
        } else if (value < 8) {
            return "High";
        } else if (value < 11) {
            return "Very high";
        }
        return "Extreme";
    }

    /**
     * The UV index with its category, e.g. "7 (High)".
     */
    public static String getUvIndexText(Context context, double uvIndex) {
        // The number is truncated the same way: 7.8 gives "7 (High)".
        return (int) uvIndex + " (" + getUvIndexLabel(context, uvIndex) + ")";
    }

    /**
     * The precipitation type named by the forecast ("rain", "snow", "sleet"); without one (null)
     * it reads Rain.
     */
    public static String getPrecipTypeLabel(Context context, String precipType) {
        // Matching is exact and case-sensitive, so "Snow" or an unknown type reads Rain.
        if ("snow".equals(precipType)) {
            return "Snow";
        } else if ("sleet".equals(precipType)) {
            return "Sleet";
        }
        return "Rain";
    }

    public static int getPrecipTypeIcon(String precipType) {
        // Chooses the same way as getPrecipTypeLabel, so label and icon always agree.
        if ("snow".equals(precipType)) {
            return R.drawable.ic_precip_snow;
        } else if ("sleet".equals(precipType)) {
            return R.drawable.ic_precip_sleet;
        }
        return R.drawable.ic_precip_rain;
    }

    /**
     * The nearest of the eight named phases for a lunation fraction (0 new, 0.25 first quarter,
     * 0.5 full, 0.75 last quarter).
     */
    private static int moonPhaseIndex(double moonPhase) {
        // Multiplying by 8 and adding 0.5 rounds to the nearest eighth, and & 7 keeps the index
        // within 0-7, so 1.0 wraps back to New Moon. Example: 0.48 gives floor(4.34) = 4, Full
        // Moon; 0.95 gives floor(8.1) = 8, and & 7 gives 0, New Moon.
        return (int) Math.floor(moonPhase * 8.0 + 0.5) & 7;
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        return MOON_PHASE_ICONS[moonPhaseIndex(moonPhase)];
    }

    public static String getMoonPhaseName(double moonPhase, Context context) {
        return MOON_PHASE_NAMES[moonPhaseIndex(moonPhase)];
    }

    /**
     * True when the view shows any non-blank text.
     */
    public static boolean hasText(TextView textView) {
        return textView.getText() != null && !TextUtils.isEmpty(textView.getText().toString().trim());
    }

    // ---------------------------------------------------------------------------------------
    // Dates and times

    /**
     * Time in milliseconds formatted with a SimpleDateFormat pattern in the device's zone.
     */
    public static String formatTime(long millis, String pattern) {
        return UtilsLib.getDateTime(millis, pattern);
    }

    /**
     * Time in milliseconds formatted with a SimpleDateFormat pattern in the given zone id (an
     * unknown id is taken as GMT).
     */
    public static String formatTime(long millis, String timeZoneId, String pattern) {
        // A new SimpleDateFormat is made on each call, since instances are not thread-safe; the
        // device locale supplies names such as weekdays.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(millis));
    }

    /**
     * Weekday name (e.g. "Monday") of a time in Unix seconds, in the given zone id.
     */
    public static String formatDayLabel(long epochSeconds, String timeZoneId, Context context) {
        // The seconds are multiplied as a long: 1700000000 becomes 1700000000000 ms without
        // overflowing.
        return formatTime(epochSeconds * 1000L, timeZoneId, "EEEE");
    }

    /**
     * Short weekday and date in the device's zone, e.g. "Mon, 12/05/2024". The weekday is left
     * out when the date (DATE_FORMAT or the system format) already starts with it.
     */
    public static String formatDay(Context context, long millis) {
        // The device locale's short weekday is compared as text with the start of the formatted
        // date.
        String day = formatTime(millis, "EEE");
        String date = DateHelper.formatDateInDefaultZone(context, millis);
        // When the chosen date format already begins with the weekday, the date is returned alone,
        // so the weekday doesn't appear twice.
        if (date.startsWith(day)) {
            return date;
        }
        // trim matters only when the date text is empty, giving "Mon," rather than "Mon, ".
        return (day + ", " + date).trim();
    }

    /**
     * Date of an hourly row (time in milliseconds), in the device's zone and the chosen date
     * format.
     */
    public static String formatHourDate(Context context, long millis) {
        return DateHelper.formatDateInDefaultZone(context, millis);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------------------------------
    // Network, parsing, files

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    /**
     * The request for the proxy: the UTF-8 bytes in URL-safe Base64 without line breaks.
     */
    public static String encodeParam(String param) {
        // URL_SAFE uses '-' and '_' instead of '+' and '/' so the text can go into a URL, and
        // NO_WRAP keeps it on one line; '=' padding is still added.
        return Base64.encodeToString(param.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * The proxy answers in standard Base64 of UTF-8 text; that is decoded. An answer that is not
     * Base64 (such as plain JSON) is returned as it is, and null stays null.
     */
    public static String decodeResponse(String response) {
        if (response == null) {
            return null;
        }
        // Trimming lets an answer that ends with a newline still count as Base64.
        String text = response.trim();
        // Text whose length is a multiple of four and that uses only the standard Base64 alphabet
        // matches; any other text is returned as received, untrimmed.
        if (!BASE64_TEXT.matcher(text).matches()) {
            return response;
        }
        try {
            // URL-safe characters never reach this line, because the pattern allows only '+' and
            // '/'; byte sequences that are not valid UTF-8 become replacement characters.
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return response;
        }
    }

    public static String encodeUrl(String text) {
        try {
            // UTF-8 is always supported, so the catch is not reached in practice; spaces become
            // '+' as in form encoding.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The forecast answer as a WeatherEntity; null when the text is not JSON or has no current
     * conditions.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // A null json makes Gson return null, which is reported the same way as an answer
            // without current conditions; malformed JSON throws and is caught as null.
            WeatherEntity entity = new Gson().fromJson(json, WeatherEntity.class);
            if (entity == null || entity.getCurrently() == null) {
                return null;
            }
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads assets/&lt;name&gt;.json as UTF-8 text. A missing asset throws.
     */
    public static String readAssetJson(Context context, String name) throws java.io.IOException {
        // The caller passes the name without ".json".
        InputStream in = context.getAssets().open(name + ".json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, so an asset of any length is read whole
            // before decoding.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when reading fails, and the exception still reaches the
            // caller.
            in.close();
        }
    }

    /**
     * Search key of a place name: accents removed, lower case, trimmed ("São Paulo" gives
     * "sao paulo"). null gives "".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // NFD splits an accented letter into its base letter and combining marks, and the \p{M}
        // regex then removes the marks.
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        // Locale.ROOT keeps lower-casing independent of the device language; under a Turkish
        // locale "I" would otherwise become a dotless i.
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    // ---------------------------------------------------------------------------------------
    // Widgets

    /**
     * Asks every placed widget of the four widget providers to redraw.
     */
    public static void updateAllWidgets(Context context) {
        // Only these four provider classes are refreshed; a provider not listed here gets no
        // broadcast.
        Class<?>[] providers = {WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x4.class,
                WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x4.class};
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : providers) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // A provider with no placed widget is skipped, so no broadcast is sent for it.
            if (ids == null || ids.length == 0) {
                continue;
            }
            // An explicit intent addressed to the provider class, carrying exactly the ids of its
            // placed widgets.
            Intent intent = new Intent(context, provider);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Reloads the hourly and daily lists of one widget; their factories then show the next page
     * when the widget's id was queued for it.
     */
    public static void refreshWidgetLists(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Both lists are reloaded, even when only one of them has a page queued.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    /**
     * Drops a pending "next page" request of the widget's hourly list and reloads the list.
     */
    public static void resetHourlyPage(Context context, int appWidgetId) {
        // The queued ids are kept as text, so the int is converted before removal.
        WidgetHelper.hourlyNextWidgetIds.remove(String.valueOf(appWidgetId));
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
    }

    /**
     * Drops a pending "next page" request of the widget's daily list and reloads the list.
     */
    public static void resetDailyPage(Context context, int appWidgetId) {
        WidgetHelper.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    // ---------------------------------------------------------------------------------------
    // Screens

    /**
     * Puts the fragment into the container under the tag, without a back-stack entry.
     */
    public static void addFragment(FragmentManager fragmentManager, String tag, Fragment fragment, int containerId) {
        FragmentNavigator.showFragment(fragment, false, tag, fragmentManager, containerId);
    }

    /**
     * An indeterminate "loading" dialog, built but not shown.
     */
    public static MaterialDialog createLoadingDialog(Context context) {
        // progress(true, 0) makes the dialog indeterminate, and cancelable(false) keeps back and
        // outside taps from closing it, so the caller must dismiss it.
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * Shows the message until hideLoadingIndicator is called or the toast times out.
     */
    public static void showMessage(Context context, String message) {
        // Cancelling the previous message first means only the newest one stays, and the field
        // never loses track of a toast that is still showing.
        hideLoadingIndicator();
        loadingMessage = Toast.makeText(context, message, Toast.LENGTH_LONG);
        loadingMessage.show();
    }

    public static void hideLoadingIndicator() {
        if (loadingMessage != null) {
            loadingMessage.cancel();
            // Clearing the field makes a second call do nothing.
            loadingMessage = null;
        }
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void loadBackground(Context context, int drawableRes, ImageView imageView) {
        imageView.setImageResource(drawableRes);
    }

    /**
     * Sizes a dialog's content view to a percentage of the screen; a negative percentage leaves
     * that side wrapping its content.
     */
    public static void resizeDialogView(Context context, View view, int widthPercent, int heightPercent) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view that is not yet attached has no layout params, so new wrap-content ones are
            // made.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Example: a 1080 px wide screen with widthPercent 90 gives 1080 * 90 / 100 = 972 px; the
        // integer division drops any fraction.
        params.width = widthPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : screenWidth * widthPercent / 100;
        params.height = heightPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : screenHeight * heightPercent / 100;
        view.setLayoutParams(params);
    }

    public static void rateApp(Context context) {
        ShareHelper.openAppStorePage(context);
    }

    // ---------------------------------------------------------------------------------------
    // Permissions and system state

    public static boolean canDrawOverlays(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service, location counts as off.
        if (locationManager == null) {
            return false;
        }
        // Either provider is enough: network location alone counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report; the match is on
        // the service's full class name.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a process of the package is running.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches the process name exactly, so a process whose name has a suffix such as
            // ":remote" does not count.
            if (packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the lock-screen overlay service (not the service that keeps the lock screen armed).
     */
    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }
}
