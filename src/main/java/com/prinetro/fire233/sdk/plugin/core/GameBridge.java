/*
 * Entry points from js into native plugins: jsExec and jsExecSync forward a service, action,
 * callback id and JSON argument text to GamePluginManager. The NativeToJsMessageQueue shared with
 * the web view carries results back. Each call pauses the queue while it runs, so results queued
 * during the call are flushed together once it ends.
 */
package com.prinetro.fire233.sdk.plugin.core;

import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

/**
 * GameBridge for JsCallbacks and native process calls.
 * 主要用于js和native交互，以及native主动调用js
 */

public class GameBridge {

    private static final String TAG = "GameBridge";
    private GamePluginManager mPluginManager;
    private NativeToJsMessageQueue mJsMessageQueue;
    private String mLoadUrl;

    public GameBridge(GamePluginManager pluginManager, NativeToJsMessageQueue jsMessageQueue) {
        this.mPluginManager = pluginManager;
        this.mJsMessageQueue = jsMessageQueue;
    }

    public String jsExec(String service, String action, String callbackId, String arguments) throws JSONException {

        // Looper.prepare throws if the thread already has a looper, so it runs only when this
        // thread lacks one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mJsMessageQueue.setPaused(true);
        try {
            Log.i(TAG, "huoshu:jsExec action " + action + " serviceName" + service);
            mPluginManager.exec(service, action, callbackId, arguments);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            mJsMessageQueue.setPaused(false);
        }
    }

    public String jsExecSync(String service, String action, String callbackId, String arguments) throws JSONException {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mJsMessageQueue.setPaused(true);
        try {
            return mPluginManager.execSync(service, action, callbackId, arguments);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            mJsMessageQueue.setPaused(false);
        }
    }

    public String jsRetrieveJsMessage() {
        return mJsMessageQueue.popAndEncode();
    }

    public void reset(String loadedUrl) {
        mJsMessageQueue.reset();
        this.mLoadUrl = loadedUrl;
    }

    public NativeToJsMessageQueue getMessageQueue() {
        return mJsMessageQueue;
    }

}
