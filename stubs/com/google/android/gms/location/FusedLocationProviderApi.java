// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
// location), reached as LocationServices.FusedLocationApi. There is no fused provider without the
// Google Play services app: a request registers with Android's LocationManager on the GPS (high
// accuracy only) and network providers that exist, and forwards each fix to the LocationListener,
// honouring the request's interval, fastest interval and number of updates. Disconnecting the client
// removes the registration, as with the real client.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * In Play services this is an interface whose requestLocationUpdates returns a
 * PendingResult<Status>; here it is a class and the method returns nothing.
 */
public class FusedLocationProviderApi {

    private final List<Registration> registrations = new ArrayList<>();

    FusedLocationProviderApi() {
    }

    /**
     * Replaces an earlier request of the same listener on the same client. Fixes arrive on the
     * calling thread's looper, or the main looper when the thread has none. A missing location
     * permission throws SecurityException, as LocationManager does.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with LocationServices.API");
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.client == client && registration.listener == listener) {
                registration.remove();
            }
        }
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        List<String> available = locationManager.getAllProviders();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                && available.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        // Any priority but high accuracy, even Play services' no-power one, gets the network
        // provider here.
        if (available.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Registration registration = new Registration(client, request, listener, locationManager);
        registrations.add(registration);
        client.addDisconnectAction(registration);
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, registration, looper);
        }
    }

    /** One request: the LocationManager listener that forwards fixes to the app's listener. */
    private final class Registration implements android.location.LocationListener, Runnable {

        final GoogleApiClient client;
        final LocationRequest request;
        final LocationListener listener;
        final LocationManager locationManager;
        int delivered;
        long lastDeliveryMillis;

        Registration(GoogleApiClient client, LocationRequest request, LocationListener listener,
                     LocationManager locationManager) {
            this.client = client;
            this.request = request;
            this.listener = listener;
            this.locationManager = locationManager;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!registrations.contains(this)) {
                return;
            }
            long now = android.os.SystemClock.elapsedRealtime();
            // Fixes closer together than the fastest interval are dropped, such as a network fix
            // right after a GPS fix.
            if (delivered > 0 && now - lastDeliveryMillis < request.getFastestInterval()) {
                return;
            }
            delivered++;
            lastDeliveryMillis = now;
            if (delivered >= request.getNumUpdates()) {
                remove();
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        /** Called by GoogleApiClient.disconnect(). */
        @Override
        public void run() {
            remove();
        }

        /**
         * Play services also stops a request with removeLocationUpdates, which this stub lacks;
         * here a request ends only on reaching numUpdates, on being replaced or on disconnect.
         */
        void remove() {
            registrations.remove(this);
            client.removeDisconnectAction(this);
            locationManager.removeUpdates(this);
        }
    }
}
