/*
 * Base fragment that connects a screen to the app's weather events. onCreate caches the host
 * activity as the context, builds a WeatherFetcher with this fragment as its listener, and
 * registers the fragment with five AppConstants updaters; onDestroy removes it from all five
 * before the superclass teardown. Every network, unit, format and refresh callback is empty here,
 * so subclasses override only the ones they react to. Two helpers read the stored time-format and
 * temperature-unit flags, and a third shows a long toast.
 */
package com.gardadex.weather.forecast.awaraapps.pro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherListener;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.weather.AppConstants;
import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.data.DataCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.location.LocationCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.preferences.PreferencesCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.settings.SettingsCallback;
import com.gardadex.weather.forecast.awaraapps.pro.weather.callbacks.units.UnitsCallback;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherFetcher;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, WeatherListener, LocationCallback,
        DataCallback,
        SettingsCallback,
        PreferencesCallback,
        UnitsCallback {
    /**
     * Taken from the MainActivity singleton when the fragment object is constructed, before it is
     * attached to any activity.
     */
    public MainActivity mainActivity;

    private WeatherFetcher weatherManager;

    public BaseWeatherFragment() {
        mainActivity = MainActivity.getInstance();
    }

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() below returns this field, so it is null until onCreate has run and then
        // stays the activity captured here.
        context = getActivity();
        weatherManager = new WeatherFetcher( this);
        // Each registration here has a matching unregister in onDestroy(); add or remove both together.
        AppConstants.TemperatureUpdater.register(this);
        AppConstants.LocationUpdater.register(this);
        AppConstants.TimeFormatUpdater.register(this);
        AppConstants.DataUpdater.register(this);
        AppConstants.SettingsUpdater.register(this);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy(), so the fragment leaves every updater while its own fields
        // are still set.
        AppConstants.TemperatureUpdater.unregister(this);
        AppConstants.LocationUpdater.unregister(this);
        AppConstants.TimeFormatUpdater.unregister(this);
        AppConstants.DataUpdater.unregister(this);
        AppConstants.SettingsUpdater.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType type, String data, String tag) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType type, int errorCode, String error) {

    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    public void onDateFormatChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onPressureUnitChanged() {

    }

    public boolean is12HourFormat(){
       // Boolean.parseBoolean is true only for the text "true" in any letter case; a null or any
       // other stored value gives false, which means 24-hour format.
       return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit(){
        // Same parsing as above: any stored value other than "true" means Celsius.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of failing. The
        // toast uses the singleton activity, not this fragment's cached context.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }
}
