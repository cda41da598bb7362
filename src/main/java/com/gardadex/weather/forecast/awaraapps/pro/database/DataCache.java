/*
 * In-memory holder that hands objects between parts of the app through one shared instance. Each
 * object is keyed by its runtime class, by an int, or by a string, and each kind has its own map.
 * push stores, get reads and pop reads then removes. Each map is created on its first push, so
 * calling get or pop for a kind that has never been pushed throws NullPointerException.
 */
package com.gardadex.weather.forecast.awaraapps.pro.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {

    private static DataCache instance;

    /**
     * The second null check inside the class lock keeps two threads from each creating an
     * instance.
     */
    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> intKeyMap;

    private Map<String, Object> stringKeyMap;

    /**
     * Returns null until the first string-keyed push.
     */
    public Map<String, Object> getStringKeyMap() {
        return stringKeyMap;
    }

    public <T> void push(T t) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        // The key is the runtime class, so pushing another object of the same class replaces the
        // first, and a null argument throws.
        dataMap.put(t.getClass(), t);
    }

    public <T> T pop(Class t) {
        T data = (T) dataMap.get(t);
        dataMap.remove(t);
        return data;
    }

    public <T> T get(Class t) {
        return (T) dataMap.get(t);
    }

    public <T> void push(int key, T t) {
        if (intKeyMap == null) {
            intKeyMap = new HashMap<>();
        }

        intKeyMap.put(key, t);
    }

    public <T> T pop(int key) {
        T data = (T) intKeyMap.get(key);
        intKeyMap.remove(key);
        return data;
    }

    public <T> T get(int key) {
        return (T) intKeyMap.get(key);
    }

    public <T> void push(String key, T t) {
        if (stringKeyMap == null) {
            stringKeyMap = new HashMap<>();
        }
        stringKeyMap.put(key, t);
    }

    public <T> T pop(String key) {
        T data = (T) stringKeyMap.get(key);
        stringKeyMap.remove(key);
        return data;
    }

    public <T> T get(String key) {
        return (T) stringKeyMap.get(key);
    }
}
