// Stand-in for DebugLog from the app maker's in-house utility library (com.utility), which is not
// served anywhere. Written from the calls in this app: logd/loge take any object (a message or a
// caught Throwable) and hand it to android.util.Log.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void logd(Object message) {
        if (message instanceof Throwable) {
            Log.d(TAG, String.valueOf(message), (Throwable) message);
        } else {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void loge(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, String.valueOf(message), (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
