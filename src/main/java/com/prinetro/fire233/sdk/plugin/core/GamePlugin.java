package com.prinetro.fire233.sdk.plugin.core;

import android.content.Intent;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.config.GamePreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin interface must be implemented by any plugin classes.
 * The execute method is called by the GamePluginManager class.
 *
 * 通常会将js请求分配给plugin处理
 */

public class GamePlugin {

    public static String TAG = "GamePlugin";

    public GameWebView mWebView;

    public GameInterface mActivityInterface;

    public GamePreferences mPreferences;

    /**
     * Stores the web view, activity interface and preferences without running the init hooks.
     * @param webView
     * @param activityInterface
     * @param preferences
     */
    public final void privateInitialize(GameWebView webView,GameInterface activityInterface, GamePreferences preferences) {
        // Each plugin is meant to be initialized once, but the check only runs when assertions are
        // enabled.
        assert mActivityInterface == null;
        mWebView = webView;
        mActivityInterface = activityInterface;
        this.mPreferences = preferences;
    }

    /**
     * call initialize and then start pluginInitialize
     * @param webView
     * @param activityInterface
     */
    public final void privateInitialize(GameWebView webView,GameInterface activityInterface) {
        // Unlike the three-argument overload, this one also runs the initialize and
        // pluginInitialize hooks, in that order.
        assert mActivityInterface == null;
        mWebView = webView;
        mActivityInterface = activityInterface;
        // Always uses the shared preferences instance rather than a caller-supplied one.
        mPreferences = GamePreferences.getInstance();
        initialize(webView,activityInterface);
        pluginInitialize();
    }

    public void initialize(GameWebView webView, GameInterface activityInterface){

    }

    /**
     * init here directly
     */
    public void pluginInitialize(){

    }

    /**
     * execute the js call,  and js callback function should be set in {@link GamePluginCallbackContext} object
     * 执行js调用，那么这里即处理js调用，调用者应该将js调用的回调函数设置到{@link GamePluginCallbackContext}对象中
     * @param action action name
     * @param rawArgs
     * @param callbackContext
     * @return true if js action is called, otherwise fail;
     * @throws JSONException
     */
    public boolean execute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        // Throws JSONException when rawArgs is not a JSON array. The manager reports that to js as
        // JSON_EXCEPTION.
        JSONArray jsonArray = new JSONArray(rawArgs);
        return execute(action,jsonArray,callbackContext);
    }

    public boolean execute(String action, JSONArray jsonArrayArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        GamePluginArgs gamePluginArgs = new GamePluginArgs(jsonArrayArgs);
        return execute(action, gamePluginArgs,callbackContext);
    }

    /**
     * execute the js call,  and js callback function should be set in {@link GamePluginCallbackContext} object
     * 执行js调用，那么这里即处理js调用，调用者应该将js调用的回调函数设置到{@link GamePluginCallbackContext}对象中
     * @param action action name
     * @param gamePluginArgs JA wrapper
     * @param callbackContext callback
     * @return true if js action is called, otherwise fail;
     * @throws JSONException
     */
    public boolean execute(String action, GamePluginArgs gamePluginArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        // The default return of false makes the manager send INVALID_ACTION for actions that no
        // subclass handles.
        return false;
    }

    /**
     * same as GamePlugin.execute
     * @see GamePlugin.execute
     * @param action
     * @param rawArgs
     * @param callbackContext
     * @return
     * @throws JSONException
     */
    public Object syncExecute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        JSONArray jsonArray = new JSONArray(rawArgs);
        return syncExecute(action,jsonArray,callbackContext);
    }
    /**
     * execute the js call,  and js callback function should be set in {@link GamePluginCallbackContext} object
     * @see execute(String action, JSONArray args, GamePluginCallbackContext callbackContext)
     * @param action
     * @param jsonArrayArgs
     * @param callbackContext
     * @return
     * @throws JSONException
     */
    public Object syncExecute(String action, JSONArray jsonArrayArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        GamePluginArgs gamePluginArgs = new GamePluginArgs(jsonArrayArgs);
        return syncExecute(action, gamePluginArgs,callbackContext);
    }

    /**
     *  same as GamePlugin.execute
     *  @see execute(String action, GamePluginArgs gamePluginArgs, GamePluginCallbackContext callbackContext)
     * @param action
     * @param gamePluginArgs
     * @param callbackContext
     * @return
     * @throws JSONException
     */
    public Object syncExecute(String action, GamePluginArgs gamePluginArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        // This default returns a Boolean, not a String. The manager casts the result to String, so
        // a subclass must override it for every sync action it supports.
        return false;
    }

    /**
     * the physical onPause lifecycle that is triggered when this plugin is no longer in the foreground
     * @param multitasking
     */
    public void onPause(boolean multitasking) {

    }

    /**
     * the physical onResume lifecycle that is triggered when this plugin comes back to the foreground
     * @param multitasking
     */
    public void onResume(boolean multitasking) {

    }

    /**
     * Called when the plugins are destroyed.
     */
    public void onDestroy() {

    }

    /**
     * the physical event from other plugins
     * @param id
     * @param data
     * @return
     */
    public Object onMessage(String id, Object data) {
        // Returning null lets the manager offer the message to the next plugin.
        return null;
    }

    /**
     * do something before running callback function
     * @param actionName  action name
     * @param gamePluginResult result for callback
     * @return modified result
     */
    public Object onPostResult(String actionName,GamePluginResult gamePluginResult) {
        // A non-null return stops the manager from asking any further plugins.
        return null;
    }

    /**
     * @see GameInterface#startActivityForResult, after finish
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * Called when the activity receives a new intent.
     * @param intent
     */
    public void onNewIntent(Intent intent) {

    }

    /**
     * Called when the plugins are reset.
     */
    public void onReset() {

    }

    /**
     * Set the tag used for plugin logging.
     * @param className  log's ClassName
     */
    public void setTAG(String className) {
        // TAG is static, so this changes the log tag for every plugin instance, not just this one.
        TAG = className;
    }
}
