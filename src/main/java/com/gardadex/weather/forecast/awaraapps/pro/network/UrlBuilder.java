/*
 * Builds request URLs for the IP lookup, geocoding and forecast services. Apart from the direct IP
 * lookup, each builder writes a query string of version, a type value, app_id and the full target
 * URL as request. It encodes that string with WeatherUtils.encodeParam and sends the result as the
 * single param of api.php on api.example. The debug log shows the string before encoding.
 */
package com.gardadex.weather.forecast.awaraapps.pro.network;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {

    public static String buildIpLookupUrl(String apiKey) {
        // The key is appended as is, so an empty key gives an empty auth value.
        return "https://ipfind.co/me?auth=" + apiKey;
    }

    public static String buildCurrentLocationUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("version=1&");
        sb.append("type=1");
        sb.append("&app_id=").append("YOUR_APP_ID");
        sb.append("&request=").append("https://ipfind.co/me?auth=TOH_KEY");

        String base64 = WeatherUtils.encodeParam(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        return ("http://api.example/api.php?param=" + base64).trim();
    }

    public static String buildGeocodeUrl(double lat, double lon) {
        DecimalFormat locationFormat = new DecimalFormat("#.####");
        String latitude = locationFormat.format(lat).replaceAll("\\,", ".");
        String longitude = locationFormat.format(lon).replaceAll("\\,", ".");

        StringBuilder sb = new StringBuilder();
        sb.append("version=1&");
        sb.append("type=4");
        sb.append("&app_id=").append("YOUR_APP_ID");
        sb.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // Coordinates use Java's default double text; for example, 45.6 and 10.7 give
        // latlng=45.6,10.7.
        sb.append("latlng=").append(lat).append(",").append(lon);
        sb.append("&key=TOH_KEY");

        String base64 = WeatherUtils.encodeParam(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        return ("http://api.example/api.php?param=" + base64).trim();
    }

    public static String buildAddressGeocodeUrl(String address) {
        StringBuilder sb = new StringBuilder();
        sb.append("version=1&");
        sb.append("type=4");
        sb.append("&app_id=").append("YOUR_APP_ID");
        sb.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // The address goes through WeatherUtils.encodeUrl before it joins the inner query string.
        sb.append("address=").append(WeatherUtils.encodeUrl(address));
        sb.append("&key=TOH_KEY");

        String base64 = WeatherUtils.encodeParam(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        return ("http://api.example/api.php?param=" + base64).trim();
    }

    public static String buildForecastUrl(double lat, double lon) {
        DecimalFormat locationFormat = new DecimalFormat("#.00");
        String latitude = locationFormat.format(lat).replaceAll("\\,", ".");
        String longitude = locationFormat.format(lon).replaceAll("\\,", ".");

        StringBuilder sb = new StringBuilder();
        sb.append("version=1&");
        sb.append("type=2");
        sb.append("&app_id=").append("YOUR_APP_ID");
        sb.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");
        // Coordinates follow the key as a path segment, for example TOH_KEY/45.6,10.7.
        sb.append(lat).append(",").append(lon);

        String base64 = WeatherUtils.encodeParam(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        return ("http://api.example/api.php?param=" + base64).trim();
    }

    public static String buildHourlyForecastUrl(double lat, double lon, long time) {
        StringBuilder sb = new StringBuilder();
        sb.append("version=1&");
        sb.append("type=5");
        sb.append("&app_id=").append("YOUR_APP_ID");
        sb.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");
        // time is added as a third comma-separated value after lon, for example 45.6,10.7,1234.
        sb.append(lat).append(",").append(lon).append(",")
                .append(time);

        String base64 = WeatherUtils.encodeParam(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        return ("http://api.example/api.php?param=" + base64).trim();
    }
}
