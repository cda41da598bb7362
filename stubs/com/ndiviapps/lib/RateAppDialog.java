// Stand-in for RateAppDialog from the app maker's in-house library (com.ndiviapps.lib), which is
// not served anywhere. Written from its caller, MainActivity.handleBack: on exit, showIfNeeded
// either shows the rate dialog and returns true (MainActivity then polls isDismissed every 100 ms
// and finishes once it is true, resetting it with setDismissed(false)) or returns false (MainActivity
// goes on to its own exit dialog).
package com.ndiviapps.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateAppDialog {
    private static final String PREFS_NAME = "rate_app_dialog";
    private static final String KEY_EXIT_COUNT = "exit_count";
    private static final String KEY_NEVER_SHOW = "never_show";

    /**
     * Set when the shown dialog goes away, whichever way. Only in memory: it concerns the one
     * dialog on screen.
     */
    private static boolean dismissed = false;

    private RateAppDialog() {
    }

    public static boolean isDismissed() {
        return dismissed;
    }

    public static void setDismissed(boolean value) {
        dismissed = value;
    }

    /**
     * Counts this exit and shows the dialog once minExits exits were counted, unless the user
     * already chose to rate or never to be asked. Rate and Never are remembered in this class's
     * preference file; Later starts the count again. Returns true when the dialog was shown.
     */
    public static boolean showIfNeeded(Activity activity, int minExits, String supportEmail, String appName) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_NEVER_SHOW, false)) {
            return false;
        }
        int exitCount = preferences.getInt(KEY_EXIT_COUNT, 0) + 1;
        preferences.edit().putInt(KEY_EXIT_COUNT, exitCount).apply();
        if (exitCount < minExits) {
            return false;
        }

        final Context context = activity.getApplicationContext();
        dismissed = false;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it in the store."
                        + " Questions or problems: " + supportEmail)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        preferences.edit().putBoolean(KEY_NEVER_SHOW, true).apply();
                        openStorePage(context);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        preferences.edit().putInt(KEY_EXIT_COUNT, 0).apply();
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        preferences.edit().putBoolean(KEY_NEVER_SHOW, true).apply();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismissed = true;
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    private static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
    }
}
