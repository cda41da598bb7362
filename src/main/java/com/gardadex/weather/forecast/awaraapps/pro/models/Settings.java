/*
 * Serializable set of display and notification flags. Defaults are a 24-hour clock, Celsius and
 * kilometres, with lock screen and both notifications off.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;
}
