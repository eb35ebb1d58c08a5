/*
 * Singleton over one preferences file opened with the application context, so no activity is
 * retained by it.
 */
package com.landeza.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store in the SDK's own shared preferences.
 */
public class Cache {

    private static Cache instance;
    private SharedPreferences preferences;

    private Cache(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("zy_sdk_cache", Context.MODE_PRIVATE);
    }

    public static synchronized Cache getInstance(Context context) {
        if (instance == null) {
            instance = new Cache(context);
        }
        return instance;
    }

    public void put(String key, long value) {
        // apply saves in the background, and get sees the new value at once.
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * defaultValue is unboxed for getLong and must not be null; keys written with the String put
     * cannot be read back here.
     */
    public Long get(String key, Long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
