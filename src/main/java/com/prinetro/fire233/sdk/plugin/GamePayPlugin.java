package com.prinetro.fire233.sdk.plugin;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.pay.HuoshuPayHandler;
import com.prinetro.fire233.sdk.plugin.ext.pay.PayArguments;
import com.prinetro.fire233.sdk.util.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePayPlugin extends GamePlugin
{
    public final static String PAY_CALL_BACK = "payCallback";
    
    public GamePayPlugin()
    {
    }

    @Override
    public void pluginInitialize()
    {
        
        ArrayList<String> actionList = new ArrayList<String>();
        actionList.add("checkPay");
        actionList.add("showPayView");
        GamePluginConfig.registerAction("Pay", actionList);
    }

    @Override
    public Object syncExecute(String action, String rawArgs,
            GamePluginCallbackContext callbackContext)
            throws JSONException {
        if(action.equals("checkPay")) {
            return checkPay();
        }
        return super.syncExecute(action, rawArgs, callbackContext);
    }
    
    @Override
    public boolean execute(String action, String rawArgs,
            GamePluginCallbackContext callbackContext) throws JSONException
    {
        LOG.i(TAG, "execute() call to unknown action:" + action);
        boolean result = false;

        if (action.equals("showPayView")) {
            callbackContext.setCallbackName(PAY_CALL_BACK);
            LOG.i(TAG, "execute() call to unknown rawArgs:" + rawArgs);

            Gson g = new Gson();
            PayArguments args = g.fromJson(rawArgs, PayArguments.class);
            
            showPayView(args.payData, args.payType, callbackContext);
            result = true;
        }
        else {
            result = super.execute(action, rawArgs, callbackContext);
        }
        return result;
    }

    @Override
    public Object onPostResult(String callbackName, GamePluginResult result)
    {
        // 处理结果
        if (callbackName.equals(PAY_CALL_BACK) && result != null) {
            mWebView.sendPluginResult(result, PAY_CALL_BACK, "1");
            return true;
        }
        
        return super.onPostResult(callbackName, result);
    }
    
    /**
     * 是否支持支付
     */
    private String checkPay()
    {
        Map<String, Boolean> isSupport = new HashMap<String, Boolean>();
        isSupport.put("alipay_sdk", true);
        isSupport.put("pay_weixin_sdk", false);
        isSupport.put("pay_huoshu_sdk", false);
        isSupport.put("pay_weixin", false);
        isSupport.put("pay_app", false);
        isSupport.put("pay_yinlian", false);
        isSupport.put("pay_ipay", false);

        return new JSONObject(isSupport).toString();
    }
    
    /**
     * 显示支付界面
     * @param payData
     * @param payType
     * @param callbackContext
     */
    private void showPayView(String payData, String payType, GamePluginCallbackContext callbackContext)
    {
        if (!payType.equals("pay_weixin_sdk") && payType.equals("pay_huoshu_sdk")) {
            HuoshuPayHandler hsPayHandler = new HuoshuPayHandler(mActivityInterface.getActivity(), callbackContext);
            hsPayHandler.pay(payData);
        }
    }
}
