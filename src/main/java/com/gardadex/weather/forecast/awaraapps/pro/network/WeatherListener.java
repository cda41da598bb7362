/*
 * Receives a request type with either a body and tag, or a status code and message.
 */
package com.gardadex.weather.forecast.awaraapps.pro.network;

public interface WeatherListener {
    void onSuccess(RequestType requestType, String result, String tag);

    void onError(RequestType requestType, int status, String errorMessage);
}
