package com.gardadex.weather.forecast.awaraapps.pro.models.weather;

import java.io.Serializable;

/**
 * The forecast's currently block, in the forecast's default units: time in Unix seconds,
 * temperatures in degrees Fahrenheit, wind speed in mph, pressure in hPa (mbar), precipitation
 * intensity in inches per hour, humidity, cloud cover and precipitation probability as fractions
 * of 1. precipProbability is kept as text (the callers parse it) and starts as "0"; precipType
 * is null when no precipitation is expected.
 */
public class Currently implements Serializable {
    private long time;
    private String summary = "";
    private String icon = "";
    private double precipIntensity;
    private String precipProbability = "0";
    private String precipType;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;

    public Currently() {
    }

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }
}
