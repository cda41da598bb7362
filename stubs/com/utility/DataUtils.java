// Stand-in for DataUtils from the app maker's in-house utility library (com.utility), which is not
// served anywhere. Written from its one call in ApplicationModules.getWeatherData: a JSON string
// parsed with Gson into the given class.
package com.utility;

import com.google.gson.Gson;

public class DataUtils {

    private DataUtils() {
    }

    /**
     * Parses the JSON into an instance of the class. Malformed JSON throws Gson's
     * JsonSyntaxException; the caller catches it.
     */
    public static <T> T parserObject(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }
}
