/*
 * Connects a web-hosted game page to the Android host. pluginInitialize registers a list of action
 * names under "App" and registers two broadcast receivers, one for call state and one for
 * connectivity. execute handles fire-and-forget actions, and syncExecute returns values to the
 * page. Key events, lifecycle changes, call-state changes and network changes are pushed to the
 * page as SUCCESS results sent to "hdJsConn.*" callbacks through mWebView. onDestroy unregisters
 * the receivers created in pluginInitialize, so it relies on that method having run first.
 */
package com.prinetro.fire233.sdk.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alvador.fengniao.sdk.framework.PoolSdkHelper;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.app.AppResult;
import com.prinetro.fire233.sdk.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class GameAppPlugin extends GamePlugin {
    /**
     * Incoming action strings are compared against these values, not the constant names, so
     * senders must use exactly these strings, including "ratation".
     */
    public static final String POST_ACTION_BACK_BUTTON = "backButton";
    public static final String POST_ACTION_MENU_BUTTON = "menuButton";
    public static final String POST_ACTION_VOLUME_BUTTON = "volumeButton";
    public static final String POST_ACTION_SEARCH = "searchButton";
    public static final String POST_ACTION_KEYBOARD = "keyboard";
    public static final String POST_ACTION_ROTATION = "ratation";
    /**
     * The instances are kept so onDestroy can unregister the same objects that were registered.
     */
    private BroadcastReceiver telephonyReceiver;
    private BroadcastReceiver networkReceiver;
    /**
     * Set in initNetworkReceiver and read by the network receiver each time a broadcast arrives.
     */
    private ConnectivityManager connectivityManager;

    @Override
    public void pluginInitialize() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("backToApp");
        list.add("checkInterface");
        list.add("goToUrl");
        GamePluginConfig.registerAction("App", list);
        initTelephonyReceiver();
        initNetworkReceiver();
    }

    @Override
    public boolean execute(String action, String args, GamePluginCallbackContext callbackContext) throws JSONException {
        // Known actions report handled=true with no further checks. Only unknown actions fall
        // through to the superclass. For goToUrl, args is used directly as the URL.
        boolean handled = true;
        Log.i(TAG, "execute action:" + action);
        if (action.equals("goToUrl")) {
            goToUrl(args);
        } else if (action.equals("backToApp")) {
            backToApp();
        } else if (action.equals("logout")) {
            logout();
        } else if (action.equals("openChannelCenter")) {
            openChannelCenter();

        } else {
            handled = super.execute(action, args, callbackContext);
        }
        return handled;
    }

    @Override
    public Object syncExecute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        // Unknown actions return null and are not passed to the superclass. The boolean from
        // hasChannelCenter is sent to the page as the string "true" or "false".
        Object returnValue = null;
        if (action.equals("checkInterface")) {
            returnValue = checkInterface();
        } else if (action.equals("hasChannelCenter")) {
            returnValue = String.valueOf(hasChannelCenter());
        }
        return returnValue;
    }

    @Override
    public Object onPostResult(String action, GamePluginResult result) {
        Object returnValue = null;
        // The back button forwards the caller's result object and stops here with true. The menu
        // button sends a fresh menu event but still continues to the superclass.
        if (action.equals(POST_ACTION_BACK_BUTTON)) {
            mWebView.sendPluginResult(result, "hdJsConn.backButton", "1");
            returnValue = true;
        } else {
            if (action.equals(POST_ACTION_MENU_BUTTON)) {
                sendMenuButton();
            }
            returnValue = super.onPostResult(action, result);
        }
        return returnValue;
    }

    @Override
    public Object onMessage(String action, Object data) {
        Object returnValue = null;
        // Back and menu are consumed and return true. Keyboard, rotation, search and volume are
        // forwarded and then also passed to the superclass. data is cast to String, so a
        // non-String payload for keyboard, rotation or volume throws ClassCastException.
        if (action.equals(POST_ACTION_BACK_BUTTON)) {
            sendBackButtonResult();
            returnValue = true;
        } else if (action.equals(POST_ACTION_MENU_BUTTON)) {
            sendMenuButton();
            returnValue = true;
        } else {
            if (action.equals(POST_ACTION_KEYBOARD)) {
                sendKeyboard((String) data);
            } else if (action.equals(POST_ACTION_ROTATION)) {
                sendRotation((String) data);
            } else if (action.equals(POST_ACTION_SEARCH)) {
                sendSearchButton();
            } else if (action.equals(POST_ACTION_VOLUME_BUTTON)) {
                sendVolumeButton((String) data);
            }
            returnValue = super.onMessage(action, data);
        }
        return returnValue;
    }

    @Override
    public void onResume(boolean multitasking) {
        // The superclass runs first, then the page is told about the lifecycle change. onPause
        // follows the same order.
        super.onResume(multitasking);
        sendResumeResult();
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        sendPauseResult();
    }

    @Override
    public void onDestroy() {
        Log.d("Test", "onDestroy");
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // needs pluginInitialize to have registered both receivers.
        mActivityInterface.getActivity().unregisterReceiver(telephonyReceiver);
        mActivityInterface.getActivity().unregisterReceiver(networkReceiver);
    }

    /*********************** 功能函数 *****************************/
    private void logout() {
        Log.i(TAG, "hasLogout logout1");
        // Nothing happens unless PoolSdkHelper reports that logout is available.
        if (PoolSdkHelper.hasLogout()) {
            Log.i(TAG, "hasLogout logout2");
            PoolSdkHelper.logout(mActivityInterface.getActivity());
        }
    }

    private boolean hasChannelCenter() {
        Log.i(TAG, "hasChannelCenter:" + PoolSdkHelper.hasChannelCenter());
        return PoolSdkHelper.hasChannelCenter();
    }

    private void openChannelCenter() {
        Log.i(TAG, "openChannelCenter:" + PoolSdkHelper.hasChannelCenter());
        // The center is opened only when the helper reports that it exists; otherwise the call
        // only logs.
        if (PoolSdkHelper.hasChannelCenter()) {
            PoolSdkHelper.openChannelCenter();
        }
    }

    /**
     * 返回当前的接口.
     *
     * @return String - the active actions
     */
    public String checkInterface() {
        return GamePluginConfig.getActiveActions();
    }

    /**
     * 跳转指定url.
     *
     * @param url String
     */
    public void goToUrl(String url) {
        // A null or empty URL is ignored. Otherwise a browsable VIEW intent is started with its
        // component and selector cleared, so the system picks the handler from the URI alone. A
        // URI that no app can handle makes startActivity throw ActivityNotFoundException.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            mActivityInterface.getActivity().startActivity(intent);
        }
    }

    public void backToApp() {
        mActivityInterface.onCloseApp();
    }

    /*
     * 注册呼叫接通/结束信息
     *
     */
    private void initTelephonyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        telephonyReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that are null, have another action or lack the state extra are
                // dropped before the state string is read.
                if (intent == null)
                    return;
                if (!intent.getAction().equals(
                        TelephonyManager.ACTION_PHONE_STATE_CHANGED))
                    return;
                if (!intent.hasExtra(TelephonyManager.EXTRA_STATE))
                    return;

                String callState = intent
                        .getStringExtra(TelephonyManager.EXTRA_STATE);
                // Both ringing and off-hook send startCallButton, idle sends endCallButton, and
                // any other state value sends nothing.
                if (callState
                        .equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    sendStartCallButton();
                } else if (callState
                        .equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    sendStartCallButton();
                } else if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    sendEndCallButton();
                }

            }
        };
        mActivityInterface.getActivity().registerReceiver(telephonyReceiver,
                intentFilter);
    }

    /*
     * 判断设备的网络状况
     *
     */
    private void initNetworkReceiver() {
        connectivityManager = (ConnectivityManager) mActivityInterface
                .getActivity().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Guards against registering a second receiver if this runs again, while
        // connectivityManager is still reassigned on each call.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The intent's extras are ignored. Each broadcast re-reads the currently
                    // active network, so the page gets the state as it is now.
                    updateConnectionInfo(connectivityManager
                            .getActiveNetworkInfo());
                }
            };
            mActivityInterface.getActivity().registerReceiver(
                    networkReceiver, intentFilter);
        }
    }

    private void updateConnectionInfo(NetworkInfo networkInfo) {
        String state = getConnectionInfo(networkInfo);
        // Only the exact string "none" is reported as offline. Any other value becomes the online
        // payload.
        if (state.equals("none")) {
            sendOffline();
        } else {
            sendOnline(state);
        }
    }

    private String getConnectionInfo(NetworkInfo networkInfo) {
        // A null network or one that is not connected gives "none". A connected network gives
        // whatever CommonUtils.getType returns, and if that result is "none" it is also reported
        // as offline by updateConnectionInfo.
        String state = "none";
        if (networkInfo != null) {
            if (!networkInfo.isConnected()) {
                state = "none";
            } else {
                state = CommonUtils.getType(networkInfo);
            }
        }
        return state;
    }

    private void sendBackButtonResult() {
        // Each send* helper builds a SUCCESS AppResult with an empty payload or the given args and
        // delivers it to the named hdJsConn callback, always with "1" as the last argument.
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, "");
        mWebView.sendPluginResult(tmpResult, "hdJsConn.backButton", "1");
    }

    private void sendResumeResult() {
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, "");
        mWebView.sendPluginResult(tmpResult, "hdJsConn.resume", "1");
    }

    private void sendPauseResult() {
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, "");
        mWebView.sendPluginResult(tmpResult, "hdJsConn.pause", "1");
    }

    private void sendMenuButton() {
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, "");
        mWebView.sendPluginResult(tmpResult, "hdJsConn.menuButton", "1");
    }

    private void sendOffline() {
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, "");
        mWebView.sendPluginResult(tmpResult, "hdJsConn.offline", "1");
    }

    private void sendOnline(String args) {
        // The payload is the connection type string from getConnectionInfo.
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, args);
        mWebView.sendPluginResult(tmpResult, "hdJsConn.online", "1");
    }

    private void sendEndCallButton() {
        // Called from the telephony receiver when the call state returns to idle.
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, "");
        mWebView.sendPluginResult(tmpResult, "hdJsConn.endCallButton", "1");
    }

    private void sendStartCallButton() {
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, "");
        mWebView.sendPluginResult(tmpResult, "hdJsConn.startCallButton", "1");
    }

    private void sendKeyboard(String args) {
        // The payload is the String data passed to onMessage with the keyboard action.
        // sendRotation does the same for rotation.
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, args);
        mWebView.sendPluginResult(tmpResult, "hdJsConn.keyboard", "1");
    }

    private void sendRotation(String args) {
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, args);
        mWebView.sendPluginResult(tmpResult, "hdJsConn.rotation", "1");
    }

    private void sendSearchButton() {
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, "");
        mWebView.sendPluginResult(tmpResult, "hdJsConn.searchButton", "1");
    }

    private void sendVolumeButton(String args) {
        // The payload is the String data from onMessage for the volume action, sent unchanged.
        AppResult tmpResult = new AppResult(GamePluginResult.Status.SUCCESS, args);
        mWebView.sendPluginResult(tmpResult, "hdJsConn.volumeButton", "1");
    }

}
