/*
 * Fetches forecast data for a coordinate and reports it to a WeatherListener over two independent
 * channels: the main forecast, gated by age checks, and an hourly forecast for a given time. Each
 * channel keeps a busy flag that refuses a second request while one is pending, and stores a tag
 * for cancellation. It also arms a ten-second Handler timer that cancels the request and reports
 * -101 if no response came. A body counts as valid only if it contains both timezone and hourly.
 * Every failure, refusal and throttle reports -101 with an empty message.
 */
package com.gardadex.weather.forecast.awaraapps.pro.network;

import android.os.Handler;
import android.util.Log;

import com.gardadex.weather.forecast.awaraapps.pro.BaseApplication;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.utility.DebugLog;

public class WeatherFetcher {

    /**
     * Can be replaced through the two-argument constructor. It also becomes part of the request
     * tag, so fetchers with different types use different tags.
     */
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    private Handler mainHandler;
    private Handler hourlyHandler;
    private WeatherListener listener;
    /**
     * True from sending a main request until its response or timeout; while it is true,
     * requestWeather refuses new requests.
     */
    private boolean busy = false;
    private boolean hourlyBusy = false;
    /**
     * Handed back as the success tag of the main request; empty until setAddress is called.
     */
    private String address = "";
    /** The tags the last requests were sent with: Volley cancels by the same tag object. */
    private String weatherTag;
    private String hourlyTag;

    public WeatherFetcher(WeatherListener listener) {
        this.listener = listener;
    }

    public WeatherFetcher(RequestType requestType, WeatherListener listener) {
        this.listener = listener;
        this.requestType = requestType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusy(boolean busy) {
        // Setting it false lets the next request through even while one is pending.
        this.busy = busy;
    }

    Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // Fires ten seconds after the latest main request. If busy is still set, no response
            // came, so the request is cancelled by its stored tag and the failure is reported.
            if (busy) {
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestQueue().cancelAll(weatherTag);
                busy = false;

                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
            }
        }
    };

    /**
     * Requests weather data unless the last update is less than 15 minutes old.
     *
     * @param lat
     * @param lon
     * @param lastUpdated time of the last update in milliseconds, 0 if none
     */
    public void getWeatherData(double lat, double lon, long lastUpdated) {
        DebugLog.loge("getWeatherData");

        long currentTimeMls = System.currentTimeMillis();
        long minIntervalMs = 1000 * 60 * 15;
        // A lastUpdated of 0 skips the check. For example, an update 10 minutes ago gives 600000
        // ms, under 900000, so nothing is sent and -101 is reported, while 20 minutes ago passes.
        // A lastUpdated in the future gives a negative gap and is also refused.
        if (lastUpdated > 0 && (currentTimeMls - lastUpdated) < minIntervalMs) {

            Log.d(WeatherFetcher.this.getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: "
                    + "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdated, "HH:mm:ss"));

            if (listener != null) {
                listener.onError(requestType, -101, "");
            }

        } else {
            requestWeather(lat, lon);
        }
    }

    /**
     * Behaves like getWeatherData with a 30-minute (1800000 ms) window.
     */
    public void getWeatherDataIfStale(double lat, double lon, long lastUpdated) {
        long currentTimeMls = System.currentTimeMillis();
        long minIntervalMs = 1000 * 60 * 30;
        if (lastUpdated > 0 && (currentTimeMls - lastUpdated) < minIntervalMs) {

            Log.e(WeatherFetcher.this.getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: "
                    + "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdated, "HH:mm:ss"));

            if (listener != null) {
                listener.onError(requestType, -101, "");
            }

        } else {
            requestWeather(lat, lon);
        }
    }

    private void requestWeather(double lat, double lon) {
        // A second request while one is pending is refused with -101 rather than queued.
        if (busy) {
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
        } else {
            busy = true;
            String url = UrlBuilder.buildForecastUrl(lat, lon);
            // Stored so that timeoutTask cancels the request under the tag it was sent with.
            weatherTag = "GET_WEATHER_DATA" + requestType.toString();
            new ApiRequest().send(url, weatherTag, true, new ResultCallback() {
                @Override
                public void onResult(boolean success, Object response) {
                    // busy is cleared before the body is checked, so a new request may start as
                    // soon as any response arrives.
                    busy = false;
                    if (success) {
                        String result = String.valueOf(response);
                        // Both keywords must appear; for example, a body with timezone but no
                        // hourly is reported as -101.
                        if (result != null && !result.isEmpty() && result.contains("timezone") && result.contains("hourly")) {
                            if (listener != null) {
                                listener.onSuccess(requestType, result, address);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(requestType, -101, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(requestType, -101, "");
                        }
                    }
                }
            });

            if (mainHandler == null) {
                // Created on first use, so it binds to the Looper of the thread that made the
                // first request; the timer always runs there.
                mainHandler = new Handler();
            }
            // Removing before posting keeps a single pending timer, measured from the latest
            // request.
            mainHandler.removeCallbacks(timeoutTask);
            mainHandler.postDelayed(timeoutTask, 10000L);
        }
    }

    /**
     * Mirrors timeoutTask for the hourly channel, using hourlyBusy and hourlyTag.
     */
    Runnable hourlyTimeoutTask = new Runnable() {

        @Override
        public void run() {
            if (hourlyBusy) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll(hourlyTag);
                hourlyBusy = false;

                if (listener != null) {
                    listener.onError(hourlyRequestType, -101, "");
                }
            }
        }
    };

    /**
     * Not throttled by age; only hourlyBusy can refuse it. The main and hourly channels never
     * block each other.
     */
    public void requestHourlyWeather(double lat, double lon, final long time) {
        if (hourlyBusy) {
            if (listener != null) {
                listener.onError(hourlyRequestType, -101, "");
            }
        } else {
            hourlyBusy = true;
            final String url = UrlBuilder.buildHourlyForecastUrl(lat, lon, time);
            hourlyTag = "GET_WEATHER_DATA" + hourlyRequestType.toString();
            new ApiRequest().send(url, hourlyTag, true, new ResultCallback() {

                @Override
                public void onResult(boolean success, Object response) {
                    hourlyBusy = false;
                    if (success) {
                        String result = String.valueOf(response);
                        if (result != null && !result.isEmpty() && result.contains("timezone") && result.contains("hourly")) {
                            if (listener != null) {
                                // The requested time comes back as the tag (1234 becomes the
                                // string 1234), so the listener can match the answer to its
                                // request.
                                listener.onSuccess(hourlyRequestType, result, String.valueOf(time));
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(hourlyRequestType, -101, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(hourlyRequestType, -101, "");
                        }
                    }
                }
            });

            if (hourlyHandler == null) {
                hourlyHandler = new Handler();
            }
            hourlyHandler.removeCallbacks(hourlyTimeoutTask);
            hourlyHandler.postDelayed(hourlyTimeoutTask, 10000L);
        }
    }

}
