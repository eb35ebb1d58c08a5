/*
 * Reads the app's own package data: the installed version code, or 0 if the package lookup fails,
 * and the "channel" meta-data value.
 */
package com.landeza.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The sub channel from the application's meta-data "channel", else defaultChannel.
     */
    public static String getChannel(Context context, String defaultChannel) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for non-string values, so a numeric channel such as
            // 1001 in the manifest falls back to defaultChannel.
            if (info.metaData != null && info.metaData.getString("channel") != null) {
                return info.metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultChannel;
    }
}
