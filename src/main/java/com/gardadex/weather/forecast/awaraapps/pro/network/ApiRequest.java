/*
 * Sends HTTP GET requests through the application's shared Volley queue and hands each outcome to
 * one of two callback styles. Every method first passes the URL through serverUrl. It then builds
 * a StringRequest whose body is read as UTF-8 with caching off, optionally cancels requests queued
 * under the same tag object, and enqueues the request under that tag. send and sendWithContext
 * report to a ResultCallback with a success flag. sendWithListener and sendWithListenerTag report
 * to a WeatherListener and map Volley error classes to numeric statuses. Results arrive
 * asynchronously, after the call has returned.
 */
package com.gardadex.weather.forecast.awaraapps.pro.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.gardadex.weather.forecast.awaraapps.pro.BaseApplication;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.utility.DebugLog;

public class ApiRequest {
    // With the system property weather.server set (e.g. "http://127.0.0.1:8080"), it replaces the
    // scheme and host of the app's own hosts; path and query stay.
    static String serverUrl(String url) {
        String server = System.getProperty("weather.server");
        return server == null ? url : url.replaceFirst("^https?://(api\\.example|ipfind\\.co|links\\.example)(?=[/?]|$)", server);
    }

    public void send(String url, final String tag, boolean checkTag, final ResultCallback callback) {
        StringRequest strReq = new StringRequest(Request.Method.GET, serverUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // WeatherUtils.decodeResponse turns the raw body into the text callers
                        // see. A null result is passed on as an empty string, so this callback
                        // never receives null on success.
                        String decoded = WeatherUtils.decodeResponse(response);
                        DebugLog.logd("response: " + decoded);
                        if (callback != null) {
                            callback.onResult(true, decoded == null ? "" : decoded);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // On failure the VolleyError object itself is handed over, not its text as in
                    // sendWithContext. A receiver that calls String.valueOf on it gets the error's
                    // class name and message.
                    callback.onResult(false, error);
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed = null;
                try {
                    // The body bytes are always read as UTF-8, whatever charset the response
                    // headers name. Cache headers are still parsed even though caching is switched
                    // off below.
                    parsed = Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return parsed;
            }
        };
        // A 5000 ms timeout with zero retries and no backoff, so a slow server fails once after
        // about five seconds instead of being retried.
        strReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0.0F));
        // With caching off, every call reaches the network and a stored body is never delivered in
        // place of a fresh one.
        strReq.setShouldCache(false);
        try {
            if (checkTag) {
                // With checkTag set, requests already queued under the same tag object are
                // cancelled first. Volley does not deliver a cancelled request, so only the newest
                // one reports back.
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            // If getting the queue or adding to it throws, the exception is dropped and no
            // callback ever fires for this call. Callers that arm their own timer still get a
            // failure from it.
            BaseApplication.getInstance().addToRequestQueue(strReq, tag);
        } catch (Exception ex) {
        }
    }

    public void sendWithListener(String url, final String tag, boolean checkTag, final WeatherListener listener,
                                 final RequestType requestType) {
        StringRequest strReq = new StringRequest(Request.Method.GET, serverUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Unlike send, a null decode result is passed on unchanged, and the
                        // listener's tag is always empty here.
                        String decoded = WeatherUtils.decodeResponse(response);
                        DebugLog.logd("response: " + decoded);
                        if (listener != null) {
                            listener.onSuccess(requestType, decoded, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (listener != null) {
                    // The instanceof order matters: NoConnectionError extends NetworkError in
                    // Volley, so it must be tested first or it would be reported as 102 instead of
                    // 201. An error of any other class matches no branch, so the listener is not
                    // called.
                    if (error instanceof TimeoutError) {
                        // Statuses are 408 for a timeout, 201 for no connection, 401 for an auth
                        // failure, 100 for a server error, 102 for another network error and 103
                        // for a parse error. The message text is the same for all of them.
                        listener.onError(requestType, 408,
                                "Network Error");
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        listener.onError(requestType, 201,
                                "Network Error");
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        listener.onError(requestType, 401,
                                "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onError(requestType, 100,
                                "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onError(requestType, 102,
                                "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onError(requestType, 103,
                                "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed = null;
                try {
                    parsed = Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return parsed;
            }
        };

        // Uses the same single five-second attempt and no-cache setup as send.
        strReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0.0F));
        strReq.setShouldCache(false);
        try {
            if (checkTag) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, tag);
        } catch (Exception ex) {
        }
    }

    /**
     * Works like sendWithListener, except that the success call carries the caller's responseTag
     * instead of an empty string.
     */
    public void sendWithListenerTag(String url, final String tag, boolean checkTag, final WeatherListener listener,
                                    final RequestType requestType, final String responseTag) {
        StringRequest strReq = new StringRequest(Request.Method.GET, serverUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // decodeResponse runs twice, once for the log and once for the listener;
                        // the raw body is never passed on.
                        DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));
                        if (listener != null) {
                            // responseTag is echoed back as the listener's tag, so the receiver
                            // can tell which of several requests of the same type answered.
                            listener.onSuccess(requestType, WeatherUtils.decodeResponse(response), responseTag);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (listener != null) {
                    if (error instanceof TimeoutError) {
                        listener.onError(requestType, 408,
                                "Network Error");
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        listener.onError(requestType, 201,
                                "Network Error");
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        listener.onError(requestType, 401,
                                "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onError(requestType, 100,
                                "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onError(requestType, 102,
                                "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onError(requestType, 103,
                                "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed = null;
                try {
                    parsed = Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return parsed;
            }
        };

        strReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0.0F));
        strReq.setShouldCache(false);
        try {
            if (checkTag) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, tag);
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the other senders, this one hands the body to the callback undecoded, and failures
     * arrive as String.valueOf(error) text instead of the error object.
     */
    public void sendWithContext(Context context, String url, final String tag, boolean checkTag, final ResultCallback callback) {
        StringRequest strReq = new StringRequest(Request.Method.GET, serverUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            callback.onResult(true, response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(false, String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed = null;
                try {
                    parsed = Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return parsed;
            }
        };
        // No retry policy is set here, so Volley's default timeout and retry count apply instead
        // of the single five-second attempt used elsewhere.
        strReq.setShouldCache(false);
        try {
            if (checkTag) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, tag);
        } catch (Exception ex) {
        }
    }
}
