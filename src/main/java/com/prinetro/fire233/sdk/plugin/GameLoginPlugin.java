/*
 * Handles the Login service's showLoginView action by starting a login through HuoshuLoginHandler,
 * and sends the login result back to the page. execute sets a callback name on the context, and
 * onPostResult looks for that same name. A non-null result posted under loginCallback goes to the
 * web view, and anything else falls through to the base class.
 */
package com.prinetro.fire233.sdk.plugin;

import android.util.Log;

import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.login.HuoshuLoginHandler;

import java.util.ArrayList;

import org.json.JSONException;

public class GameLoginPlugin extends GamePlugin {

    public static final String LOGIN_CALL_BACK = "loginCallback";

    private static final String TAG = "GameLoginPlugin";

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add("showLoginView");
        GamePluginConfig.registerAction("Login", actions);
    }

    @Override
    public boolean execute(String action, String rawArgs,
            GamePluginCallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        if (action.equals("showLoginView")) {
            Log.e("test","execute loginCallback");
            // The name is set before the handler receives the context, so a result posted under
            // that name is the one onPostResult matches.
            callbackContext.setCallbackName(LOGIN_CALL_BACK);
            onHuoshuLogin(callbackContext);
        } else {
            ret = super.execute(action, rawArgs, callbackContext);
        }
        return ret;
    }

    @Override
    public Object onPostResult(String callbackName, GamePluginResult result) {
        Object ret = null;
        // 将登录结果回传给网页
        if (callbackName.equals(LOGIN_CALL_BACK) && result != null) {
            mWebView.sendPluginResult(result, LOGIN_CALL_BACK, "1");
            // true marks the result as delivered here; for other names or a null result, the base
            // class decides.
            ret = true;
        } else {
            ret = super.onPostResult(callbackName, result);
        }
        return ret;
    }

    /**
     * 呼起fire233登录
     */
    private void onHuoshuLogin(GamePluginCallbackContext callbackContext) {
        Log.i(TAG, "onHuoshuLogin:" +callbackContext.getCallbackName());
        HuoshuLoginHandler handler = new HuoshuLoginHandler(mActivityInterface.getActivity(), callbackContext);
        handler.login();
    }

}
