/*
 * Holds the js callback id and callback name for one plugin call and hands each result to the web
 * view under that name and id.
 */
package com.prinetro.fire233.sdk.plugin.core;

import com.prinetro.fire233.sdk.browser.base.GameWebView;

/**
 * Used to get callback results.
 */

public class GamePluginCallbackContext {

    private static final String TAG = "GamePluginCallbackContext";
    private String mCallbackId;
    private GameWebView mWebView;

    /**
     * Null unless given to the constructor or set by the plugin; GamePluginManager.exec creates
     * contexts without it.
     */
    private String mCallbackName;

    private boolean isFinished;
    private int changeThreads;

    public GamePluginCallbackContext (String callbackId, GameWebView webView) {
        this.mCallbackId = callbackId;
        this.mWebView = webView;
    }

    public GamePluginCallbackContext (String callbackId, GameWebView webView, String callbackName) {
        this(callbackId, webView);
        this.mCallbackName = callbackName;
    }

    public String getCallbackName() {
        return mCallbackName;
    }

    public void setCallbackName(String callbackName) {
        this.mCallbackName = callbackName;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isChangeingThreads() {
        return changeThreads > 0;
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    /**
     * Sends the result to the web view unless this context is finished.
     * @param pluginResult
     */
    public void sendPluginResult(GamePluginResult pluginResult){
        // Locking on the context keeps the finished check and the send together when several
        // threads send results through the same context.
        synchronized (this) {
            if(!isFinished)
                mWebView.sendPluginResult(pluginResult, mCallbackName, mCallbackId);
        }
    }
}
