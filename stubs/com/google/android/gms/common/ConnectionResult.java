// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base). The
// device service is not used here (see GoogleApiClient), so only the SUCCESS status is reported.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
