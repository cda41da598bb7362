/*
 * Helpers for the radar screen, keyed by the RadarLayer constant names used as strings. They turn
 * a layer name into the overlay id used by the map script, a unit label chosen from stored
 * settings, a localized title, and the list of selectable layers with their icons. The two build
 * methods assemble a complete HTML page that loads the map scripts, centres the map on given
 * coordinates and defines windytyMain with the overlay, unit and level, sized from the static map
 * dimensions. buildWindyOverlayScript returns just the two overlay statements, for switching a
 * page that is already loaded.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers.radar;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.Pressure;
import com.gardadex.weather.forecast.awaraapps.pro.models.WindSpeed;
import com.gardadex.weather.forecast.awaraapps.pro.models.radar.RadarType;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class RadarUtils {

    /**
     * Layer names travel as toString() of these constants, so renaming a constant changes the
     * strings every method below compares against.
     */
    public enum RadarLayer{
        WIND,
        RAIN_SNOW,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }

    /**
     * Pixel size of the full map page built by buildWindyHtml. The fields are static and mutable
     * and are read each time a page is built.
     */
    public static int mapWidth = 360;
    public static int mapHeight = 560;

    /**
     * Smaller size, read only by buildWindyWindHtml.
     */
    public static int smallMapWidth = 360;
    public static int smallMapHeight = 200;

    /**
     * Maps a layer name to the overlay id the map script takes; for example, "HUMIDITY" gives
     * "rh". WIND must match exactly, while the other names ignore letter case. A null argument
     * throws, and any name that matches nothing falls back to "temp".
     */
    public static String toWindyOverlayName(String layerType) {
        if (layerType.equals(RadarLayer.WIND.toString()))
            return "wind";
        else if (layerType.equalsIgnoreCase(RadarLayer.RAIN_SNOW.toString()))
            return "rain";
        else if (layerType.equalsIgnoreCase(RadarLayer.TEMPERATURE.toString()))
            return "temp";
        else if (layerType.equalsIgnoreCase(RadarLayer.CLOUDS.toString()))
            return "clouds";
        else if (layerType.equalsIgnoreCase(RadarLayer.HUMIDITY.toString()))
            return "rh";
        else if (layerType.equalsIgnoreCase(RadarLayer.PRESSURE.toString()))
            return "pressure";
        else if (layerType.equalsIgnoreCase(RadarLayer.WAVES.toString()))
            return "waves";
        else if (layerType.equalsIgnoreCase(RadarLayer.CURRENTS.toString()))
            return "currents";
        return "temp";
    }

    /**
     * Unit text shown beside a layer. Temperature follows the Fahrenheit setting. Wind, currents,
     * rain/snow and waves follow the stored wind speed unit: anything but Mph, including a
     * missing value that defaults to Kmh, gives the metric label. Humidity and clouds are in percent.
     */
    public static String getUnitLabel(Context context, String layerType){
        if (layerType.equalsIgnoreCase(RadarLayer.TEMPERATURE.toString()))
        {
            boolean isFahrenheit = WeatherUtils.isFahrenheit(context);
            return isFahrenheit ? "°F" : "°C";
        }
        else if(layerType.equalsIgnoreCase(RadarLayer.WIND.toString()) || layerType.equalsIgnoreCase(RadarLayer.CURRENTS.toString()))
        {
            String speedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            return speedUnit.equalsIgnoreCase(WindSpeed.Mph.toString()) ? "mph" : "km/h";
        }
        else if(layerType.equalsIgnoreCase(RadarLayer.PRESSURE.toString()))
        {
            // Pressure shows mmHg or inHg when one of those is stored, and hPa otherwise, which
            // also covers the mbar default.
            String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
            return pressureUnit.equalsIgnoreCase(Pressure.mmHg.toString()) ? "mmHg"
                    : pressureUnit.equalsIgnoreCase(Pressure.inHg.toString()) ? "inHg" : "hPa";
        }
        else if(layerType.equalsIgnoreCase(RadarLayer.HUMIDITY.toString()) || layerType.equalsIgnoreCase(RadarLayer.CLOUDS.toString()))
        {
            return "%";
        }
        else if(layerType.equalsIgnoreCase(RadarLayer.RAIN_SNOW.toString()))
        {
            String speedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            return speedUnit.equalsIgnoreCase(WindSpeed.Mph.toString()) ? "in" : "mm";
        }
        else if(layerType.equalsIgnoreCase(RadarLayer.WAVES.toString()))
        {
            String speedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            return speedUnit.equalsIgnoreCase(WindSpeed.Mph.toString()) ? "ft" : "m";
        }
        // Any layer name that matches none of the branches gets the pressure label.
        return "hPa";
    }

    public static List<RadarType> getRadarTypes(Context context){
        // Eight entries in enum order, each holding a title, the layer name, and a normal and an
        // active icon. replaceAll("\\:", "") removes every colon from the wind and humidity
        // labels.
        List<RadarType> types = new ArrayList<>();
        types.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), RadarLayer.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        types.add(new RadarType(context.getString(R.string.lbl_rain_snow), RadarLayer.RAIN_SNOW.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        types.add(new RadarType(context.getString(R.string.settings_temperature), RadarLayer.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        types.add(new RadarType(context.getString(R.string.lbl_clouds), RadarLayer.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        types.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), RadarLayer.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        types.add(new RadarType(context.getString(R.string.lbl_pressure), RadarLayer.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        types.add(new RadarType(context.getString(R.string.lbl_waves), RadarLayer.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));
        types.add(new RadarType(context.getString(R.string.lbl_currents), RadarLayer.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));
        return types;
    }

    /**
     * Matches names the same way as toWindyOverlayName but returns the localized title; an unknown
     * name gives an empty string.
     */
    public static String getRadarTypeTitle(Context context, String layerType){
        if (layerType.equals(RadarLayer.WIND.toString()))
            return context.getString(R.string.wind).replaceAll("\\:", "");
        else if (layerType.equalsIgnoreCase(RadarLayer.RAIN_SNOW.toString()))
            return context.getString(R.string.lbl_rain_snow);
        else if (layerType.equalsIgnoreCase(RadarLayer.TEMPERATURE.toString()))
            return context.getString(R.string.settings_temperature);
        else if (layerType.equalsIgnoreCase(RadarLayer.CLOUDS.toString()))
            return context.getString(R.string.lbl_clouds);
        else if (layerType.equalsIgnoreCase(RadarLayer.HUMIDITY.toString()))
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        else if (layerType.equalsIgnoreCase(RadarLayer.PRESSURE.toString()))
            return context.getString(R.string.lbl_pressure);
        else if (layerType.equalsIgnoreCase(RadarLayer.WAVES.toString()))
            return context.getString(R.string.lbl_waves);
        else if (layerType.equalsIgnoreCase(RadarLayer.CURRENTS.toString()))
            return context.getString(R.string.lbl_currents);
        return "";
    }



    /**
     * radarType here is an overlay id from toWindyOverlayName, not a RadarLayer name: it is
     * compared with "rh" and written into the script both as a quoted string and as a property
     * name. For example, ("rh", 10.5, 20.0, "%") builds a 360×560 page at zoom 7 with level
     * "550h".
     */
    public static String buildWindyHtml(String radarType, double lat, double lon, String unit)
    {
        DebugLog.loge("radar_type: " + radarType);

        String lvl = "surface";
        // Humidity is the only overlay given level "550h"; every other overlay keeps "surface".
        if(radarType.equals("rh")) lvl = "550h";

        // Width and height are read from the static fields at this moment, and the negative
        // margins pull the map 8 px up and to the left. Java prints the doubles with a dot in any
        // locale and writes tiny values in E notation, which the script still reads as numbers.
        String data = "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + mapHeight +"px; width: " + mapWidth + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: "+ lat +", lon: " + lon +", zoom: 7,\n" +
                "      }  \n" +
                "\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('"+ radarType +"');\n" +
                "\t\tW.overlays."+radarType+".setMetric('" + unit + "');\n" +
                "\t\tW.setLevel('" + lvl + "');\n" +
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
        return data;
    }

    /**
     * Works like buildWindyHtml but for the small map: it uses smallMapWidth × smallMapHeight and
     * zoom 5, and the overlay is always wind at surface level, with only the unit varying.
     */
    public static String buildWindyWindHtml(String radarType, double lat, double lon, String unit)
    {
        String data = "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + smallMapHeight +"px; width: " + smallMapWidth + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: "+ lat +", lon: " + lon +", zoom: 5,\n" +
                "      }  \n" +
                "\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('wind');\n" +
                "\t\tW.overlays.wind.setMetric('" + unit + "');\n" +
                "\t\tW.setLevel('surface');\n" +
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
        return data;
    }

    /**
     * Returns only the overlay and unit statements, for running inside a page already built by one
     * of the methods above, and sets no level. For example, ("temp", "°C") yields
     * W.setOverlay('temp') followed by W.overlays.temp.setMetric('°C').
     */
    public static String buildWindyOverlayScript(String radarType, String unit)
    {
        String script = "W.setOverlay('" + radarType +"');\n" +
                "W.overlays."+radarType+".setMetric('" + unit + "');\n";

        return script;
    }

}
