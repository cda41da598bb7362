// Stand-in for RuntimePermissions from the app maker's in-house utility library (com.utility),
// which is not served anywhere. Written from the calls in this app: the overlay permission (request
// code 1102, handled in MainActivity and NavigationDrawerFragment2.onActivityResult) and the
// location permissions (request code 1004, handled in MainActivity.onRequestPermissionsResult).
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RuntimePermissions {
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 1102;
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1004;

    private RuntimePermissions() {
    }

    /**
     * Below Android 6.0 overlays need no runtime grant, so this is true there.
     */
    public static boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system page that lets the user allow this app to draw over other apps. The result
     * comes back to the activity as request code 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
        }
    }

    /**
     * True when both fine and coarse location are granted.
     */
    public static boolean checkAccessLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for fine and coarse location. The context must be an Activity; the answer comes back
     * to its onRequestPermissionsResult as request code 1004.
     */
    public static void requestLocationPermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_CODE_LOCATION_PERMISSION);
    }
}
