/*
 * Handles the two SSO login show actions and routes their results back to the web view. For either
 * action, execute first sets the callback name to PLUGIN_SSO_LOGIN_CALL_BACK; the extended action
 * also parses a type and extra data from JSON. onPostResult watches for results posted under the
 * internal name ssoLoginCallback and resends them to the web view under
 * PLUGIN_SSO_LOGIN_CALL_BACK. Any other action or callback name goes to the base class.
 */
package com.prinetro.fire233.sdk.plugin;

import android.content.Intent;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.login.SSOLoginExtArguments;

import java.util.ArrayList;

import org.json.JSONException;

public class GameSSOLoginPlugin extends GamePlugin {

    /**
     * This is the internal callback name that onPostResult matches. It differs from the page-side
     * name, which results are resent under.
     */
    public static final String SSO_LOGIN_CALL_BACK = "ssoLoginCallback";

    private static final String SSO_LOGIN_TYPE_QQ = "qq";
    private static final String SSO_LOGIN_TYPE_WEIXIN = "weixin";
    private static final String SSO_LOGIN_TYPE_WEIBO = "weibo";

    @Override
    public void pluginInitialize() {
        ArrayList<String> regAction = new ArrayList<>();
        // showSSOLoginView
        regAction.add(GamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW);
        // Only showSSOLoginView is registered, so the WithExt action is still handled by execute
        // but does not appear in getActiveActions.
        GamePluginConfig.registerAction(GamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_NAME, regAction);
    }

    @Override
    public boolean execute(String action, String args, GamePluginCallbackContext callbackContext) throws JSONException {
        // Only the branches that defer to super.execute set this value, because the plain show
        // action returns true directly.
        boolean ret = false;
        if(action.equals(GamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW)) {
            // route the result to the js sso login callback
            callbackContext.setCallbackName(GamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK);
            showSSOLoginView(args, callbackContext);
            return true;
        } else if(action.equals(GamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW_WITH_EXT)) {
            callbackContext.setCallbackName(GamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK);
            Gson gson = new Gson();
            // args must be a JSON object with type and extData fields. If args is null or empty,
            // arg is null and the next line throws NullPointerException.
            SSOLoginExtArguments arg = gson.fromJson(args, SSOLoginExtArguments.class);
            showSSOLoginViewWithExt(arg.type,arg.extData,callbackContext);
            // Unlike the plain show action, this branch also passes the action to the base class
            // and returns the base class's answer.
            ret = super.execute(action, args, callbackContext);
        } else {
            ret = super.execute(action, args, callbackContext);
        }
        return ret;
    }

    @Override
    public Object onPostResult(String callbackName, GamePluginResult pluginResult) {
        Object ret;
        // Both conditions must hold. A null result, or any other callback name, is handed to the
        // base class.
        if(callbackName.equals(SSO_LOGIN_CALL_BACK) && pluginResult != null) {
            /** 登陆方式回调。*/
            mWebView.sendPluginResult(pluginResult,GamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK,"1");
            // Returns a boxed Boolean true in place of the base class's result once the result has
            // been forwarded.
            return true;
        } else {
            ret = super.onPostResult(callbackName, pluginResult);
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * 显示登陆框。
     * @param type
     * @param callbackContext
     */
    private void showSSOLoginView(final String type, GamePluginCallbackContext callbackContext) {
    }


    /**
     * 带扩展数据的登陆接口。
     * @param type
     * @param extDataStr
     * @param callbackContext
     */
    private void showSSOLoginViewWithExt(final String type,String extDataStr,GamePluginCallbackContext callbackContext) {
    }
}
