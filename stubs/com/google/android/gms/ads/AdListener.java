// Stand-in for com.google.android.gms.ads.AdListener (Google Play services ads, play-services-ads 17.x).
// The real SDK cannot be had here; this plain stand-in serves no ad. Each callback does nothing
// until a caller overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
