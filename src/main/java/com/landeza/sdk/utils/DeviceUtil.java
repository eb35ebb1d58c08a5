/*
 * Returns the system ANDROID_ID when it is non-empty; otherwise it creates one random UUID, keeps
 * it in the "zy_sdk_device" preferences and returns that same value on later calls.
 */
package com.landeza.sdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    /**
     * ANDROID_ID where the device has one, else a random id kept in preferences: stable, never null.
     */
    public static String getDeviceId(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences preferences = activity.getSharedPreferences("zy_sdk_device", Activity.MODE_PRIVATE);
        id = preferences.getString("deviceId", null);
        // Generated only when nothing is stored, so the fallback id survives restarts but not a
        // wipe of app data.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
