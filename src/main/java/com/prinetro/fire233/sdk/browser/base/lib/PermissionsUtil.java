package com.prinetro.fire233.sdk.browser.base.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

public class PermissionsUtil {

    /**
     * Text of the explanation shown before a permission is asked again.
     */
    public static class TipInfo {
    }

    /**
     * True when every result is granted; an empty result, as from a cancelled request, is not.
     */
    public static boolean isGranted(int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
