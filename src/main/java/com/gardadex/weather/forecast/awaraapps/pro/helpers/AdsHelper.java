/*
 * Builds AdMob banner and interstitial ads and attaches banners to layout containers, picking real
 * or test ad unit IDs from string resources according to FeatureFlags.USE_TEST_ADS. Every factory
 * creates the ad, applies a size and unit ID, and starts loading straight away with a request from
 * buildAdRequest, so the returned ad is already fetching. Banners come back hidden (GONE).
 * showAdView places a banner into a container, or hides the container when ads are disabled.
 * getHashedAndroidId supplies the device ID that test mode registers as a test device.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.gardadex.weather.forecast.awaraapps.pro.FeatureFlags;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdsHelper {

    /**
     * In test mode the uppercase MD5 hash of this device's Android ID is added as a test device,
     * so requests from this device receive test ads.
     */
    public static AdRequest buildAdRequest(Context mContext) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (FeatureFlags.USE_TEST_ADS)
            adRequestBuilder.addTestDevice(getHashedAndroidId(mContext));
        return adRequestBuilder.build();
    }

    public static void showAdView(ViewGroup rootView, AdView adView) {
        try {
            if (FeatureFlags.IS_ADS_ENABLED && adView != null) {
                // An ad view can have only one parent. If it already sits in rootView nothing
                // changes; otherwise every child of its current parent is removed so the view can
                // be added here.
                if (adView.getParent() != null) {
                    if (adView.getParent() == rootView) {
                        return;
                    }
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                rootView.setVisibility(View.VISIBLE);
                // rootView is emptied first so that it holds only this ad view.
                rootView.removeAllViews();
                rootView.addView(adView);
            } else {
                // With ads disabled or no ad view the container is hidden; any exception in this
                // method is swallowed.
                rootView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }



    // get exit screen ads view
    public static AdView createExitDialogBanner(Context context, AdListener listener) {
        String unitId = context.getString(R.string.banner_medium_exit_dialog);
        if (FeatureFlags.USE_TEST_ADS) {
            unitId = context.getString(R.string.banner_test_id);
        }
        // The banner is built on the application context, not on the calling context.
        return createOptionalListenerBannerAd(context.getApplicationContext(), unitId, listener);
    }

    public static AdView createAdsPageBanner(Context context, AdListener listener) {
        String unitId = context.getString(R.string.banner_medium_ads_page);
        if (FeatureFlags.USE_TEST_ADS) {
            unitId = context.getString(R.string.banner_test_id);
        }
        return createOptionalListenerBannerAd(context.getApplicationContext(), unitId, listener);
    }

    // get Weather News ads view
    public static AdView createWeatherNewsBanner(Context context, AdListener listener) {

        String unitId = context.getString(R.string.banner_medium_ad_weather_news);
        if (FeatureFlags.USE_TEST_ADS) {
            unitId = context.getString(R.string.banner_test_id);
        }
        // Unlike the exit-dialog and ads-page banners, this uses the caller's context and the
        // LARGE_BANNER size.
        return createCompactBannerAd(context, unitId, listener);
    }



    public static AdView createBannerAd(Context mContext, String unitBannerId, AdListener adListener) {

        final AdView adView = new AdView(mContext);
        // Standard banner size; the listener is set even when it is null.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitBannerId);
        adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(mContext));
        return adView;

    }

    public static AdView createHomeBannerAd(Context mContext, AdListener adListener) {
        // Built on the application context, with either the test unit ID or the home banner unit
        // ID.
        final AdView adView = new AdView(mContext.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        if (FeatureFlags.USE_TEST_ADS)
            adView.setAdUnitId(mContext.getResources().getString(R.string.banner_test_id));
        else
            adView.setAdUnitId(mContext.getResources().getString(R.string.banner_ads));
        adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(mContext));
        return adView;
    }

    public static AdView createOptionalListenerBannerAd(Context mContext, String unitBannerId, AdListener adListener) {
        final AdView adView = new AdView(mContext);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(unitBannerId);
        // A null listener leaves the view's default listener in place.
        if (adListener != null)
            adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(mContext));
        return adView;
    }

    public static AdView createCompactBannerAd(Context mContext, String unitBannerId, AdListener adListener) {
        final AdView adView = new AdView(mContext);
        // Same as createOptionalListenerBannerAd except for the LARGE_BANNER size.
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(unitBannerId);
        if (adListener != null)
            adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(mContext));
        return adView;
    }



    // interstitial
    public static InterstitialAd createOpenAppInterstitial(Context mContext, AdListener listener) {
        String unitId = mContext.getString(R.string.interstitial_open_app);
        if (FeatureFlags.USE_TEST_ADS)
            unitId = mContext.getString(R.string.interstitial_test_id);
        return createInterstitialAd(mContext, unitId, listener);
    }




    public static InterstitialAd createGiftInterstitial(Context mContext) {
        String unitId = mContext.getString(R.string.interstitial_gift);
        if (FeatureFlags.USE_TEST_ADS)
            unitId = mContext.getString(R.string.interstitial_test_id);
        // No listener is attached to this interstitial.
        final InterstitialAd interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.loadAd(buildAdRequest(mContext));
        return interstitialAd;
    }

    public static InterstitialAd createInterstitialAd(Context mContext, String unitId, AdListener listener) {
        final InterstitialAd interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(unitId);
        if (listener != null)
            interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(buildAdRequest(mContext));
        return interstitialAd;
    }

    public static String getHashedAndroidId(Context context) {
        String hashedAndroidId = "";
        try {
            final String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Takes the MD5 of the Android ID, hex-encodes it at two characters per byte and
            // uppercases it; if the algorithm is unavailable the result stays the empty string.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(androidId.getBytes());
            byte[] byteData = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff turns a negative byte into 0..255, and toHexString drops
                // leading zeros, so the loop pads. For example, byte 0x0A gives "a", is padded to
                // "0a" and later becomes "0A"; byte -1 gives "ff".
                String hex = Integer.toHexString(0xff & byteData[i]);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            hashedAndroidId = sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }

        return hashedAndroidId;
    }
}
