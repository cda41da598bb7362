/*
 * Formats instants as date strings in a fixed UTC offset, the device zone or a named time zone,
 * using Joda-Time. The three context-taking formatters share one rule. The user's stored
 * DATE_FORMAT preference is used as a Joda pattern unless it is empty or SYSTEM_DATE_FORMAT; in
 * that case the system date-format setting is used, or failing that the locale's medium date
 * format. The formatters log exceptions and return the empty string instead of throwing.
 * formatDateWithDay combines two of them to prepend a weekday.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateHelper {
    /**
     * timeOffset is in milliseconds. Epoch 0 with offset 25200000 (seven hours) and pattern
     * "HH:mm" prints "07:00"; an offset beyond ±23:59:59.999 throws, and the method returns "".
     */
    public static String formatDateWithOffset(long timeInMillis, int timeOffset, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
            DateTimeZone dtz = DateTimeZone.forOffsetMillis(timeOffset);
            return fmt.print(new DateTime(timeInMillis, dtz));
        } catch (Exception e) {
            DebugLog.loge(e);

        }
        return "";
    }

    public static String formatDateInOffsetZone(Context context, long timeInMillis, int timeOffset) {

        String dateStr = "";

        try {
            DateTimeZone dtz = DateTimeZone.forOffsetMillis(timeOffset);
            DateTime dateTimeInDtz = new DateTime(timeInMillis, dtz);

            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            // The comparison ignores case, so "system_date_format" also selects the system path.
            if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String df = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat sdf;

                if (TextUtils.isEmpty(df)) {
                    sdf = DateFormat.getMediumDateFormat(context.getApplicationContext()); // get default date
                } else {
                    // The system setting is applied through java.text's SimpleDateFormat rather
                    // than as a Joda pattern.
                    sdf = new SimpleDateFormat(df);
                }

                // A java.text formatter defaults to the device zone, so the offset zone must be
                // set here or the date could fall on the wrong day.
                sdf.setTimeZone(dtz.toTimeZone());
                String localDate = sdf.format(dateTimeInDtz.getMillis());
                dateStr = localDate.trim();
            } else {
                // A stored pattern that Joda rejects throws here, and the method returns "".
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat);
                dateStr = fmt.print(dateTimeInDtz);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateStr;
    }

    public static String formatDateInDefaultZone(Context context, long timeInMillis) {
        String dateStr = "";

        try {
            DateTimeZone dtz = DateTimeZone.getDefault();
            DateTime dateTimeInDtz = new DateTime(timeInMillis, dtz);

            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String df = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat sdf;

                if (TextUtils.isEmpty(df)) {
                    sdf = DateFormat.getMediumDateFormat(context.getApplicationContext()); // get default date
                } else {
                    sdf = new SimpleDateFormat(df);
                }

                // No zone is set on sdf because a java.text formatter already uses the device
                // default, the same zone as dtz.
                String localDate = sdf.format(dateTimeInDtz.getMillis());
                dateStr = localDate.trim();
            } else {
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat);
                dateStr = fmt.print(dateTimeInDtz);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateStr;
    }

    public static String formatCurrentDate(int timeOffset, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
            DateTimeZone dtz = DateTimeZone.forOffsetMillis(timeOffset);
            return fmt.print(new DateTime(System.currentTimeMillis(), dtz));
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    public static String formatDateInTimeZone(Context context, long timeInMillis, String timeZoneId) {
        String dateStr = "";

        try {
            // For an unknown zone ID, TimeZone.getTimeZone returns GMT rather than failing.
            DateTimeZone dtz = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId));
            DateTime dateTimeInDtz = new DateTime(timeInMillis, dtz);

            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String df = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat sdf;

                if (TextUtils.isEmpty(df)) {
                    sdf = DateFormat.getMediumDateFormat(context.getApplicationContext()); // get default date
                } else {
                    sdf = new SimpleDateFormat(df);
                }

                sdf.setTimeZone(dtz.toTimeZone());
                String localDate = sdf.format(dateTimeInDtz.getMillis());
                dateStr = localDate.trim();
            } else {
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat);
                dateStr = fmt.print(dateTimeInDtz);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dateStr;
    }

    public static String formatDateWithDay(Context context, int timeZoneOffset) {
        StringBuilder sb = new StringBuilder();

        String dayOfWeek = DateHelper.formatDateWithOffset(System.currentTimeMillis(), timeZoneOffset, "EEE");
        // Both parts use the same offset, so the weekday and the date describe the same local day.
        String localeDate = DateHelper.formatDateInOffsetZone(context, System.currentTimeMillis(), timeZoneOffset);

        // The weekday is prefixed only when the localized date does not already start with it. A
        // date beginning "Mon" stays as it is, while a numeric date gets "Mon, " in front.
        if (!localeDate.startsWith(dayOfWeek)) {
            sb.append(dayOfWeek).append(", ");
        }
        sb.append(localeDate);
        return sb.toString().trim();
    }
}
