/*
 * Refreshes the weather for a single saved address and redraws the home-screen widgets.
 * enqueueRefresh queues intents; onHandleWork looks up the address named by ADDRESS_ID and posts
 * refreshAddress to a handler. refreshAddress either just redraws, starts location detection for a
 * current-location address without coordinates, or fetches weather when the cache is 30 minutes
 * old or more. onSuccess saves the fetched data and redraws, or for an IP location answer builds
 * and saves a current address and refreshes it. onError marks addresses with no cached data as
 * failed before redrawing.
 */
package com.gardadex.weather.forecast.awaraapps.pro.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.database.ApplicationModules;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.PermissionHelper;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.LocationNetwork;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Geometry;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Location;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.gardadex.weather.forecast.awaraapps.pro.network.LocationFetcher;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherFetcher;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherListener;
import com.gardadex.weather.forecast.awaraapps.pro.widgets.WidgetHelper;
import com.google.gson.JsonObject;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements WeatherListener {

    private WeatherFetcher mWeatherFetcher;
    private LocationFetcher locationHelper;
    private Address address;
    private Context context;

    /**
     * Created during field initialisation on the thread that builds the service, which is the main
     * thread, so posted work runs there rather than on the job's worker thread.
     */
    private Handler handler = new Handler();

    public static void enqueueRefresh(Context context, Intent intent) {
        // JobIntentService needs one fixed job id per service class; every enqueue for this
        // service uses 1002.
        enqueueWork(context, WidgetService.class, 1002, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents without extras are ignored.
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle extras = intent.getExtras();
                // Only the key's presence matters; its value is never read.
                if (extras.containsKey("com.gardadex.weather.forecast.awaraapps.pro.live.proWIDGET_REFRESH")) {
                    String addressId = extras.getString("ADDRESS_ID");
                    if (addressId != null) {
                        // A local, so a later intent cannot replace it before the posted lambda
                        // runs.
                        Address address = ApplicationModules.getAddressByName(this, addressId);
                        // Work is handed to the main-thread handler, so the refresh and its
                        // callbacks run there after onHandleWork has returned.
                        handler.post(() -> {
                            refreshAddress(address);
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception drops this intent after logging; later intents are unaffected.
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        locationHelper = new LocationFetcher(this);
        // The first fetcher; refreshAddress replaces it for each fetch it starts.
        mWeatherFetcher = new WeatherFetcher(this);
    }


    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }

    private void refreshWidgets(Address address) {
        try {
            // Marks the address id as refreshed before every widget is redrawn; any exception is
            // printed and the redraw is skipped.
            WidgetHelper.markRefreshed(ApplicationModules.getAddressId(address));
            WeatherUtils.updateAllWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void refreshAddress(Address address) {
        // Kept for onError, whose callback names no address.
        this.address = address;
        // With no connection the widgets are just redrawn from stored data.
        if (UtilsLib.isNetworkConnect(context)) {
            if (address == null) {
                refreshWidgets(address);
            } else {
                DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                if (!WeatherUtils.isNetworkAvailable(context)) {
                    refreshWidgets(address);
                } else if (address.isCurrentAddress && address.getGeometry() == null) {
                    locationHelper.detectLocation(context);
                    if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                        // The location service is started only when location permission is already
                        // granted.
                        context.startService(new Intent(context, LocationService.class));
                    }
                } else {
                    double lat = address.getGeometry().getLocation().getLat();
                    double lon = address.getGeometry().getLocation().getLng();

                    WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
                    // A 0.0 latitude or longitude leads to no fetch and no redraw.
                    if (lat != 0.0 && lon != 0.0) {
                        // data younger than 30 minutes only triggers a widget redraw
                        if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 1800000) {
                            // The redraw runs 3000 ms later on the handler.
                            handler.postDelayed(() -> {
                                refreshWidgets(address);
                            }, 3000);
                        } else {
                            // A fetcher of its own, so its answer comes back with this address's id.
                            mWeatherFetcher = new WeatherFetcher(this);
                            mWeatherFetcher.setAddress(ApplicationModules.getAddressId(address));
                            mWeatherFetcher.getWeatherDataIfStale(lat, lon, 0L);
                        }
                    }
                }
            }
        } else
            refreshWidgets(address);
    }

    @Override
    public void onSuccess(RequestType type, String json, String addressId) {
        // A parse failure gives a null entity, in which case nothing is saved or redrawn.
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(json);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // Saved under the id the fetcher was given for this request.
                ApplicationModules.getInstance().saveWeatherData(context, addressId, weatherEntity);

                WidgetHelper.markRefreshed(addressId);

                // The redraw of every widget is delayed by 1000 ms after saving.
                handler.postDelayed(() -> {
                    WeatherUtils.updateAllWidgets(context);
                }, 1000);
                // A successful fetch removes the address from the failed set that onError fills.
                if (WidgetHelper.failedAddressIds.contains(addressId)) {
                    WidgetHelper.failedAddressIds.remove(addressId);
                }
            }
        } else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            // parseLocation returns null on bad JSON; the resulting exception on the next lines is
            // caught below.
            LocationNetwork locationNetwork = parseLocation(json);
            Address address = new Address();
            address.isCurrentAddress = true;
            try {
                address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // The address is saved only if city, country and coordinates were all read.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                // On any failure the address gets a placeholder label and may lack geometry, so
                // refreshAddress below starts location detection again.
                address.setFormatted_address(context.getString(R.string.txt_advertisement));
            }
            WeatherUtils.updateAllWidgets(context);
            refreshAddress(address);
        }
    }

    /**
     * Parses into a JsonObject first and then maps that onto LocationNetwork; any parse error is
     * printed and null is returned.
     */
    private LocationNetwork parseLocation(String json) {
        LocationNetwork myLocation = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
            myLocation = gson.fromJson(jsonObject, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myLocation;
    }

    @Override
    public void onError(RequestType type, int errorCode, String addressId) {
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, addressId);
            // Only addresses with nothing cached are marked failed; ones with stored data keep
            // showing it.
            if (weatherEntity == null) {
                WidgetHelper.failedAddressIds.add(addressId);
            }
            // Redraws using this.address, the last address passed to refreshAddress, which need
            // not be the one that failed.
            refreshWidgets(address);
        }
    }

}
