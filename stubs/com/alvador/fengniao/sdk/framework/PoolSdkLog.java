// Stand-in for the channel SDK's logger: writes to android.util.Log once enabled.
package com.alvador.fengniao.sdk.framework;

import android.util.Log;

public class PoolSdkLog {
    private static final String TAG = "PoolSdk";
    private static volatile boolean sShowLog = false;

    public static void setIsShowLog(boolean show) {
        sShowLog = show;
    }

    public static void logInfo(String msg) {
        if (sShowLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logError(String msg) {
        if (sShowLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
