/*
 * Exposes methods to page JavaScript through the WebView @JavascriptInterface annotation and turns
 * each call into a request for the GameBridge, made of a service name, an action name, a fresh
 * random callback id and a string of arguments. Calls with no result go through jsExec, while
 * calls that hand a value back to the page go through jsExecSync and return its string, sometimes
 * parsed as a boolean. Arguments are an empty string, a raw string from the page, or JSON built
 * from several parameters. The service and action names must match what the receiving plugins
 * registered, such as Info with gameInfo and pageInfo, or Login with showLoginView.
 */
package com.prinetro.fire233.sdk.plugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.plugin.ext.shortcut.ShortCutData;
import com.prinetro.fire233.sdk.plugin.core.GameBridge;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameExposedJsApi {

    /**
     * Bridge that every exposed method forwards to; it is set by the constructor and shared by all
     * calls coming from the page.
     */
    private GameBridge mBridge = null;
    private static final String TAG = "GameExposedJsApi";

    public GameExposedJsApi(GameBridge bridge) {
        mBridge = bridge;
    }

    @JavascriptInterface
    public void backToApp() throws JSONException{
        String service = "App";
        String action = "backToApp";
        String arguments = "";
        // Each call gets its own id from genRandomCallbackId; this class only passes the id along
        // and keeps no record of it to match a later reply.
        String callbackId = genRandomCallbackId();
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public void logout() throws JSONException {
        String service = "App";
        String action = "logout";
        String arguments = "";
        String callbackId = genRandomCallbackId();
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public boolean hasChannelCenter() throws JSONException {
        String service = "App";
        String action = "hasChannelCenter";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        // Boolean.parseBoolean gives true only for the text "true" in any letter case, so a null,
        // empty or other reply from the bridge reads as false.
        return Boolean.parseBoolean(mBridge.jsExecSync(service, action, callbackId, arguments));
    }

    @JavascriptInterface
    public void openChannelCenter() throws JSONException {
        String service = "App";
        String action = "openChannelCenter";
        String arguments = "";
        String callbackId = genRandomCallbackId();
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public String checkInterface() throws JSONException {
        String service = "App";
        String action = "checkInterface";
        String arguments = "";
        String callbackId = genRandomCallbackId();
        // The bridge's reply is returned unchanged, so the page receives whatever string the App
        // service produced for checkInterface, including null.
        return mBridge.jsExecSync(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public String checkPay() throws JSONException {
        String service = "Pay";
        String action = "checkPay";
        String arguments = "";
        String callbackId = genRandomCallbackId();
        return mBridge.jsExecSync(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public void createShortCut(String iconName, String iconUrl, String iconImageUrl) throws JSONException {
        String service = "ShortCut";
        String action = "createShortCut";
        String callbackId = genRandomCallbackId();
        // The three page strings go into a ShortCutData and are sent as Gson JSON; iconUrl fills
        // url and iconImageUrl fills logoUrl, which is not the order of the parameters.
        ShortCutData shortCutData = new ShortCutData();
        shortCutData.name = iconName;
        shortCutData.logoUrl = iconImageUrl;
        shortCutData.url = iconUrl;
        Gson gson = new Gson();
        String arguments = gson.toJson(shortCutData);
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public void gameInfo(String gameInfo) throws JSONException {
        String service = "Info";
        String action = "gameInfo";
        String callbackId = genRandomCallbackId();
        // The page string is sent as is; GameInfoPlugin parses it with Gson as a GameInfo, and an
        // empty string there clears the stored game info.
        String arguments = gameInfo;
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public void getTicket() throws JSONException {
        String service = "Ticket";
        String action = "getTicket";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public void goToUrl(String url) throws JSONException {
        String service = "App";
        String action = "goToUrl";
        String callbackId = genRandomCallbackId();
        String arguments = url;
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public void pageConfig(String pageConfig) throws JSONException {
        String service = "Info";
        // The exposed name is pageConfig but the action is pageInfo, the name GameInfoPlugin
        // registered under Info; the string is parsed there as a PageInfo that can change the
        // screen orientation.
        String action = "pageInfo";
        String callbackId = genRandomCallbackId();
        String arguments = pageConfig;
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public void showLoginView() throws JSONException {
        String service = "Login";
        String action = "showLoginView";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public void showSSOLoginView(String type) throws JSONException {
        Log.e("TEST","showSSOLoginView");
        String service = "SSOLogin";
        String action = "showSSOLoginView";
        String callbackId = genRandomCallbackId();
        // The login type from the page is passed as the whole argument string, with no JSON
        // wrapping.
        String arguments = type;
        Log.e("jsCallArgument:", arguments);
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    @JavascriptInterface
    public void showSSOLoginViewWithExt(String type, String ext) throws JSONException {
        String service = "SSOLogin";
        String action = "showSSOLoginViewWithExt";
        String callbackId = genRandomCallbackId();
        // jsExec takes a single argument string, so both parameters are packed into one JSON
        // object, with ext stored under the key extData; for example, type "a" and ext "b" give an
        // object holding "type":"a" and "extData":"b".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("extData", ext);
        JSONObject arguments = new JSONObject(params);
        mBridge.jsExec(service, action, callbackId, arguments.toString());
    }

    @JavascriptInterface
    public void showShareView(String shareData) throws JSONException {

    }

    @JavascriptInterface
    public void showPayView(String payData, String payType) throws JSONException {
        String service = "Pay";
        String action = "showPayView";
        String callbackId = genRandomCallbackId();
        // The same packing applies as in showSSOLoginViewWithExt, with the keys payData and
        // payType named after the parameters.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("payData", payData);
        params.put("payType", payType);
        JSONObject arguments = new JSONObject(params);
        mBridge.jsExec(service, action, callbackId, arguments.toString());
    }

    @JavascriptInterface
    public void submitRoleData(String roleData, String callType) throws JSONException {
        String service = "RoleData";
        String action = "submitRoleData";
        String callbackId = genRandomCallbackId();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roleData", roleData);
        params.put("callType", callType);
        // Both values are logged before they are packed into the object under roleData and
        // callType.
        Log.i("jsCallArgument:", "submitRoleData roleData:" + roleData + " callType:" + callType);
        JSONObject arguments = new JSONObject(params);
        mBridge.jsExec(service, action, callbackId, arguments.toString());
    }

    /**
     * 获取微客户端信息
     */
    @JavascriptInterface
    public String getMicroClientInfo() throws JSONException {
        String service = "MC";
        String action = "getMicroClientInfo";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        // The reply is returned as the bridge gives it, with no String.valueOf, so a null reply
        // reaches the page as null.
        return mBridge.jsExecSync(service, action, callbackId, arguments);
    }

    /**
     * 更新微客户端
     */
    @JavascriptInterface
    public void onUpdateMicroClient(String packageUrl) throws JSONException {
        String service = "MC";
        String action = "onUpdateMicroClient";
        String callbackId = genRandomCallbackId();
        String arguments = packageUrl;
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    /**
     * 清理微客户端缓存
     */
    @JavascriptInterface
    public void onClearMicroClientCache(boolean isReserve) throws JSONException {
        String service = "MC";
        String action = "onClearMicroClientCache";
        String callbackId = genRandomCallbackId();
        // String.valueOf turns the flag into the text "true" or "false", because jsExec takes only
        // a string.
        String arguments = String.valueOf(isReserve);
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    /**
     * 安装微客户端
     */
    @JavascriptInterface
    public void onInstallMicroClient() throws JSONException {
        String service = "MC";
        String action = "onInstallMicroClient";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    /**
     * 微客户端是否使用XWalk内核
     */
    @JavascriptInterface
    public void isMicroClientXWalkCore() throws JSONException {
        String service = "MC";
        String action = "isMicroClientXWalkCore";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        mBridge.jsExec(service, action, callbackId, arguments);
    }

    /**
     * 获取友盟推送Token
     */
    @JavascriptInterface
    public String getUmengToken() throws JSONException {
        String service = "MC";
        String action = "getUmengToken";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        return mBridge.jsExecSync(service, action, callbackId, arguments);
    }

    /**
     * 渠道SDK是否支持强制登陆
     */
    @JavascriptInterface
    public boolean isSupportForceLogin() throws JSONException {
        String service = "MC";
        String action = "isSupportForceLogin";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        // As in hasChannelCenter, anything other than a case-insensitive "true" from the bridge,
        // null included, yields false.
        return Boolean.parseBoolean(mBridge.jsExecSync(service, action, callbackId, arguments));
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() throws JSONException {
        String service = "MC";
        String action = "getDeviceInfo";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        // String.valueOf turns a null reply into the four-letter text "null" instead of returning
        // null, unlike getMicroClientInfo and getUmengToken, which pass the reply on unchanged.
        return String.valueOf(mBridge.jsExecSync(service, action, callbackId, arguments));
    }

    /**
     * 获取已安装应用信息
     */
    @JavascriptInterface
    public String getInstalledApp() throws JSONException {
        String service = "MC";
        String action = "getInstalledApp";
        String callbackId = genRandomCallbackId();
        String arguments = "";
        // As in getDeviceInfo, a null reply from the bridge reaches the page as the text "null".
        return String.valueOf(mBridge.jsExecSync(service, action, callbackId, arguments));
    }

    /**
     * Builds a 10-character id by drawing each character uniformly from the 36 lowercase letters
     * and digits with a new Random; for example, draws of 0, 26 and 35 give 'a', '0' and '9'.
     * There are 36^10 possible ids, and nothing here checks for repeats.
     */
    private String genRandomCallbackId() {
        int length = 10;
        String source = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random rd = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = rd.nextInt(source.length());
            buffer.append(source.charAt(number));
        }
        return buffer.toString();
    }
}
