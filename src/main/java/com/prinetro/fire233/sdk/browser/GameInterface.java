package com.prinetro.fire233.sdk.browser;

import android.app.Activity;

import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

/**
 * What an activity hosting a GameWebView offers to the web view and its plugins.
 */
public interface GameInterface {

    Activity getActivity();

    /**
     * Asked first for every message posted to the plugins; a non-null answer stops the plugins
     * from being asked.
     */
    Object onMessage(String id, Object data);

    void onPostResult(String action, GamePluginResult pluginResult);

    void onReload();

    void onCloseApp();
}
