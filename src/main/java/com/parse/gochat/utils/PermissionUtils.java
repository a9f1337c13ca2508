package com.parse.gochat.utils;

import android.content.pm.PackageManager;

/**
 * Helpers for reading the results of runtime permission requests.
 */
public class PermissionUtils {

    /**
     * Looks the permission up in the arrays passed to onRequestPermissionsResult.
     *
     * @param permissions  the requested permissions
     * @param grantResults the grant result of each requested permission
     * @param permission   the permission to check
     * @return true if the permission was requested and granted
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        if (permissions == null || grantResults == null) {
            return false;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
