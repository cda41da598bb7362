// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services base). The
// stand-in location API hands on to Android's LocationManager and needs no Google Play services
// app, so it is always available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // The library instead reports a missing or outdated Play services app.
        return ConnectionResult.SUCCESS;
    }
}
