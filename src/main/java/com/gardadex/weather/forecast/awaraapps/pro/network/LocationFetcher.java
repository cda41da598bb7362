/*
 * Finds the device's location from its IP address through a keyed lookup service, first obtaining
 * and storing the key if none is saved. detectLocation and fetchApiKey form a chain: a missing key
 * triggers fetchApiKey, whose success saves the key and calls detectLocation again. Each stage
 * arms a ten-second Handler timer. Unless a response has already set the matching ready flag, the
 * timer cancels the request by tag and reports failure. All outcomes go to the WeatherListener as
 * CURRENT_LOCATION_IP, with -101 for every failure and the raw lookup body on success.
 */
package com.gardadex.weather.forecast.awaraapps.pro.network;

import android.content.Context;
import android.os.Handler;

import com.gardadex.weather.forecast.awaraapps.pro.BaseApplication;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFetcher {
    /**
     * Both stage timers use this value. It is static, so every instance shares the same ten-second
     * limit.
     */
    private static int timeoutMs = 10000;
    /**
     * Set when a key fetch starts and never cleared, so each instance fetches the key at most
     * once. After that, an empty stored key sends the lookup with an empty auth value.
     */
    private boolean apiKeyRequested = false;
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
    /**
     * True from the start of either stage until its response or timeout. It is volatile, so reads
     * from other threads see the latest value.
     */
    private volatile boolean locating = false;
    /**
     * keyReady and locationReady start true and are false only while their request is pending, so
     * a timer that fires after the response does nothing.
     */
    private volatile boolean keyReady = true;
    private volatile boolean locationReady = true;
    private WeatherListener listener;
    private Handler handler;

    public LocationFetcher(WeatherListener listener) {
        this.listener = listener;
        // The Handler binds to the Looper of the constructing thread, so the fetcher must be built
        // on a thread that has one; both timers run there.
        handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void detectLocation(final Context context) {
        if (context == null) {
            return;
        }

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        if (apiKey.isEmpty() && !apiKeyRequested) {
            fetchApiKey(context);
        } else {

            DebugLog.logd("getAddressFromNetwork");
            // Cleared before sending, so the network timer posted just after can tell that no
            // response has come yet.
            locationReady = false;
            locating = true;

            String url = UrlBuilder.buildIpLookupUrl(apiKey);

            new ApiRequest()
                    .sendWithContext(context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResultCallback() {

                        @Override
                        public void onResult(boolean success, Object response) {
                            locating = false;
                            locationReady = true;
                            // Both timers are dropped on any response, so a late timer cannot
                            // report a second failure.
                            handler.removeCallbacks(networkTimeoutTask);
                            handler.removeCallbacks(keyTimeoutTask);
                            if (success) {
                                DebugLog.logd("response: " + response);
                                // A body counts as a location only if it mentions country_code.
                                // For example, an error JSON without that field is reported as
                                // -101.
                                if (response != null && !String.valueOf(response).isEmpty()
                                        && String.valueOf(response).contains("country_code")) {
                                    listener.onSuccess(requestType, String.valueOf(response), "");
                                } else {
                                    if (listener != null) {
                                        listener.onError(requestType, -101,
                                                "Detect current location failed.");
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(requestType, -101,
                                            "Detect current location failed.");
                                }
                            }
                        }
                    });

            try {
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(keyTimeoutTask);
                // Both timers are removed before the network timer is posted, so only one is ever
                // pending.
                handler.postDelayed(networkTimeoutTask, timeoutMs);
            } catch (Exception ex) {
            }
        }
    }

    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs ten seconds after the lookup was sent. If no response has arrived, the request
            // is cancelled so it cannot deliver later, and the failure is reported once.
            if (!locationReady) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                locating = false;

                if (listener != null) {
                    listener.onError(requestType, -101,
                            "Detect current location failed.");
                }
            }
        }
    };

    private void fetchApiKey(final Context context) {
        apiKeyRequested = true;
        keyReady = false;
        locating = true;
        String url = UrlBuilder.buildCurrentLocationUrl();
        new ApiRequest().send(url, "REQUEST_TAG_GET_KEY", true, new ResultCallback() {
            @Override
            public void onResult(boolean success, Object response) {
                keyReady = true;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(keyTimeoutTask);
                if (success) {
                    String apiKey = String.valueOf(response);
                    DebugLog.logd("apiKey length: " + apiKey.length());
                    // A successful body is taken as the key unless it is empty or contains
                    // Volley's package name or the word Exception.
                    if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
                        if (listener != null) {
                            locating = false;
                            listener.onError(requestType, -101,
                                    "Detect current location failed.");
                        }
                    } else {
                        String oldKey = PreferenceHelper.getApiKeyFindLocation(context);
                        // The key is written only when it differs from the stored one.
                        if (!apiKey.equals(oldKey)) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        // Re-entering detectLocation now finds a non-empty key and moves to the
                        // lookup stage, which swaps the key timer for the network timer.
                        detectLocation(context);
                    }
                } else {
                    locating = false;
                    if (listener != null) {
                        listener.onError(requestType, -101,
                                "Detect current location failed.");
                    }
                }
            }
        });

        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(keyTimeoutTask);
            handler.postDelayed(keyTimeoutTask, timeoutMs);
        } catch (Exception ex) {
        }
    }

    Runnable keyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Follows the same pattern as networkTimeoutTask, using the key request's tag and the
            // keyReady flag.
            if (!keyReady) {
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                locating = false;

                if (listener != null) {
                    listener.onError(requestType, -101,
                            "Detect current location failed.");
                }
            }
        }
    };
}
