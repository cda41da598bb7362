/*
 * Runs on every launch as a pass-through: the first-run preferences are written only while the
 * KEY_REMEMBER marker is unset, then MainActivity always starts. Because the writes happen before
 * that start, MainActivity finds KEY_SETTINGS and KEY_CURRENT_LOCATION already stored.
 */
package com.gardadex.weather.forecast.awaraapps.pro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gardadex.weather.forecast.awaraapps.pro.MainActivity;
import com.gardadex.weather.forecast.awaraapps.pro.database.PreferenceHelper;
import com.gardadex.weather.forecast.awaraapps.pro.models.Settings;

/**
 * The app's entry and the target of every widget tap. It has no screen: on the first start it
 * saves the first-run values, then opens MainActivity (on the widget's place, when a widget sent
 * one) and finishes.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KEY_REMEMBER is unset ("fail") only until the first start has saved it.
        if ("fail".equals(PreferenceHelper.getStringKey("KEY_REMEMBER", this))) {
            // Reached only while the marker still reads "fail"; equals is called on the literal,
            // so a null value skips this branch instead of throwing.
            saveFirstSettings();
        }
        openMainActivity();
    }

    /**
     * First run: MainActivity shows its GPS prompt once, the current location is used, the
     * drawer's toggles keep their own keys, and the stored Settings hold the defaults.
     */
    private void saveFirstSettings() {
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
        // Once this is stored, later starts skip saveFirstSettings.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", this);
        // A new Settings object stores whatever its constructor sets as the defaults.
        PreferenceHelper.saveObjectSPR(new Settings(), "KEY_SETTINGS", this);
    }

    private void openMainActivity() {
        // A widget whose place was found sends its formatted address; the "location not found"
        // tap sends only the widget id, which MainActivity does not need.
        String widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        // A new Intent is built rather than forwarding this one, so only the two widget extras
        // reach MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        if (widgetLocation != null) {
            intent.putExtra("KEY_LOCATION_WIDGET", widgetLocation);
            // KEY_HAS_WIDGET is set only together with a place name.
            intent.putExtra("KEY_HAS_WIDGET", true);
        }
        startActivity(intent);
        // Finishing removes this activity, which has no screen, so back from MainActivity doesn't
        // return here.
        finish();
    }
}
