/*
 * Opens store pages, a problem-report email and a share chooser through implicit intents. The
 * store openers try the market: scheme first and, when no app handles it, retry with the
 * equivalent web store address; any later failure is swallowed. shareApp asks
 * createTargetShareIntent for one send intent per known app name and combines those found into a
 * single chooser. saveMoreAppsInfo stores the path that openDeveloperPage later appends to either
 * scheme.
 */
package com.gardadex.weather.forecast.awaraapps.pro.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareHelper {
    public static void saveMoreAppsInfo(Context context, String moreAppsInfo) {
        SharedPreference.setString(context, "MORE_APPS_INFO", moreAppsInfo);
    }

    public static void openAppStorePage(Context context) {
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a context that is not an Activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        try {
            launchIntent.setData(Uri.parse("market://details?id=com.example.weatherforecast.live.pro"));
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException anfe) {
            try {
                launchIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.weatherforecast.live.pro"));
                context.startActivity(launchIntent);
            } catch (Exception e) {
            }
        }
    }

    public static void openDeveloperPage(Context context) {
        String link = SharedPreference.getString(context, "MORE_APPS_INFO", "");

        if (link.isEmpty()) {
            link = "developer?id=Example+Apps+Co.,+Ltd";
        }
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            launchIntent.setData(Uri.parse("market://" + link));
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException anfe) {
            try {
                launchIntent.setData(Uri.parse("https://play.google.com/store/apps/" + link));
                context.startActivity(launchIntent);
            } catch (Exception e) {
            }
        }
    }

    public static void openProVersionPage(Context context) {
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            launchIntent.setData(Uri.parse("market://details?id=com.example.weatherforecast.live.pro.pro"));
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException anfe) {
            try {
                launchIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.weatherforecast.live.pro.pro"));
                context.startActivity(launchIntent);
            } catch (Exception e) {
            }
        }
    }

    public static void sendProblemReportEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"app@weatherapps.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_report_problem) + " " + context.getString(R.string.app_name));
        // Wrapping the intent in a chooser lets the user pick the mail app; the subject joins the
        // report label and the app name with a space.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_report_problem)));
    }

    private static Intent createTargetShareIntent(Context context, String target) {
        boolean found = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (target.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        Iterator<ResolveInfo> i = resolveInfos.iterator();
        ResolveInfo ri;

        if (!resolveInfos.isEmpty()) {
            while (i.hasNext()) {
                ri = i.next();
                // Matching is a lowercase substring test on the package or activity class name,
                // and the first hit wins: "plus" matches any package containing "plus".
                if ((ri.activityInfo.packageName.toLowerCase().contains(target)) || (ri.activityInfo.name.toLowerCase().contains(target))) {
                    found = true;

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.example.weatherforecast.live.pro");
                    // Setting the package sends the intent straight to the matched app instead of
                    // showing a picker.
                    shareIntent.setPackage(ri.activityInfo.packageName);

                    break;
                }
            }

            // Null means no installed app matched; shareApp skips such targets.
            if (!found)
                return null;

            return shareIntent;
        }
        return null;
    }

    public static void shareApp(Context context) {
        if (context == null) return;

        List<Intent> intentShareList = new ArrayList<>();


        // Each name is matched as a substring, and this order decides which found intent becomes
        // the chooser's main one.
        String[] names = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String name : names) {
            Intent temp = createTargetShareIntent(context, name);
            if (temp != null)
                intentShareList.add(temp);
        }

        if (!intentShareList.isEmpty()) {
            try {
                String title = "Share app";
                // The first found intent becomes the chooser's main target and the rest go into
                // EXTRA_INITIAL_INTENTS, so all matched apps appear together. When no app matched,
                // nothing is shown.
                Intent chooserIntent = Intent.createChooser(intentShareList.remove(0), title);
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Add remaining Intents to the chooser
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        intentShareList.toArray(new Parcelable[intentShareList.size()]));

                context.startActivity(chooserIntent);
            } catch (Exception ignored) {

            }
        }
    }
}
