package com.prinetro.fire233.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The game's preferences, shared by all plugins; the hosting activity initializes it.
 */
public class GamePreferences {

    private static GamePreferences sInstance;
    private final SharedPreferences mSharedPreferences;

    private GamePreferences(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized void initialize(Context context) {
        sInstance = new GamePreferences(context);
    }

    public static synchronized GamePreferences getInstance() {
        return sInstance;
    }
}
