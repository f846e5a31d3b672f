package com.prinetro.fire233.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Names the preference files of the micro client.
 */
public class SharedPreferencesHelper {

    private static final String USER_INFO_PREFERENCES = "mc_user_info";

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public static String getUserInfoPreName() {
        return USER_INFO_PREFERENCES;
    }
}
