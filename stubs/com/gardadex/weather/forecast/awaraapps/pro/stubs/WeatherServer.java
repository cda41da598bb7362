// Stand-in for the outside servers the app talks to (its proxy api.php, the IP lookup and the
// more-apps link), run on 127.0.0.1 for the tests; the class comment below says what each answers.
package com.gardadex.weather.forecast.awaraapps.pro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the outside servers the app talks to, run on this machine (127.0.0.1) for tests:
 * the app's proxy (api.example/api.php: hands out the IP-lookup key and answers forecast and
 * geocoding requests), the IP lookup (ipfind.co/me) and the more-apps link (links.example/moreapp.php).
 * The app is pointed at it with the system property weather.server = url() (read by ApiRequest).
 * <p>
 * Every answer is computed from the request: forecasts (US units) from latitude, longitude, hour and
 * day; places from a small table of real cities.
 * <p>
 * /api.php?param=B64: B64 is URL-safe Base64 of "version=1&type=N&app_id=...&request=URL". Type 1 hands
 * out the IP-lookup key, type 2 the forecast for ".../forecast/KEY/lat,lon[,time]", type 5 one day's hours
 * for ".../forecast/KEY/lat,lon,time", type 4 Google-style geocoding for "latlng=lat,lon" (nearest city) or
 * "address=NAME" (cities whose name contains NAME). Answers are standard Base64 of the UTF-8 text.
 * /me?auth=KEY: the IP lookup (plain JSON), 401 for a key this server did not hand out.
 * /moreapp.php?app_id=ID: {"moreapp": "developer?id=..."} (plain JSON).
 * A bad param or an unknown type gets HTTP 400.
 */
public class WeatherServer {

    // name, region (administrative_area_level_1), country, country code, latitude, longitude, time zone
    private static final String[][] CITIES = {
            {"New York", "New York", "United States", "US", "40.7128", "-74.0060", "America/New_York"},
            {"Los Angeles", "California", "United States", "US", "34.0522", "-118.2437", "America/Los_Angeles"},
            {"Chicago", "Illinois", "United States", "US", "41.8781", "-87.6298", "America/Chicago"},
            {"Toronto", "Ontario", "Canada", "CA", "43.6532", "-79.3832", "America/Toronto"},
            {"Mexico City", "Mexico City", "Mexico", "MX", "19.4326", "-99.1332", "America/Mexico_City"},
            {"São Paulo", "São Paulo", "Brazil", "BR", "-23.5505", "-46.6333", "America/Sao_Paulo"},
            {"Buenos Aires", "Buenos Aires", "Argentina", "AR", "-34.6037", "-58.3816", "America/Argentina/Buenos_Aires"},
            {"London", "England", "United Kingdom", "GB", "51.5074", "-0.1278", "Europe/London"},
            {"Paris", "Île-de-France", "France", "FR", "48.8566", "2.3522", "Europe/Paris"},
            {"Berlin", "Berlin", "Germany", "DE", "52.5200", "13.4050", "Europe/Berlin"},
            {"Madrid", "Community of Madrid", "Spain", "ES", "40.4168", "-3.7038", "Europe/Madrid"},
            {"Rome", "Lazio", "Italy", "IT", "41.9028", "12.4964", "Europe/Rome"},
            {"Moscow", "Moscow", "Russia", "RU", "55.7558", "37.6173", "Europe/Moscow"},
            {"Reykjavik", "Capital Region", "Iceland", "IS", "64.1466", "-21.9426", "Atlantic/Reykjavik"},
            {"Cairo", "Cairo Governorate", "Egypt", "EG", "30.0444", "31.2357", "Africa/Cairo"},
            {"Lagos", "Lagos", "Nigeria", "NG", "6.5244", "3.3792", "Africa/Lagos"},
            {"Nairobi", "Nairobi County", "Kenya", "KE", "-1.2921", "36.8219", "Africa/Nairobi"},
            {"Dubai", "Dubai", "United Arab Emirates", "AE", "25.2048", "55.2708", "Asia/Dubai"},
            {"Mumbai", "Maharashtra", "India", "IN", "19.0760", "72.8777", "Asia/Kolkata"},
            {"Bangkok", "Bangkok", "Thailand", "TH", "13.7563", "100.5018", "Asia/Bangkok"},
            {"Singapore", "Singapore", "Singapore", "SG", "1.3521", "103.8198", "Asia/Singapore"},
            {"Beijing", "Beijing", "China", "CN", "39.9042", "116.4074", "Asia/Shanghai"},
            {"Seoul", "Seoul", "South Korea", "KR", "37.5665", "126.9780", "Asia/Seoul"},
            {"Tokyo", "Tokyo", "Japan", "JP", "35.6762", "139.6503", "Asia/Tokyo"},
            {"Sydney", "New South Wales", "Australia", "AU", "-33.8688", "151.2093", "Australia/Sydney"},
            {"Auckland", "Auckland", "New Zealand", "NZ", "-36.8485", "174.7633", "Pacific/Auckland"},
    };

    private final HttpServer server;
    private volatile String ipKey;
    private volatile int ipCity = 0;

    public WeatherServer() throws IOException {
        this(0);
    }

    public WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api.php", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, proxy(query(exchange).get("param")), true);
            }
        });
        server.createContext("/me", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String key = query(exchange).get("auth");
                if (key == null || !key.equals(ipKey)) {
                    send(exchange, 401, json(obj("error", "unknown auth key")));
                } else {
                    // The answer is the city set by setIpCity, New York until it is set, whatever
                    // address the request came from; only the caller's IP is echoed. A real
                    // IP-geolocation service places the caller by that address.
                    answer(exchange, ipLookup(exchange.getRemoteAddress().getAddress().getHostAddress()), false);
                }
            }
        });
        server.createContext("/moreapp.php", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String appId = query(exchange).get("app_id");
                answer(exchange, appId == null || appId.isEmpty() ? null
                        : json(obj("moreapp", "developer?id=Stand-in+Developer")), false);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT", the value for the system property weather.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The city (by name, from the table) the IP lookup reports; the first city until set. */
    public void setIpCity(String name) {
        for (int i = 0; i < CITIES.length; i++) {
            if (CITIES[i][0].equalsIgnoreCase(name)) {
                ipCity = i;
                return;
            }
        }
        throw new IllegalArgumentException("no city " + name);
    }

    // ------------------------------------------------------------------ requests

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), urlDecode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The proxy's plain answer for a param, or null for a bad one. */
    private String proxy(String param) {
        String text;
        try {
            text = new String(Base64.getUrlDecoder().decode(param), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
        int at = text.indexOf("&request=");
        if (at < 0) {
            return null;
        }
        String request = text.substring(at + "&request=".length());
        String type = null;
        for (String pair : text.substring(0, at).split("&")) {
            if (pair.startsWith("type=")) {
                type = pair.substring(5);
            }
        }
        try {
            if ("1".equals(type)) {
                if (ipKey == null) {
                    ipKey = UUID.randomUUID().toString().replace("-", "");
                }
                return ipKey;
            } else if ("2".equals(type) || "5".equals(type)) {
                int f = request.indexOf("/forecast/");
                if (f < 0) {
                    return null;
                }
                String[] path = request.substring(f + "/forecast/".length()).split("[?#]")[0].split("/");
                String[] coords = path[1].split(",");
                if (coords.length < 2 || ("5".equals(type) && coords.length < 3)) {
                    return null;
                }
                double lat = Double.parseDouble(coords[0]);
                double lon = Double.parseDouble(coords[1]);
                if (coords.length > 2) {
                    return json(forecast(lat, lon, Long.parseLong(coords[2]), "5".equals(type)));
                }
                return json(forecast(lat, lon, System.currentTimeMillis() / 1000L, false));
            } else if ("4".equals(type)) {
                int q = request.indexOf('?');
                for (String pair : request.substring(q + 1).split("&")) {
                    if (pair.startsWith("latlng=")) {
                        String[] ll = urlDecode(pair.substring(7)).split(",");
                        // Reverse geocoding always gives exactly one result: the nearest of the
                        // table's cities, however far away the point is. The Google Geocoding API
                        // resolves the point itself and can return several results or
                        // ZERO_RESULTS.
                        int c = nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
                        List<Object> results = new ArrayList<>();
                        results.add(geocodeResult(c));
                        return json(obj("results", results, "status", "OK"));
                    } else if (pair.startsWith("address=")) {
                        String name = fold(urlDecode(pair.substring(8)).trim());
                        List<Object> results = new ArrayList<>();
                        for (int i = 0; i < CITIES.length && !name.isEmpty(); i++) {
                            // Forward geocoding is only a substring match on accent-folded city
                            // names from the table. A partial name like "par" finds Paris, and any
                            // longer text such as a street address finds nothing; the Google
                            // service geocodes full addresses.
                            if (fold(CITIES[i][0]).contains(name)) {
                                results.add(geocodeResult(i));
                            }
                        }
                        return json(obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
                    }
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    private static void answer(HttpExchange exchange, String text, boolean base64) throws IOException {
        if (text == null) {
            send(exchange, 400, json(obj("error", "bad request")));
        } else {
            send(exchange, 200, base64
                    ? Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) : text);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ------------------------------------------------------------------ places

    private static double lat(int city) {
        return Double.parseDouble(CITIES[city][4]);
    }

    private static double lon(int city) {
        return Double.parseDouble(CITIES[city][5]);
    }

    /** Lower case without accents, for name matching. */
    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static int nearest(double lat, double lon) {
        int best = 0;
        for (int i = 1; i < CITIES.length; i++) {
            if (distance(lat, lon, lat(i), lon(i)) < distance(lat, lon, lat(best), lon(best))) {
                best = i;
            }
        }
        return best;
    }

    /** The nearest city's zone within 1500 km, else the whole-hour zone of the longitude. */
    private static ZoneId zone(double lat, double lon) {
        int c = nearest(lat, lon);
        if (distance(lat, lon, lat(c), lon(c)) <= 1500) {
            return ZoneId.of(CITIES[c][6]);
        }
        // More than 1500 km from every table city, the zone comes from the longitude alone. For
        // example, lon 100 rounds to 7 hours and gives Etc/GMT-7 (UTC+7), not the place's civil
        // zone that Dark Sky reports.
        int hours = (int) Math.round(lon / 15);
        return ZoneId.of(hours == 0 ? "Etc/GMT" : hours > 0 ? "Etc/GMT-" + hours : "Etc/GMT+" + (-hours));
    }

    private static Map<String, Object> component(String longName, String shortName, String... types) {
        List<Object> list = new ArrayList<>();
        for (String t : types) {
            list.add(t);
        }
        return obj("long_name", longName, "short_name", shortName, "types", list);
    }

    /** One Google Geocoding results[] element for a city. */
    private static Map<String, Object> geocodeResult(int c) {
        String[] city = CITIES[c];
        List<Object> components = new ArrayList<>();
        components.add(component(city[0], city[0], "locality", "political"));
        components.add(component(city[1], city[1], "administrative_area_level_1", "political"));
        components.add(component(city[2], city[3], "country", "political"));
        String address = city[0].equals(city[1]) ? city[0] + ", " + city[2] : city[0] + ", " + city[1] + ", " + city[2];
        List<Object> types = new ArrayList<>();
        types.add("locality");
        types.add("political");
        return obj("address_components", components,
                "formatted_address", address,
                "geometry", obj("location", obj("lat", lat(c), "lng", lon(c)), "location_type", "APPROXIMATE"),
                "place_id", "standin-" + city[3].toLowerCase(Locale.ROOT) + "-" + fold(city[0]).replace(' ', '-'),
                "types", types);
    }

    private String ipLookup(String ip) {
        int c = ipCity;
        String[] city = CITIES[c];
        return json(obj("ip_address", ip, "country", city[2], "country_code", city[3], "city", city[0],
                "region", city[1], "latitude", lat(c), "longitude", lon(c), "timezone", city[6]));
    }

    // ------------------------------------------------------------------ weather

    /** A number in [0, 1) fixed by the place, a time index and a salt. */
    private static double noise(double lat, double lon, long index, int salt) {
        long h = Math.round(lat * 100) * 0x9E3779B97F4A7C15L ^ Math.round(lon * 100) * 0xC2B2AE3D27D4EB4FL
                ^ index * 0x165667B19E3779F9L ^ salt * 0x27D4EB2F165667C5L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h = h ^ (h >>> 31);
        return (h >>> 11) / (double) (1L << 53);
    }

    private static double round(double v, int places) {
        return BigDecimal.valueOf(v).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    private static double clamp01(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private static double toF(double c) {
        return c * 9 / 5 + 32;
    }

    /** Sun declination in radians on a day of the year. */
    private static double declination(int dayOfYear) {
        return Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365 * (dayOfYear + 10)));
    }

    /** Sine of the sun's elevation at a place and time. */
    private static double sunHeight(double lat, double lon, long t) {
        ZonedDateTime utc = Instant.ofEpochSecond(t).atZone(ZoneId.of("UTC"));
        double solarHours = (t % 86400) / 3600.0 + lon / 15;
        double d = declination(utc.getDayOfYear());
        double p = Math.toRadians(lat);
        return Math.sin(p) * Math.sin(d) + Math.cos(p) * Math.cos(d) * Math.cos(Math.toRadians(15 * (solarHours - 12)));
    }

    /** Sunrise and sunset (epoch seconds) on a local date. */
    private static long[] sun(double lat, double lon, LocalDate date) {
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(declination(date.getDayOfYear()));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        double noon = date.toEpochDay() * 86400L + (12 - lon / 15) * 3600;
        return new long[]{Math.round(noon - halfDay * 3600), Math.round(noon + halfDay * 3600)};
    }

    private static double moonPhase(long t) {
        double lunations = (t - 947182440L) / 86400.0 / 29.530588853;
        return round(lunations - Math.floor(lunations), 2);
    }

    /** The weather at a place and time, as a Dark Sky data point in US units. */
    private static Map<String, Object> point(double lat, double lon, ZoneId zone, long t) {
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(zone);
        long day = local.toLocalDate().toEpochDay();
        long hour = Math.floorDiv(t, 3600L);
        double h = local.getHour() + local.getMinute() / 60.0;
        // Every weather value is a fixed function of coordinates and time, built from hashed noise
        // and simple formulas. The same place and hour always give the same weather, unlike Dark
        // Sky, whose data comes from real observations and models.
        double cloudDay = noise(lat, lon, day, 1);
        double cloud = clamp01(cloudDay + (noise(lat, lon, hour, 8) - 0.5) * 0.2);
        double probability = clamp01((cloudDay >= 0.6 ? (cloudDay - 0.6) / 0.4 : 0) + (cloud - cloudDay) * 1.5);
        double intensity = probability >= 0.3 ? 0.01 + 0.15 * (probability - 0.3) : 0;

        double season = Math.cos(2 * Math.PI * (local.getDayOfYear() - 197) / 365.25) * (lat < 0 ? -1 : 1);
        double shift = (noise(lat, lon, day, 5) * (24 - h) + noise(lat, lon, day + 1, 5) * h) / 24 - 0.5;
        double curve = Math.cos(2 * Math.PI * (h - 15) / 24);
        double tempC = 28 - 0.006 * lat * lat + 0.18 * Math.abs(lat) * season + 8 * shift
                + (5 - 3 * cloud) * curve - (intensity > 0 ? 2 : 0);
        double dewC = tempC - Math.max(0.5, 1 + 11 * (1 - cloud) + 2 * curve);
        double humidity = Math.exp(17.625 * dewC / (243.04 + dewC)) / Math.exp(17.625 * tempC / (243.04 + tempC));
        double wind = Math.max(0, (2 + 18 * noise(lat, lon, day, 3)) * (0.8 + 0.4 * noise(lat, lon, hour, 9)) + 3 * curve);
        double bearing = (360 * noise(lat, lon, day, 4) + 40 * (noise(lat, lon, hour, 10) - 0.5) + 360) % 360;
        double sunHeight = sunHeight(lat, lon, t);
        String precipType = tempC <= 0 ? "snow" : tempC <= 2 ? "sleet" : "rain";

        double temp = toF(tempC);
        double apparent = temp;
        if (temp <= 50 && wind >= 3) {
            double v = Math.pow(wind, 0.16);
            apparent = 35.74 + 0.6215 * temp - 35.75 * v + 0.4275 * temp * v;
        } else if (temp >= 80) {
            double r = humidity * 100;
            apparent = -42.379 + 2.04901523 * temp + 10.14333127 * r - 0.22475541 * temp * r
                    - 0.00683783 * temp * temp - 0.05481717 * r * r + 0.00122874 * temp * temp * r
                    + 0.00085282 * temp * r * r - 0.00000199 * temp * temp * r * r;
        }

        String icon;
        String summary;
        boolean fog = humidity >= 0.97 && cloud > 0.5;
        if (intensity > 0 && probability >= 0.5) {
            icon = precipType;
            summary = (intensity < 0.04 ? "Light " : intensity >= 0.1 ? "Heavy " : "")
                    + (precipType.equals("rain") ? "Rain" : precipType.equals("snow") ? "Snow" : "Sleet");
        } else if (wind >= 25) {
            icon = "wind";
            summary = "Windy";
        } else if (fog) {
            icon = "fog";
            summary = "Foggy";
        } else if (cloud >= 0.75) {
            icon = "cloudy";
            summary = "Overcast";
        } else if (cloud >= 0.4) {
            icon = sunHeight > 0 ? "partly-cloudy-day" : "partly-cloudy-night";
            summary = cloud < 0.6 ? "Partly Cloudy" : "Mostly Cloudy";
        } else {
            icon = sunHeight > 0 ? "clear-day" : "clear-night";
            summary = "Clear";
        }
        if (toF(dewC) >= 65 && !(intensity > 0 && probability >= 0.5)) {
            summary = "Humid and " + summary;
        }

        Map<String, Object> p = obj("time", t, "summary", summary, "icon", icon,
                "precipIntensity", round(intensity, 4), "precipProbability", round(probability, 2));
        if (intensity > 0) {
            p.put("precipType", precipType);
        }
        p.putAll(obj("temperature", round(temp, 2), "apparentTemperature", round(apparent, 2),
                "dewPoint", round(toF(dewC), 2), "humidity", round(humidity, 2),
                "pressure", round(1013.25 + 20 * (noise(lat, lon, day, 6) - 0.5) - 12 * probability, 1),
                "windSpeed", round(wind, 2), "windGust", round(wind * 1.5, 2), "windBearing", Math.round(bearing),
                "cloudCover", round(cloud, 2),
                "uvIndex", Math.round(12 * Math.pow(Math.max(0, sunHeight), 1.5) * (1 - 0.6 * cloud)),
                "visibility", round(fog ? 0.5 : Math.max(1, 10 - 50 * intensity), 2),
                "ozone", round(260 + 80 * noise(lat, lon, day, 7) + 10 * (noise(lat, lon, hour, 11) - 0.5), 1)));
        return p;
    }

    private static double num(Map<String, Object> point, String key) {
        return ((Number) point.get(key)).doubleValue();
    }

    private static String phrase(String icon) {
        if (icon.startsWith("clear")) {
            return "Clear";
        } else if (icon.startsWith("partly")) {
            return "Partly cloudy";
        } else if (icon.equals("cloudy")) {
            return "Overcast";
        } else if (icon.equals("wind")) {
            return "Breezy";
        } else if (icon.equals("fog")) {
            return "Foggy";
        }
        return icon.substring(0, 1).toUpperCase(Locale.ROOT) + icon.substring(1);
    }

    private static String mostCommonIcon(List<Object> points) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        String best = "clear-day";
        int bestCount = 0;
        for (Object o : points) {
            String icon = String.valueOf(((Map<?, ?>) o).get("icon")).replace("-night", "-day");
            int n = counts.containsKey(icon) ? counts.get(icon) + 1 : 1;
            counts.put(icon, n);
            if (n > bestCount) {
                best = icon;
                bestCount = n;
            }
        }
        return best;
    }

    /** One daily data point from the local day's hours. */
    private static Map<String, Object> day(double lat, double lon, ZoneId zone, LocalDate date) {
        long start = date.atStartOfDay(zone).toEpochSecond();
        long end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        long nightEnd = date.plusDays(1).atStartOfDay(zone).plusHours(6).toEpochSecond();
        Map<String, Object> min = null, max = null, high = null, low = null, appMin = null, appMax = null, wet = null;
        Map<String, Object> uv = null;
        double humidity = 0, pressure = 0, wind = 0, cloud = 0, visibility = 0, dew = 0, ozone = 0, rain = 0, chance = 0;
        int n = 0;
        for (long t = start; t < nightEnd; t += 3600) {
            Map<String, Object> p = point(lat, lon, zone, t);
            int hour = Instant.ofEpochSecond(t).atZone(zone).getHour();
            if (t < end && hour >= 6 && hour <= 18 && (high == null || num(p, "temperature") > num(high, "temperature"))) {
                high = p;
            }
            if ((t >= end || hour >= 18) && (low == null || num(p, "temperature") < num(low, "temperature"))) {
                low = p;
            }
            if (t >= end) {
                continue;
            }
            n++;
            if (min == null || num(p, "temperature") < num(min, "temperature")) {
                min = p;
            }
            if (max == null || num(p, "temperature") > num(max, "temperature")) {
                max = p;
            }
            if (appMin == null || num(p, "apparentTemperature") < num(appMin, "apparentTemperature")) {
                appMin = p;
            }
            if (appMax == null || num(p, "apparentTemperature") > num(appMax, "apparentTemperature")) {
                appMax = p;
            }
            if (wet == null || num(p, "precipIntensity") > num(wet, "precipIntensity")) {
                wet = p;
            }
            if (uv == null || num(p, "uvIndex") > num(uv, "uvIndex")) {
                uv = p;
            }
            humidity += num(p, "humidity");
            pressure += num(p, "pressure");
            wind += num(p, "windSpeed");
            cloud += num(p, "cloudCover");
            visibility += num(p, "visibility");
            dew += num(p, "dewPoint");
            ozone += num(p, "ozone");
            rain += num(p, "precipIntensity");
            chance = Math.max(chance, num(p, "precipProbability"));
        }
        if (high == null) {
            high = max;
        }
        if (low == null) {
            low = min;
        }
        long[] sun = sun(lat, lon, date);
        cloud /= n;
        double windDay = wind / n;
        String icon;
        String summary;
        if (chance >= 0.5 && num(wet, "precipIntensity") > 0) {
            icon = String.valueOf(wet.get("precipType"));
            int wetHour = Instant.ofEpochSecond(((Number) wet.get("time")).longValue()).atZone(zone).getHour();
            summary = chance >= 0.8 ? phrase(icon) + " throughout the day."
                    : "Light " + icon + (wetHour < 6 ? " overnight." : wetHour < 12 ? " in the morning."
                    : wetHour < 18 ? " in the afternoon." : " in the evening.");
        } else if (windDay >= 25) {
            icon = "wind";
            summary = "Breezy throughout the day.";
        } else if (cloud >= 0.75) {
            icon = "cloudy";
            summary = "Overcast throughout the day.";
        } else if (cloud >= 0.4) {
            icon = "partly-cloudy-day";
            summary = (cloud < 0.6 ? "Partly" : "Mostly") + " cloudy throughout the day.";
        } else {
            icon = "clear-day";
            summary = "Clear throughout the day.";
        }
        Map<String, Object> d = obj("time", start, "summary", summary, "icon", icon,
                "sunriseTime", sun[0], "sunsetTime", sun[1], "moonPhase", moonPhase(start + 12 * 3600),
                "precipIntensity", round(rain / n, 4), "precipIntensityMax", wet.get("precipIntensity"),
                "precipIntensityMaxTime", wet.get("time"), "precipProbability", round(chance, 2));
        if (num(wet, "precipIntensity") > 0) {
            d.put("precipType", wet.get("precipType"));
        }
        d.putAll(obj("temperatureHigh", high.get("temperature"), "temperatureHighTime", high.get("time"),
                "temperatureLow", low.get("temperature"), "temperatureLowTime", low.get("time"),
                "apparentTemperatureHigh", high.get("apparentTemperature"), "apparentTemperatureHighTime", high.get("time"),
                "apparentTemperatureLow", low.get("apparentTemperature"), "apparentTemperatureLowTime", low.get("time"),
                "dewPoint", round(dew / n, 2), "humidity", round(humidity / n, 2), "pressure", round(pressure / n, 1),
                "windSpeed", round(windDay, 2), "windBearing", Math.round(360 * noise(lat, lon, date.toEpochDay(), 4)),
                "cloudCover", round(cloud, 2), "uvIndex", uv.get("uvIndex"), "uvIndexTime", uv.get("time"),
                "visibility", round(visibility / n, 2), "ozone", round(ozone / n, 1),
                "temperatureMin", min.get("temperature"), "temperatureMinTime", min.get("time"),
                "temperatureMax", max.get("temperature"), "temperatureMaxTime", max.get("time"),
                "apparentTemperatureMin", appMin.get("apparentTemperature"), "apparentTemperatureMinTime", appMin.get("time"),
                "apparentTemperatureMax", appMax.get("apparentTemperature"), "apparentTemperatureMaxTime", appMax.get("time")));
        return d;
    }

    /**
     * A forecast at time t: 48 hours from t's hour and 8 days from t's day, or, for oneDay, the hours
     * and the day of t's local day.
     */
    private static Map<String, Object> forecast(double lat, double lon, long t, boolean oneDay) {
        ZoneId zone = zone(lat, lon);
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(zone);
        List<Object> hours = new ArrayList<>();
        List<Object> days = new ArrayList<>();
        if (oneDay) {
            long end = local.toLocalDate().plusDays(1).atStartOfDay(zone).toEpochSecond();
            for (long h = local.toLocalDate().atStartOfDay(zone).toEpochSecond(); h < end; h += 3600) {
                hours.add(point(lat, lon, zone, h));
            }
            days.add(day(lat, lon, zone, local.toLocalDate()));
        } else {
            long first = local.truncatedTo(ChronoUnit.HOURS).toEpochSecond();
            for (int i = 0; i < 48; i++) {
                hours.add(point(lat, lon, zone, first + i * 3600L));
            }
            for (int i = 0; i < 8; i++) {
                days.add(day(lat, lon, zone, local.toLocalDate().plusDays(i)));
            }
        }
        Map<?, ?> warmest = (Map<?, ?>) days.get(0);
        for (Object d : days) {
            if (((Number) ((Map<?, ?>) d).get("temperatureHigh")).doubleValue()
                    > ((Number) warmest.get("temperatureHigh")).doubleValue()) {
                warmest = (Map<?, ?>) d;
            }
        }
        String weekday = Instant.ofEpochSecond(((Number) warmest.get("time")).longValue()).atZone(zone)
                .getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        String hourlyIcon = mostCommonIcon(hours);
        String dailyIcon = mostCommonIcon(days);
        String dailySummary = oneDay ? phrase(dailyIcon) + " throughout the day."
                : phrase(dailyIcon) + " this week, with high temperatures peaking at "
                + Math.round(((Number) warmest.get("temperatureHigh")).doubleValue()) + "°F on " + weekday + ".";
        double offset = zone.getRules().getOffset(Instant.ofEpochSecond(t)).getTotalSeconds() / 3600.0;
        // flags holds only units here; Dark Sky's flags also list the data sources and the nearest
        // station.
        return obj("latitude", lat, "longitude", lon, "timezone", zone.getId(), "offset", offset,
                "currently", point(lat, lon, zone, t),
                "hourly", obj("summary", phrase(hourlyIcon) + (oneDay ? " throughout the day." : " for the next two days."),
                        "icon", hourlyIcon, "data", hours),
                "daily", obj("summary", dailySummary, "icon", dailyIcon, "data", days),
                "flags", obj("units", "us"));
    }

    // ------------------------------------------------------------------ JSON

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, ((List<?>) value).get(i));
            }
            sb.append(']');
        } else if (value instanceof Double || value instanceof Float) {
            sb.append(BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString());
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            String s = String.valueOf(value);
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
