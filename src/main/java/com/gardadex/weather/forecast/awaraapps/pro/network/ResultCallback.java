/*
 * Receives a success flag with the body or error, typed by each sender.
 */
package com.gardadex.weather.forecast.awaraapps.pro.network;

public interface ResultCallback {
    void onResult(boolean success, Object response);
}
