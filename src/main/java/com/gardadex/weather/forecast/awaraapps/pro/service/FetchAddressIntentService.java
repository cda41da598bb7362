/*
 * Turns a Location passed in the intent into address text and reports it to a ResultReceiver
 * passed in the same intent. Result code 0 carries the short or full address, chosen by
 * WeatherUtils.isFullAddressEnabled; code 1 carries "No address found". When the geocoder returns
 * nothing or processing throws, it falls back to a place CountryTracker stored earlier under the
 * coordinates rounded to four decimals. After a successful lookup it stores the new place under
 * those keys for later fallbacks.
 */
package com.gardadex.weather.forecast.awaraapps.pro.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.CountryTracker;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    /**
     * Set from each intent before any result is sent; sendResult depends on it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Location location;
            try {
                location = intent.getParcelableExtra("com.gardadex.weather.forecast.awaraapps.pro.live.pro.LOCATION_DATA_EXTRA");
            } catch (Exception e) {
                // If the location extra cannot be read, handling ends without any result.
                return;
            }
            try {
                Geocoder mGeocoder = new Geocoder(this, Locale.getDefault());
                resultReceiver = intent.getParcelableExtra("com.gardadex.weather.forecast.awaraapps.pro.live.pro.RECEIVER");
                List<Address> addresses = null;

                try {
                    // Asks for at most one match. I/O or bad-argument failures leave addresses
                    // null, which leads to the stored-place fallback.
                    addresses = mGeocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                } catch (IOException ioException) {

                } catch (IllegalArgumentException illegalArgumentException) {
                }
                // "#.####" keeps up to four decimals and drops trailing zeros. For example,
                // 21.028511 becomes "21.0285" and 10.5 stays "10.5". sendAddressResult uses the
                // same pattern, so lookup keys match stored ones.
                DecimalFormat format = new DecimalFormat("#.####");
                if (addresses == null || addresses.size() == 0) {
                    sendAddressResult(location);
                } else {
                    Address address = addresses.get(0);

                    ArrayList<String> addressFragments = new ArrayList<String>();
                    ArrayList<String> addressFragmentsShort = new ArrayList<String>();
                    try {
                        // getMaxAddressLineIndex is -1 when there are no lines, so the loop is
                        // skipped. An exception mid-loop keeps the lines gathered so far.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception e) {
                    }
                    String fullAddress;
                    String addressName;
                    // Example: lines [street, district, city, country] give the short name "city,
                    // country" and the full name with all four. With one or two lines the short
                    // list stays empty, so addressName is "".
                    if (addressFragments.size() > 2) {
                        addressFragmentsShort.add(addressFragments.get(addressFragments.size() - 2));
                        addressFragmentsShort.add(addressFragments.get(addressFragments.size() - 1));
                    }
                    fullAddress = TextUtils.join(", ", addressFragments);
                    addressName = TextUtils.join(", ", addressFragmentsShort);


                    if (!WeatherUtils.isFullAddressEnabled(this)) {
                        sendResult(0, addressName);
                    } else {
                        sendResult(0, fullAddress);
                    }
                    // The place is recorded after the result is sent, keyed by the same
                    // four-decimal strings.
                    GeoPlace place = new GeoPlace();
                    place.latitude = format.format(location.getLatitude());
                    place.longitude = format.format(location.getLongitude());
                    place.full_address_name = fullAddress;
                    place.short_address_name = addressName;
                    CountryTracker.trackPlace(this, place);
                }
            } catch (Exception e) {
                // Fall back to the stored place; a failure here is ignored
                try {
                    sendAddressResult(location);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void sendAddressResult(Location location) {
        DecimalFormat format = new DecimalFormat("#.####");
        // A place is found only if an earlier successful lookup stored these exact rounded
        // coordinates.
        GeoPlace place = CountryTracker.findPlace(this, format.format(location.getLatitude()), format.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isFullAddressEnabled(this)) {
                sendResult(0, place.short_address_name);
            } else {
                sendResult(0, place.full_address_name);
            }
        } else {
            sendResult(1, "No address found");
        }
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        // The receiver reads the text under this key, with the code telling success (0) from no
        // address (1).
        bundle.putString("com.gardadex.weather.forecast.awaraapps.pro.live.pro.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);

    }
}
