/*
 * All work happens in the constructor: below API 23 permissions are granted at install, so it
 * returns at once; otherwise it requests only those not yet granted, and the answer arrives in the
 * activity's onRequestPermissionsResult under REQUEST_CODE.
 */
package com.landeza.sdk.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the SDK needs that the game does not hold yet.
 */
public class PermissionManager {

    public static final int REQUEST_CODE = 10002;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public PermissionManager(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, no dialog is shown and no callback comes.
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
