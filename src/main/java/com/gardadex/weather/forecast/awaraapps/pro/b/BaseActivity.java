/*
 * Base activity that hides the soft keyboard when a tap ends outside a focused EditText and passes
 * activity results to each attached fragment. It also receives temperature and wind speed unit
 * change notices, network results and Volley errors through empty hooks that a subclass can
 * override. onCreate builds the loading dialog and registers with both unit notifiers. onDestroy
 * dismisses and drops the dialogs and unregisters before calling super, so registration lasts
 * exactly from create to destroy.
 */
package com.gardadex.weather.forecast.awaraapps.pro.b;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.network.RequestType;
import com.gardadex.weather.forecast.awaraapps.pro.network.WeatherListener;
import com.gardadex.weather.forecast.awaraapps.pro.weather.notifier.TemperatureUnitNotifier;
import com.gardadex.weather.forecast.awaraapps.pro.weather.notifier.WindSpeedUnitNotifier;
import com.gardadex.weather.forecast.awaraapps.pro.weather.observer.temperature.TemperatureUnitObserver;
import com.gardadex.weather.forecast.awaraapps.pro.weather.observer.windspeed.WindSpeedUnitObserver;

public abstract class BaseActivity extends AppCompatActivity implements ActivityView, TemperatureUnitObserver, WindSpeedUnitObserver, WeatherListener, Response.ErrorListener {

    private ProgressDialog progressDialog;
    private MaterialDialog materialDialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before super dispatches the event, so the check below runs only when an
        // EditText already had focus as the touch arrived.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the same coordinates as getLeft/getRight. Example: a
            // view with left 20 sits at screen x 100; a touch at raw x 50 gives 50 + 20 - 100 =
            // -30, which is below 20, so the touch is outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when a touch ends outside the focused text field
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                // Any failure while hiding the keyboard is swallowed, so the method still returns
                // the superclass result.
                try {
                    InputMethodManager keyBoard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    keyBoard.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(),
                            0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMaterialDialog();
        TemperatureUnitNotifier.register(this);
        WindSpeedUnitNotifier.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each non-null fragment gets the result before the activity's own handling; null entries
        // are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty hook; BaseView calls it when it is constructed with this activity as its context.
     */
    public void onBaseInit() {
    }

    private void initMaterialDialog() {
        materialDialog = WeatherUtils.createLoadingDialog(this);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses only a showing dialog, and ignores an exception from dismiss so that onDestroy
     * carries on.
     */
    public void dismissMaterialDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            try {
                materialDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public Context getContext() {
        return this;
    }

    /**
     * Empty unit observer callbacks; this activity is registered for them between onCreate and
     * onDestroy.
     */
    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    /**
     * Empty WeatherListener and Volley error callbacks; a subclass overrides the ones it uses.
     */
    @Override
    public void onSuccess(RequestType requestType, String result, String tag) {

    }

    @Override
    public void onError(RequestType requestType, int status, String errorMessage) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their references are cleared, and both notifiers are
        // released before super.onDestroy, which undoes the registration made in onCreate.
        dismissProgressDialog();
        dismissMaterialDialog();
        materialDialog = null;
        progressDialog = null;
        TemperatureUnitNotifier.unregister(this);
        WindSpeedUnitNotifier.unregister(this);
        super.onDestroy();
    }
}
