/*
 * Parses a JSON payment request with Gson into HuoshuPayData, copies its fields into a PoolPayInfo
 * and starts a payment through PoolSdkHelper.pay. The SDK listener's success or failure callback
 * is turned into a GamePluginResult and sent through the callback context given at construction.
 * When that context is null, the outcome is only logged.
 */
package com.prinetro.fire233.sdk.plugin.ext.pay;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.alvador.fengniao.sdk.framework.PoolPayInfo;
import com.alvador.fengniao.sdk.framework.PoolPayListener;
import com.alvador.fengniao.sdk.framework.PoolSdkHelper;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class HuoshuPayHandler {
    public static final String TAG = "huoshupay-sdk" ;
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
    private static final int RQF_EXIST = 3;
    private Context mContext;
    private GamePluginCallbackContext mCallbackContext;
    public HuoshuPayHandler(Context context, GamePluginCallbackContext callbackContext) {
        mContext = context;
        mCallbackContext = callbackContext;
    }
    public void pay(String payData) {
        Log.i(TAG, "execute pay:" + payData);
        Gson gson = new Gson();
        // Gson maps JSON keys onto HuoshuPayData fields by field name, and keys that are not
        // present leave their fields at default values.
        HuoshuPayData huoshuPayData = gson.fromJson(payData, HuoshuPayData.class);
        Log.i(TAG, "execute pay2:" + huoshuPayData);
        huoshuPay(huoshuPayData);

    }

    private void huoshuPay(HuoshuPayData huoshuPayData) {
        final PoolPayInfo pInfo = new PoolPayInfo();
        pInfo.setAmount(huoshuPayData.amount);
        pInfo.setServerID(huoshuPayData.serverID);
        pInfo.setServerName(huoshuPayData.serverName);
        pInfo.setRoleID(huoshuPayData.roleID);
        pInfo.setRoleName(huoshuPayData.roleName);
        pInfo.setRoleLevel(huoshuPayData.roleLevel);
        pInfo.setProductID(huoshuPayData.productID);
        pInfo.setProductName(huoshuPayData.productName);
        pInfo.setProductDesc(huoshuPayData.productDesc);
        pInfo.setExchange(huoshuPayData.exchange);
        pInfo.setCustom(huoshuPayData.custom);
        // The listener's callbacks arrive when the SDK reports the outcome, and each callback
        // receives the custom string set on pInfo.
        PoolSdkHelper.pay(pInfo, new PoolPayListener() {
            @Override
            public void onPaySuccess(String paramCustom) {
                Log.i(TAG, "execute pay onPaySuccess:" + paramCustom);
                System.out.println("支付成功  = " + paramCustom);
                sendHuoshuPaySuccessResult(paramCustom);
            }
            @Override
            public void onPayFailed(String paramCustom, String errorMsg) {
                Log.i(TAG, "execute pay onPayFailed:" + errorMsg);
                System.out.println("支付失败  = " + paramCustom + "; errorMsg = " + errorMsg);
                sendHuoshuPayFailResult(paramCustom);
            }
        });
    }

    private void sendHuoshuPaySuccessResult(String payResultData) {
        if(mCallbackContext != null) {
            // The custom string returned by the SDK becomes the result's data, so the caller can
            // match the result to its order.
            GamePluginResult result = new GamePluginResult(GamePluginResult.Status.SUCCESS, "success", "支付成功",payResultData);
            mCallbackContext.sendPluginResult(result);
        }
    }

    private void sendHuoshuPayFailResult(String payResultData) {
        if(mCallbackContext != null) {
            // The failure message embeds the custom string rather than errorMsg, which is only
            // logged, so custom "order42" yields the message "fail:order42".
            GamePluginResult result = new GamePluginResult(GamePluginResult.Status.ERROR, "fail:"+payResultData, "支付失败", payResultData);
            mCallbackContext.sendPluginResult(result);
        }
    }
}
