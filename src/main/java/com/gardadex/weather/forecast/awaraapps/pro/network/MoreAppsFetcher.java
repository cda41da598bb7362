/*
 * Fetches a list of other apps from the links service and stores the string found under moreapp
 * through ShareHelper. The class is its own ResultCallback: loadMoreApps sends the request and
 * onResult stores the answer.
 */
package com.gardadex.weather.forecast.awaraapps.pro.network;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.ShareHelper;
import com.utility.DebugLog;

import org.json.JSONObject;

public class MoreAppsFetcher implements ResultCallback {
    private Context context;

    public MoreAppsFetcher(Context context) {
        this.context = context;
    }

    public void loadMoreApps() {
        if (context != null) {
            String api = "http://links.example/moreapp.php?app_id=" + "YOUR_APP_ID";
            // checkTag is false, so repeated loads do not cancel each other.
            new ApiRequest().sendWithContext(context, api, "YOUR_APP_ID"
                    + "MORE_APPS_API", false, this);
        }
    }

    @Override
    public void onResult(boolean success, Object response) {
        if (context != null) {
            if (success && response != null) {
                try {
                    // The body must be a JSON object with a string moreapp field. Anything else
                    // throws and is only logged, which leaves the saved info unchanged.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String moreApps = jsonObject.getString("moreapp");
                    DebugLog.loge(moreApps);
                    ShareHelper.saveMoreAppsInfo(context, moreApps);
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            } else {
                DebugLog.loge(response);
            }
        }
    }
}
