package com.gardadex.weather.forecast.awaraapps.pro.network;

import android.content.Context;
import android.util.Log;

import com.a.a.a.l;
import com.a.a.j;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.gardadex.weather.forecast.awaraapps.pro.BaseApplication;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.utility.DebugLog;

public class ApiRequest {
    public void send(String url, final String tag, boolean checkTag, final ResultCallback callback) {
        l strReq = new l(0, url,
                new p.b<String>() {
                    @Override
                    public void a(String response) {
                        String rs = WeatherUtils.decodeResponse(response);
                        DebugLog.logd("response: " + rs);
                        if (callback != null) {
                            callback.onResult(true, rs == null ? "" : rs);
                        }
                    }
                }, new p.a_2() {
            @Override
            public void a(u error) {
                // Errors are passed on as results too; callers check the payload.
                if (callback != null) {
                    callback.onResult(true, error);
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                p<String> parsed = null;
                try {
                    parsed = p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e2) {
                }
                return parsed;
            }
        };
        strReq.a(new com.a.a.e(5000, 0, 0.0F));
        strReq.a(false);
        try {
            if (checkTag) {
                BaseApplication.getInstance().getRequestQueue().a(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, tag);
        } catch (Exception ex) {
        }
    }

    public void sendWithListener(String url, final String tag, boolean checkTag, final WeatherListener listener,
                                 final RequestType requestType) {
        l strReq = new l(0, url,
                new p.b<String>() {
                    @Override
                    public void a(String response) {
                        String rs = WeatherUtils.decodeResponse(response);
                        DebugLog.logd("response: " + rs);
                        if (listener != null) {
                            listener.onSuccess(requestType, rs, "");
                        }
                    }
                }, new p.a_2() {
            @Override
            public void a(u error) {
                Log.e("VolleyError", error.toString());
                if (listener != null) {
                    if (error instanceof t) {
                        listener.onError(requestType, 408,
                                "Network Error");
                    } else if (error instanceof com.a.a.l) {
                        listener.onError(requestType, 201,
                                "Network Error");
                    } else if (error instanceof com.a.a.a_2) {
                        listener.onError(requestType, 401,
                                "Network Error");
                    } else if (error instanceof s) {
                        listener.onError(requestType, 100,
                                "Network Error");
                    } else if (error instanceof j) {
                        listener.onError(requestType, 102,
                                "Network Error");
                    } else if (error instanceof m) {
                        listener.onError(requestType, 103,
                                "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                p<String> parsed = null;
                try {
                    parsed = p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e2) {
                }
                return parsed;
            }
        };

        strReq.a(new com.a.a.e(5000, 0, 0.0F));
        strReq.a(false);
        try {
            if (checkTag) {
                BaseApplication.getInstance().getRequestQueue().a(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, tag);
        } catch (Exception ex) {
        }
    }

    public void sendWithListenerTag(String url, final String tag, boolean checkTag, final WeatherListener listener,
                                    final RequestType requestType, final String responseTag) {
        l strReq = new l(0, url,
                new p.b<String>() {
                    @Override
                    public void a(String response) {
                        DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));
                        if (listener != null) {
                            listener.onSuccess(requestType, WeatherUtils.decodeResponse(response), responseTag);
                        }
                    }
                }, new p.a_2() {
            @Override
            public void a(u error) {
                Log.e("VolleyError", error.toString());
                if (listener != null) {
                    if (error instanceof t) {
                        listener.onError(requestType, 408,
                                "Network Error");
                    } else if (error instanceof com.a.a.l) {
                        listener.onError(requestType, 201,
                                "Network Error");
                    } else if (error instanceof com.a.a.a_2) {
                        listener.onError(requestType, 401,
                                "Network Error");
                    } else if (error instanceof s) {
                        listener.onError(requestType, 100,
                                "Network Error");
                    } else if (error instanceof j) {
                        listener.onError(requestType, 102,
                                "Network Error");
                    } else if (error instanceof m) {
                        listener.onError(requestType, 103,
                                "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                p<String> parsed = null;
                try {
                    parsed = p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e2) {
                }
                return parsed;
            }
        };

        strReq.a(new com.a.a.e(5000, 0, 0.0F));
        strReq.a(false);
        try {
            if (checkTag) {
                BaseApplication.getInstance().getRequestQueue().a(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, tag);
        } catch (Exception ex) {
        }
    }

    public void sendWithContext(Context context, String url, final String tag, boolean checkTag, final ResultCallback callback) {
        l strReq = new l(0, url,
                new p.b<String>() {
                    @Override
                    public void a(String response) {
                        if (callback != null) {
                            callback.onResult(true, response);
                        }
                    }
                }, new p.a_2() {
            @Override
            public void a(u error) {
                if (callback != null) {
                    callback.onResult(false, String.valueOf(error));
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                p<String> parsed = null;
                try {
                    parsed = p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e2) {
                }
                return parsed;
            }
        };
        strReq.a(false);
        try {
            if (checkTag) {
                BaseApplication.getInstance().getRequestQueue().a(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, tag);
        } catch (Exception ex) {
        }
    }
}
