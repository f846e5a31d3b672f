// Stand-in for the channel SDK's entry point (sign-in and billing), written from this project's callers:
// login answers a guest of this install, pay answers unpaid, there is no channel centre and no own exit dialog.
package com.alvador.fengniao.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.prinetro.fire233.sdk.util.MD5Helper;

public class PoolSdkHelper {
    private static final int INIT_SUCCESS = 11;
    private static final String GUEST_USER_TYPE = "guest";
    /** The errorMsg of every pay answer; the paramCustom is the order's custom field. */
    private static final String PAY_UNPAID = "unpaid";

    private static Context sContext;
    private static PoolLogoutListener sLogoutListener;

    public static void init(Activity activity, PoolSDKCallBackListener listener) {
        remember(activity);
        PoolSdkLog.logInfo("init, gamechannelid=" + getGameChannelId());
        listener.poolSdkCallBack(INIT_SUCCESS, "init success");
    }

    public static void setLogoutCallback(PoolLogoutListener listener) {
        sLogoutListener = listener;
    }

    /** Answers at once with a guest of this install; fails if init has not run. */
    public static void login(String custom, PoolLoginListener listener) {
        PoolSdkLog.logInfo("login custom=" + custom);
        Context context = sContext;
        if (context == null) {
            listener.onLoginFailed("init has not been called");
            return;
        }
        String openId = Installation.reportDeviceId(context).replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        PoolLoginInfo info = new PoolLoginInfo();
        info.setUserType(GUEST_USER_TYPE);
        info.setOpenID(openId);
        info.setTimestamp(timestamp);
        info.setServerSign(MD5Helper.generateMD5FromString(openId + timestamp));
        listener.onLoginSuccess(info);
    }

    public static boolean hasLogout() {
        return true;
    }

    /** Calls the listener stored by setLogoutCallback, if any. */
    public static void logout(Activity activity) {
        remember(activity);
        PoolSdkLog.logInfo("logout");
        PoolLogoutListener listener = sLogoutListener;
        if (listener != null) {
            listener.onLogoutSuccess();
        }
    }

    /** Nothing is ever paid: answers onPayFailed(custom of the order, "unpaid"). */
    public static void pay(PoolPayInfo payInfo, PoolPayListener listener) {
        PoolSdkLog.logInfo("pay " + payInfo);
        listener.onPayFailed(payInfo.getCustom(), PAY_UNPAID);
    }

    public static void submitRoleData(PoolRoleInfo roleInfo, PoolRoleListener listener) {
        PoolSdkLog.logInfo("submitRoleData " + roleInfo);
        listener.onRoleDataSuccess(roleInfo.getCustom());
    }

    public static boolean hasChannelCenter() {
        return false;
    }

    public static void openChannelCenter() {
        PoolSdkLog.logInfo("openChannelCenter: this channel has no centre");
    }

    public static boolean hasExitDialog() {
        return false;
    }

    /** Not reached while hasExitDialog() is false; answers "exit" (code 1) if called. */
    public static void showExitDialog(PoolExitDialogListener listener) {
        listener.onDialogResult(1, "exit");
    }

    public static void exitGame(PoolExitListener listener) {
        PoolSdkLog.logInfo("exitGame");
        listener.onExitGame();
    }

    public static String getGameChannelId() {
        return PoolSdkConfig.getConfigByKey("gamechannelid");
    }

    public static String getChannelParameter1() {
        return PoolSdkConfig.getConfigByKey("channelparameter1");
    }

    public static String getChannelParameter2() {
        return PoolSdkConfig.getConfigByKey("channelparameter2");
    }

    public static void onStart() {
        PoolSdkLog.logInfo("onStart");
    }

    public static void onStop() {
        PoolSdkLog.logInfo("onStop");
    }

    public static void onPause() {
        PoolSdkLog.logInfo("onPause");
    }

    public static void onResume() {
        PoolSdkLog.logInfo("onResume");
    }

    public static void onRestart() {
        PoolSdkLog.logInfo("onRestart");
    }

    public static void onDestroy() {
        PoolSdkLog.logInfo("onDestroy");
    }

    public static void onNewIntent(Intent intent) {
        PoolSdkLog.logInfo("onNewIntent " + intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PoolSdkLog.logInfo("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        PoolSdkLog.logInfo("onConfigurationChanged " + newConfig);
    }

    public static void onSaveInstanceState(Bundle outState) {
        PoolSdkLog.logInfo("onSaveInstanceState");
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        PoolSdkLog.logInfo("onRestoreInstanceState");
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        PoolSdkLog.logInfo("onWindowFocusChanged " + hasFocus);
    }

    public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        PoolSdkLog.logInfo("onWindowAttributesChanged");
    }

    private static void remember(Activity activity) {
        sContext = activity.getApplicationContext();
    }
}
