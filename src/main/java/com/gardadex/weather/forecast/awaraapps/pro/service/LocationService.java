/*
 * Finds the device's current position and turns it into a saved address. onCreate builds a Play
 * services client, and the client is reconnected on each start and whenever the GPS provider is
 * switched on; once connected it asks the fused provider for a single high-accuracy fix. Each fix
 * goes first to FetchAddressIntentService, whose reply arrives in LocationResultReceiver; if that
 * gives no usable text, lookupAddress calls the geocode web endpoint and onSuccess parses the
 * reply. Either path stores the address under KEY_OBJECT_ADDRESS, refreshes widgets and
 * notification scheduling, and sends the location service broadcast. Failures send the same action
 * with DETECT_LOCATION set to false.
 */
package com.gardadex.weather.forecast.awaraapps.pro.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.ApiRequest;
import com.gardadex.weather.forecast.awaraapps.pro.network.UrlBuilder;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherListener;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.CountryTracker;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.GeoPlace;
import com.gardadex.weather.forecast.awaraapps.pro.models.address.AddressLocation;
import com.gardadex.weather.forecast.awaraapps.pro.models.address.Components;
import com.gardadex.weather.forecast.awaraapps.pro.models.address.CurrentLocation;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Geometry;
import com.google.gson.JsonObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The same instance receives fused location fixes, client connection callbacks and geocode
 * replies, so every result path runs on this object and shares its fields.
 */
public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, WeatherListener {

    /**
     * Set to this in onCreate; every method that uses it assumes onCreate has already run.
     */
    private Context context;
    /**
     * Created with a Handler on the thread that runs onCreate, so onReceiveResult is delivered on
     * that thread.
     */
    private LocationResultReceiver resultReceiver;
    /**
     * Set by requestAddressLookup and cleared only in onReceiveResult. While it stays true, each
     * onConnected starts the lookup again, so a reply that never arrives is retried on the next
     * connection.
     */
    protected boolean pendingAddressRequest = false;
    /**
     * Latest fix; null until the first onLocationChanged. retryAddressRequest and the result
     * receiver do nothing while it is null.
     */
    protected Location location;
    /**
     * Stays null when Play services is unavailable; connectClient and disconnectClient check for
     * that.
     */
    private GoogleApiClient apiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
        context = this;
        resultReceiver = new LocationResultReceiver(new Handler());
        buildGoogleApiClient();
        // Fires on any provider change; onDestroy unregisters it.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    protected synchronized void buildGoogleApiClient() {
        try {
            // Only a status of SUCCESS builds a client. Any other value leaves apiClient null, and
            // connectClient tries to build it again on the next start.
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (status == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build();
            }
        } catch (Exception e) {
            // Sent with no extras.
            sendBroadcast(new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.proBROADCAST_LOCATION_SERVICE_ACTION"));
        }
    }

    private void connectClient() {
        DebugLog.loge("");
        // Disconnecting first means a client that is already connected goes through connect again,
        // so onConnected runs and a fresh fix is requested.
        disconnectClient();
        if (apiClient == null) {
            buildGoogleApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                connectClient();
            } else {
                // With GPS off, no new fix is requested, but the last known fix, if any, is looked
                // up again.
                retryAddressRequest();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start reconnects, so each start command ends in a new one-shot location request.
        connectClient();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        // Unregisters the receiver first so a provider change cannot reconnect the client after it
        // is disconnected.
        unregisterReceiver(providerReceiver);
        disconnectClient();
        super.onDestroy();
    }

    /**
     *  Google API Client Callbacks
     **/
    @Override
    public void onConnected(Bundle bundle) {
        // Connection callback. When permission is held, it registers this service with a
        // LocationRequest through FusedLocationApi. It then resumes any lookup left pending. Exceptions are
        // swallowed, so a failure here sends no broadcast.
        DebugLog.loge("");
        if (context != null) {
            try {
                if (checkLocationPermission(context)) {
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // 180000 ms is 3 minutes between fixes, and the fastest accepted rate is 30000
                    // ms, 30 seconds.
                    locationRequest.setInterval(180000L);
                    locationRequest.setFastestInterval(30000L);
                    // A single update ends the request after one fix, so each connection yields at
                    // most one onLocationChanged.
                    locationRequest.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                } else {
                    DebugLog.loge("Location permission not granted");
                }
                // Runs even when permission is missing, so a lookup left pending can still finish
                // for the stored location.
                if (pendingAddressRequest) {
                    requestAddressLookup();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Both fine and coarse permissions must be granted; holding only one of them returns false.
     */
    @TargetApi(23)
    public boolean checkLocationPermission(Context context) {
        int permissionStatusFine = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionStatusCoarse = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionStatusFine == PackageManager.PERMISSION_GRANTED && permissionStatusCoarse == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        DebugLog.loge("");
        // Reconnects at once, with no delay or retry limit.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        DebugLog.loge("");
        // The failure broadcast carries no extras.
        disconnectClient();
        sendBroadcast(new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.proBROADCAST_LOCATION_SERVICE_ACTION"));
    }

    /**
     *  Location listener
     **/
    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are dropped; a real fix replaces the stored one and starts a lookup.
        if (location != null) {
            this.location = location;
            DebugLog.loge("\nLocation Changed:\nLatitude: " + location.getLatitude() + "\nLongitude: " + location.getLongitude());
            requestAddressLookup();
        }
    }

    private void retryAddressRequest() {
        if (location != null) {
            requestAddressLookup();
        }
    }

    /**
     * Returns false when the GPS provider is off and also when the LocationManager call throws.
     */
    public boolean isGpsEnabled() {
        boolean isGPSEnabled = false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {

        }
        return isGPSEnabled;
    }

    //------------------ Post A Request Lookup API ------------------//
    private void lookupAddress(double lat, double lng) {
        // With no network, this returns without any request and without a broadcast. Only an
        // exception sends the failure broadcast.
        try {
            if (WeatherUtils.isNetworkAvailable(this)) {
                DebugLog.loge("");
                // The ADDRESS_DETAILS type is what onSuccess and onError match on to pick out this
                // reply.
                new ApiRequest().sendWithListener(UrlBuilder.buildGeocodeUrl(lat, lng),
                        "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
            sendLocationFailure();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        sendLocationFailure();
    }

    @Override
    public void onSuccess(RequestType type, String response, String tag) {
        if (type == RequestType.ADDRESS_DETAILS) {
            // An empty or null body returns without any broadcast.
            if (response != null && !response.isEmpty()) {
                CurrentLocation currentLocation = parseCurrentLocation(response);
                if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
                    try {
                        // Only the first result is used; the full name comes from
                        // formatted_address, and the short name is built from its components.
                        String fullAddressName = currentLocation.getResults().get(0).getFormatted_address();
                        String shortAddressName = formatAddress(currentLocation.getResults().get(0));
                        DebugLog.loge("formatted_address: " + fullAddressName);

                        // The full-address preference decides which name is saved; with it off,
                        // the saved and tracked full name are both the short one.
                        if (!WeatherUtils.isFullAddressEnabled(context)) {
                            fullAddressName = shortAddressName;
                        }

                        Address address = new Address();
                        // The coordinates come from the stored fix, not from the geocode result.
                        Geometry geometry = new Geometry(new com.gardadex.weather.forecast.awaraapps.pro.models.location.Location(location.getLatitude(), location.getLongitude()));
                        address.setFormatted_address(fullAddressName);
                        address.setGeometry(geometry);
                        address.isCurrentAddress = true;
                        // Saves first, then refreshes notifications and widgets, then broadcasts,
                        // so listeners that read KEY_OBJECT_ADDRESS see the new address.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        updateNotificationState();
                        WeatherUtils.updateAllWidgets(context);

                        sendBroadcast(new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.proBROADCAST_LOCATION_SERVICE_ACTION"));

                        // The pattern keeps at most four decimals and drops trailing zeros:
                        // 12.345678 becomes "12.3457", and 10.5 becomes "10.5". The separator
                        // follows the default locale.
                        DecimalFormat format = new DecimalFormat("#.####");
                        GeoPlace place = new GeoPlace();
                        place.latitude = format.format(location.getLatitude());
                        place.longitude = format.format(location.getLongitude());
                        place.full_address_name = fullAddressName;
                        place.short_address_name = shortAddressName;
                        CountryTracker.trackPlace(LocationService.this, place);
                    } catch (Exception e) {
                        // Any exception here sends the failure broadcast, even if the address was
                        // already saved.
                        sendLocationFailure();
                    }
                } else {
                    sendLocationFailure();
                }
            }
        }
    }

    /**
     * Joins the long names of the state-level and country components in list order with ", ". For
     * components locality, state "Bavaria" and country "Germany" the result is "Bavaria, Germany".
     * With neither type present the result is "", and a null argument also gives "". A component
     * carrying both types is appended twice.
     */
    private String formatAddress(AddressLocation data) {
        String shortAddress = "";
        if (data == null) {
            shortAddress = "";
        } else {
            try {
                String separator = ", ";
                StringBuilder addressDescription = new StringBuilder();
                ArrayList<Components> components = data.address_components;
                for (int i = 0; i < components.size(); i++) {
                    if (components.get(i).types.contains("administrative_area_level_1")) {
                        addressDescription.append(addressDescription.length() > 0 ? separator : "").append(components.get(i).long_name);
                    }
                    if (components.get(i).types.contains("country")) {
                        addressDescription.append(addressDescription.length() > 0 ? separator : "").append(components.get(i).long_name);
                    }
                }
                shortAddress = addressDescription.toString().trim();
            } catch (Exception ex) {
                DebugLog.loge(ex);
                // If the components cannot be read, for example a null list, the full formatted
                // address is used instead.
                shortAddress = data.getFormatted_address();
            }
        }
        return shortAddress;
    }

    @Override
    public void onError(RequestType type, int error, String errorMess) {
        DebugLog.loge("");
        // Errors for other request types are ignored.
        if (type == RequestType.ADDRESS_DETAILS) {
            sendLocationFailure();
        }
    }

    private void sendLocationFailure() {
        Intent intent = new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.proBROADCAST_LOCATION_SERVICE_ACTION");
        // DETECT_LOCATION false marks this broadcast as a failure.
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    /**
     * Parses to a JsonObject first, then maps it to CurrentLocation. Any parse error returns null,
     * and onSuccess treats null as a failure.
     */
    private CurrentLocation parseCurrentLocation(String response) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            return gson.fromJson(jsonObject, new com.google.gson.reflect.TypeToken<CurrentLocation>() {
            }.getType());
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Receives the reply of FetchAddressIntentService. A result code of 0 with non-empty text
     * counts as success; anything else falls back to the web geocoder.
     */
    class LocationResultReceiver extends ResultReceiver {

        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared before any other check, so the next onConnected does not repeat a lookup
            // that has already answered.
            pendingAddressRequest = false;
            String addressResult = resultData.getString("com.gardadex.weather.forecast.awaraapps.pro.live.pro.RESULT_DATA_KEY");
            // Without a fix nothing is saved and no fallback runs, because both need coordinates.
            if (location != null) {
                if (resultCode == 0) {
                    if (addressResult != null && !addressResult.isEmpty()) {
                        Address address = new Address();
                        address.setFormatted_address(addressResult);
                        address.isCurrentAddress = true;
                        address.setGeometry(new Geometry(new com.gardadex.weather.forecast.awaraapps.pro.models.location.Location(location.getLatitude(), location.getLongitude())));
                        // Unlike the web path, this path does not track the place and broadcasts
                        // before refreshing notifications.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        sendBroadcast(new Intent("com.gardadex.weather.forecast.awaraapps.pro.live.proBROADCAST_LOCATION_SERVICE_ACTION"));
                        updateNotificationState();
                    } else {
                        // Code 0 with empty text still tries the web geocoder.
                        lookupAddress(location.getLatitude(), location.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + addressResult);
                    lookupAddress(location.getLatitude(), location.getLongitude());
                }
            }
        }
    };

    /**
     * The flag is set before starting, so if the intent service never replies, the next
     * onConnected starts the lookup again.
     */
    public void requestAddressLookup() {
        pendingAddressRequest = true;
        startFetchAddressService();
    }

    protected void startFetchAddressService() {
        // Exceptions are swallowed and the pending flag stays set, so a failed start is retried
        // only on the next connection.
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.gardadex.weather.forecast.awaraapps.pro.live.pro.RECEIVER", resultReceiver);
            // Sends the current fix, which every caller has already checked or just set.
            intent.putExtra("com.gardadex.weather.forecast.awaraapps.pro.live.pro.LOCATION_DATA_EXTRA", location);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Widgets are refreshed on every call. The notification alarm is scheduled only when
     * KEY_NOTIFICATION_ONGOING is true.
     */
    public void updateNotificationState() {
        WeatherUtils.updateAllWidgets(context);
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotificationService();
        }
    }

    private void scheduleNotificationService() {
        Intent intent = new Intent(this, NotificationService.class);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent for
        // NotificationService, so repeated calls keep one alarm.
        PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // The first alarm is due now and then repeats every 1000 * 1800 ms, 30 minutes, waking the
        // device.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 1800, pending);
        // Also starts the service directly, so the notification updates without waiting for the
        // alarm.
        startService(new Intent(this, NotificationService.class));
    }

}
