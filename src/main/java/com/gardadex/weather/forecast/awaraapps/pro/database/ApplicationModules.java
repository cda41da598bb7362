/*
 * Keeps the app's location and weather data on the device as JSON text in SharedPreference entries
 * and answers lookups against that data. Saved addresses come from Preference. When the
 * KEY_CURRENT_LOCATION flag is set, the device's current address, read through PreferenceHelper,
 * is placed ahead of them. City lists and past search results are stored under their own keys.
 * searchLocal merges earlier search hits with famous and local city matches on an io thread and
 * hands the list to a listener on the main thread. Weather is cached per address id, and hourly
 * weather per time tag and address id; clearOldDataOfHourlyWeather prunes hourly entries whose tag
 * lies in the past.
 */
package com.gardadex.weather.forecast.awaraapps.pro.database;

import android.content.Context;

import com.gardadex.weather.forecast.awaraapps.pro.helpers.WeatherUtils;
import com.gardadex.weather.forecast.awaraapps.pro.models.FamousCity;
import com.gardadex.weather.forecast.awaraapps.pro.models.LocalCity;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Geometry;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Location;
import com.gardadex.weather.forecast.awaraapps.pro.models.search.SearchAddress;
import com.gardadex.weather.forecast.awaraapps.pro.models.search.SearchAddressEntity;
import com.gardadex.weather.forecast.awaraapps.pro.models.weather.WeatherEntity;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ApplicationModules {

    private static ApplicationModules applicationModules;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards. The
     * static address helpers do not use it.
     */
    public static ApplicationModules getInstance() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Each of these keys holds one JSON string. The three ADDRESS_ keys together make up the
     * search-history store that saveAddressSearched writes and
     * searchAddressHaveBeenSearchedInLocal reads.
     */
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";

    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";

    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";

    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";

    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    /**
     * Holds a JSON object that maps each address id to a Gson string of a WeatherEntity.
     */
    private static final String WEATHER_DATA = "com.gardadex.weather.forecast.awaraapps.pro.live.proWEATHER_DATA";

    /**
     * Holds a JSON object that maps "tag_addressId" keys to nested WeatherEntity objects.
     */
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.gardadex.weather.forecast.awaraapps.pro.live.proHOURLY_WEATHER_DATA_BY_TIME";

    /**
     * Builds the key for the per-address weather cache. The current location always gets the fixed
     * text CURRENT_ADDRESS, and any other address gets its trimmed formatted address.
     * getAddressById and getAddressByName resolve this text back to an Address. A null address
     * throws inside the try and yields an empty string.
     */
    public static String getAddressId(Address address) {
        String addressId = "";
        try {
            StringBuilder builder = new StringBuilder();
            if (address.isCurrentAddress) {
                builder.append("CURRENT_ADDRESS");
            } else {
                builder.append(address.getFormatted_address());
            }
            addressId = builder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return addressId;
    }

    /**
     * Returns the current address first when the flag is on, followed by the saved list from
     * Preference. If no current address with geometry is stored, an empty Address flagged as
     * current fills the first slot, so list positions stay the same whether or not a location fix
     * exists. Any exception gives an empty list, never null.
     */
    public static List<Address> getAddressList(Context mContext) {
        List<Address> mListAddress = null;
        try {
            mListAddress = new ArrayList<>();
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", mContext)) {
                Address currentAddress = getCurrentAddress(mContext);
                if(currentAddress ==null || currentAddress.getGeometry() ==null){
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                mListAddress.add(currentAddress);
            }

            mListAddress.addAll(Preference.getAddressList(mContext));

            DebugLog.logd("mListAddress: " + mListAddress.size());
        } catch (Exception e) {
            e.printStackTrace();
            mListAddress = new ArrayList<>();
        }
        return mListAddress;
    }

    /**
     * Walks the combined list and returns the first entry whose formatted address equals the name.
     * The literal CURRENT_ADDRESS returns the current-location entry, which may be the empty
     * flagged Address from getAddressList. Null arguments or no match give null.
     */
    public static Address getAddressByName(Context mContext, String addressName) {
        if (mContext == null || addressName == null) {
            return null;
        }
        List<Address> mListAddress = getAddressList(mContext);
        if (mListAddress == null || mListAddress.isEmpty()) {
            return null;
        }
        for (Address address : mListAddress) {
            if (addressName.equals(address.getFormatted_address())) {
                return address;
            } else if(address.isCurrentAddress && addressName.equals("CURRENT_ADDRESS")){
                return address;
            }
        }

        return null;
    }

    /**
     * CURRENT_ADDRESS, compared ignoring case, returns getCurrentAddress directly rather than the
     * list entry, so it can be null where getAddressList would have supplied an empty current
     * entry. Other ids must equal a formatted address exactly.
     */
    public static Address getAddressById(Context mContext, String addressId) {
        if (mContext == null || addressId == null) {
            return null;
        }
        List<Address> mListAddress = getAddressList(mContext);
        if (addressId.equalsIgnoreCase("CURRENT_ADDRESS")) {
            return getCurrentAddress(mContext);
        }
        if (mListAddress == null || mListAddress.isEmpty()) {
            return null;
        }
        for (Address address : mListAddress) {
            if (address.getFormatted_address().equals(addressId)) {
                return address;
            }
        }

        return null;
    }

    /**
     * Reads the stored Address object under KEY_OBJECT_ADDRESS and flags it as current. A null
     * result makes setting the flag throw, and the catch then returns null.
     */
    public static Address getCurrentAddress(Context mContext) {
        Address curAddress = null;
        try {
            curAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), mContext);
            curAddress.isCurrentAddress = true;

        } catch (Exception e) {
            e.printStackTrace();
            curAddress = null;
        }
        return curAddress;
    }

    /**
     * Replaces the whole stored local-city list with its Gson JSON. A null context or list leaves
     * the stored data unchanged. getLocalCities reads it back.
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context == null || cities == null) {
            return;
        }
        String json = new Gson().toJson(cities);
        SharedPreference.setString(context, LOCAL_CITIES, json);
    }

    /**
     * Same as insertLocalCities, but for the famous-city list under its own key.
     */
    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context == null || cities == null) {
            return;
        }
        String json = new Gson().toJson(cities);
        DebugLog.logd("cities: " + cities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, json);
    }

    /**
     * Returns an empty list when there is no context or nothing is stored. Malformed JSON is
     * caught, and the empty list is returned.
     */
    public List<LocalCity> getLocalCities(Context mContext) {
        List<LocalCity> localCities = new ArrayList<>();
        if (mContext == null) {
            return localCities;
        }
        try {
            String json = SharedPreference.getString(mContext, LOCAL_CITIES, "");
            if (!json.isEmpty())
                if (!json.isEmpty()) {
                    Type cityListType = new TypeToken<List<LocalCity>>() {
                    }.getType();
                    localCities = new Gson().fromJson(json, cityListType);
                }
        } catch (JsonSyntaxException e) {
        }
        return localCities;
    }

    /**
     * Mirrors getLocalCities for famous cities, but logs any exception instead of only JSON syntax
     * errors.
     */
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> famousCities = new ArrayList<>();
        if (context == null) {
            return famousCities;
        }
        try {
            String responseStr = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (!responseStr.isEmpty()) {
                if (!responseStr.isEmpty()) {
                    Type cityListType = new TypeToken<List<FamousCity>>() {
                    }.getType();
                    famousCities = new Gson().fromJson(responseStr, cityListType);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return famousCities;
    }

    /**
     * Receives the keyword together with its results. On failure, searchLocal also calls it with
     * an empty list, so a failure looks the same as finding nothing.
     */
    public static interface SearchLocalListener {
        public void onSuccess(String keyword, List<Address> result);
    }

    /**
     * Collects results in a fixed order: earlier search hits first, then famous cities, then local
     * cities. Nothing removes duplicates, so a place present in several sources appears once per
     * source. Reading runs on the io scheduler, and the listener is called on the main thread.
     * Errors are turned into an empty result.
     */
    public void searchLocal(Context context, String keyword, SearchLocalListener listener) {
        Observable.create(emitter -> {
            try {
                List<Address> addresses = new ArrayList<>();

                searchAddressHaveBeenSearchedInLocal(context, keyword, addresses);

                List<FamousCity> listFamousCities = getFamousCities(context);
                List<LocalCity> listLocalCities = getLocalCities(context);
                for (int i =0; i < listFamousCities.size(); i++) {
                    // The keyword is normalized the same way the stored search_name values were.
                    // isMatch then lowercases both sides and checks for a word-start match.
                    if (isMatch(listFamousCities.get(i).search_name, WeatherUtils.normalize(keyword))) {
                        Address address = new Address();
                        Location location = new Location(listFamousCities.get(i).latitude, listFamousCities.get(i).longitude);
                        address.setFormatted_address(listFamousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }

                for (int i =0; i < listLocalCities.size(); i++) {
                    if (isMatch(listLocalCities.get(i).search_name, WeatherUtils.normalize(keyword))) {
                        Address address = new Address();
                        Location location = new Location(listLocalCities.get(i).latitude, listLocalCities.get(i).longitude);
                        address.setFormatted_address(listLocalCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }
                // The whole merged list is emitted as a single item, so the listener is called
                // once per search.
                emitter.onNext(addresses);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(result -> {
            if (listener != null) {
                listener.onSuccess(keyword, (List<Address>) result);
            }
        }, throwable -> {
            if (listener != null) listener.onSuccess(keyword, new ArrayList<Address>());
        });
    }

    /**
     * Finds earlier online search results whose stored address name or typed search keyword
     * matches, and appends them to output. Both lookup maps point to coordinate keys in the
     * ADDRESS_SEARCHED object. Keys are gathered in a HashSet first, so a place reached through
     * both its name and a keyword is added once. The order of the added entries follows the set,
     * not the order in which they were saved.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String keyword, List<Address> output) {
        try {
            JSONObject data = getAddressSearched(context);
            HashSet<String> hashSet = new HashSet<>();

            String mapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String mapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject mapNameData = new JSONObject(mapAddressName);
            JSONObject mapSearchKeyData = new JSONObject(mapKeySearch);

            Iterator iterator = mapNameData.keys();
            for (; iterator.hasNext(); ) {
                String search_name = (String) iterator.next();
                // Map keys were normalized when saved, so only the keyword is normalized here.
                if (isMatch(search_name, WeatherUtils.normalize(keyword))) {
                    hashSet.add(mapNameData.getString(search_name));
                }
            }

            Iterator iterator2 = mapSearchKeyData.keys();
            for (; iterator2.hasNext(); ) {
                String search_name = (String) iterator2.next();
                if (isMatch(search_name, WeatherUtils.normalize(keyword))) {
                    hashSet.add(mapSearchKeyData.getString(search_name));
                }
            }
            DebugLog.loge("hashSet: " + hashSet);

            // A key with no record in the root object throws JSONException, which skips just that
            // entry. Any other exception ends the whole lookup, keeping whatever was already added
            // to output.
            for (String it : hashSet) {
                try {
                    Type entityType = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    SearchAddressEntity searchAddressCity = new Gson().fromJson(String.valueOf(data.getJSONObject(it)), entityType);
                    Address address = new Address();
                    Location location = new Location(searchAddressCity.latitude, searchAddressCity.longitude);
                    address.setFormatted_address(searchAddressCity.address_name);
                    address.setGeometry(new Geometry(location));
                    output.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // True when some word of name starts with keyword, ignoring case
    private boolean isMatch(String name, String keyword) {
        // name must not be null. For example, " new york" contains " yo", so "New York" matches
        // "yo" but not "ork".
        name = " " + name.toLowerCase();
        keyword = " " + keyword.toLowerCase().trim();
        return name.contains(keyword);
    }

    /**
     * Returns a cold Observable, so nothing is written until someone subscribes. A null context or
     * search returns null rather than an Observable. Each result is stored under latitude + "ll" +
     * longitude; for values 21.0 and 105.8 the key is "21.0ll105.8". A later result at the same
     * coordinates replaces the earlier record.
     */
    public Observable<Object> saveAddressSearched(Context context, SearchAddress searchAddress) {
        if (context == null || searchAddress == null) {
            return null;
        }
        return Observable.create(emitter -> {
            try {
                if (searchAddress.results != null) {
                    String rootDataStr = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String mapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String mapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                    JSONObject rootData = new JSONObject(rootDataStr);
                    JSONObject mapNameData = new JSONObject(mapAddressName);
                    JSONObject mapSearchKeyData = new JSONObject(mapKeySearch);

                    for (int index = 0; index < searchAddress.results.size(); index++) {
                        String json = new Gson().toJson(searchAddress.results.get(index));
                        StringBuilder objKey = new StringBuilder();
                        objKey.append(searchAddress.results.get(index).latitude);
                        objKey.append("ll");
                        objKey.append(searchAddress.results.get(index).longitude);
                        rootData.put(objKey.toString().trim(), new JSONObject(json));

                        // Maps the normalized place name to its coordinate key, so typing part of
                        // the name finds it later.
                        mapNameData.put(WeatherUtils.normalize(searchAddress.results.get(index).address_name), objKey.toString().trim());
                        // The keyword entry is overwritten on every pass, so after the loop the
                        // keyword leads only to the last result's coordinates.
                        mapSearchKeyData.put(WeatherUtils.normalize(searchAddress.key), objKey.toString().trim());
                    }

                    DebugLog.logd("rootData: " + rootData);
                    DebugLog.logd("mapAddressName: " + mapNameData);
                    DebugLog.logd("mapKeySearch: " + mapSearchKeyData);
                    // The three entries are written only after the loop, so an exception part-way
                    // through leaves all stored search data as it was.
                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapNameData.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapSearchKeyData.toString());
                }
                // Emits true even when results is null and nothing was stored.
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        });
    }

    /**
     * Never returns null. A missing context or unreadable stored text gives an empty JSONObject.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context == null) {
            return new JSONObject();
        }

        JSONObject data = null;
        try {
            String rootDataStr = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            data = new JSONObject(rootDataStr);
        } catch (Exception e) {
        }
        if (data == null) {
            data = new JSONObject();
        }
        return data;
    }

    /**
     * Reads the whole map, adds or replaces one address entry, and writes the whole map back.
     * Memory errors on a large map are caught and logged, leaving the stored data unchanged.
     */
    public void saveWeatherData(Context context, String addressId, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) {
            return;
        }
        try {
            String rootDataStr = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject data = new JSONObject(rootDataStr);
            DebugLog.loge("saveWeatherData: " + addressId);
            String json = new Gson().toJson(weatherEntity);

            // The value is stored as a JSON string, not a nested object, so getWeatherData turns
            // it back into text with String.valueOf before parsing.
            data.put(addressId, json);
            SharedPreference.setString(context, WEATHER_DATA, data.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError er) {
            DebugLog.loge(er);
        }
    }

    /**
     * Returns null when there is no context, no entry for the id, or the stored data cannot be
     * read.
     */
    public WeatherEntity getWeatherData(Context context, String addressId) {
        if (context == null) {
            return null;
        }

        WeatherEntity weatherEntity = null;
        try {
            String rootDataStr = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject data = new JSONObject(rootDataStr);
            if (data.has(addressId)) {
                DebugLog.loge("Exist data for: " + addressId);
                weatherEntity = (WeatherEntity) DataUtils.parserObject(String.valueOf(data.get(addressId)), WeatherEntity.class);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError e) {
            DebugLog.loge(e);
        }
        return weatherEntity;
    }

    /**
     * The key is tag + "_" + addressId, so tag 3600 and id "abc" give "3600_abc".
     * clearOldDataOfHourlyWeather reads the tag as seconds, and entries whose tag does not parse
     * as a number are dropped there.
     */
    public synchronized void saveHourlyWeatherData(Context context, Object tag, String addressId, WeatherEntity weatherEntity) {
        // A null context or entity leaves the stored map untouched.
        if (context == null || weatherEntity == null) {
            return;
        }
        try {
            String rootDataStr = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject data = new JSONObject(rootDataStr);
            String key = tag +"_"+ addressId;
            DebugLog.logd("saveWeatherData: " + key);
            String json = new Gson().toJson(weatherEntity);
            // The entity is nested as an object rather than a string, because
            // clearOldDataOfHourlyWeather copies entries with getJSONObject, which needs an object
            // value.
            data.put(key, new JSONObject(json));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, data.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Looks up the same tag + "_" + addressId key used when saving. Any failure gives null.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object tag, String addressId) {
        if (context == null) {
            return null;
        }

        WeatherEntity weatherEntity = null;
        try {
            String rootDataStr = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject data = new JSONObject(rootDataStr);
            String key = tag +"_"+ addressId;
            if (data.has(key)) {
                DebugLog.logd("Exist data for: " + key);
                Type weatherEntityType = new TypeToken<WeatherEntity>() {
                }.getType();
                // String.valueOf turns the nested JSONObject back into JSON text for Gson.
                weatherEntity = new Gson().fromJson(String.valueOf(data.get(key)), weatherEntityType);
            }
        } catch (Exception e) {
        }
        return weatherEntity;
    }

    public void clearOldDataOfHourlyWeather(Context context) {
        // Filters and writes back under the same lock as saveHourlyWeatherData, so an entry saved
        // meanwhile is not overwritten by a stale copy.
        Observable.create(emitter -> { synchronized (this) {
            try {
                String rootDataStr = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject data = new JSONObject(rootDataStr);
                JSONObject keptHourlyWeatherData = new JSONObject();

                Iterator iterator = data.keys();
                // The tag is multiplied by 1000 before comparing, so now() is compared as
                // milliseconds. For example, tag 3600 becomes 3,600,000 and is kept only if that
                // is at least the current value.
                long currentTime = WeatherUtils.now();
                for (; iterator.hasNext(); ) {
                    try {
                        // Keys are "<seconds>_<location>"; keep only entries not older than now
                        String keyTag = iterator.next().toString();
                        // Only the first piece of the split is read, so underscores inside the
                        // address id do not affect the time.
                        String[] arr = keyTag.split("\\_");
                        long timeDataHourly = Long.parseLong(arr[0]) * 1000L;
                        if (timeDataHourly >= currentTime) {
                            keptHourlyWeatherData.put(keyTag, data.getJSONObject(keyTag));
                        } else {
                            DebugLog.loge("Remove old data: " + keyTag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Replaces the stored map with the filtered copy. Entries that were old or could
                // not be read are therefore gone for good.
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, keptHourlyWeatherData.toString());
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(result -> {
            // The result is only logged; callers get no notice when the pruning finishes.
            DebugLog.loge("success: " + result);
        }, throwable -> {
            DebugLog.loge(throwable.getMessage());
        });
    }
}
