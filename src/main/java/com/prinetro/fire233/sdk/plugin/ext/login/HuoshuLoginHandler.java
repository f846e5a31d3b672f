/*
 * Runs the platform SDK's login and reports its outcome to the game as a GameHuoshuLoginResult,
 * posted under the name "loginCallback" through GameSDKAndroid.onPostResult. login registers a
 * listener with PoolSdkHelper. The listener's success callback extracts the user type, timestamp,
 * server signature and open id and forwards them to onHuoshuLoginSuccess, and its failure callback
 * forwards to onHuoshuLoginFail. The success, failure and cancel methods are public, so they can
 * also be called directly to post a result.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import android.content.Context;
import android.util.Log;

import com.alvador.fengniao.sdk.framework.PoolLoginInfo;
import com.alvador.fengniao.sdk.framework.PoolLoginListener;
import com.alvador.fengniao.sdk.framework.PoolSdkHelper;
import com.alvador.fengniao.sdk.framework.PoolSdkLog;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class HuoshuLoginHandler {


    private static final String TAG="HuoshuLoginHandler";

    public Context mContext;
    /**
     * Stored but never read; results go out through
     * GameSDKAndroid.onPostResult.
     */
    private GamePluginCallbackContext mCallbackContext;

    public HuoshuLoginHandler(Context mContext, GamePluginCallbackContext callbackContext) {
        this.mContext=mContext;
        this.mCallbackContext=callbackContext;

    }

    /**
     * Returns right after starting the SDK flow; the outcome arrives later through one of the
     * listener methods.
     */
    public void login(){
        PoolSdkLog.logInfo("callback: login:" + System.currentTimeMillis());
        Log.i(TAG, "HuoshuLoginHandler:login");
        PoolSdkHelper.login("登录自定义字段", new PoolLoginListener() {

            @Override
            public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {

                String userType = poolLoginInfo.getUserType();
                String timestamp = poolLoginInfo.getTimestamp();
                String serverSign = poolLoginInfo.getServerSign();
                String openId = poolLoginInfo.getOpenID();
                Log.i(TAG, "HuoshuLoginHandler:openId" +openId);

                System.out.println("登录成功" + "  userType = " + userType + "; timestamp = " + timestamp +
                        "; openId = " + openId);

                onHuoshuLoginSuccess(userType,timestamp,serverSign,openId);

            }

            @Override
            public void onLoginFailed(String errorMsg) {
                Log.i(TAG, "HuoshuLoginHandler:登录失败 errorMsg:" +errorMsg);
                System.out.println("登录失败" + "  = " + errorMsg);
                onHuoshuLoginFail(errorMsg);
            }
        });
    }

    /**
     * Builds the JSON success payload and adds the success code and the SDK's current game channel
     * id, so the receiver gets openId, serverSign, timestamp, userType, code and gamechannelid in
     * one object.
     */
    public void onHuoshuLoginSuccess(String userType,String timestamp,String serverSign,String openId){
        GameHuoshuLoginResult.HGameHuoshuLoginResultData resultData= new GameHuoshuLoginResult.HGameHuoshuLoginResultData();
        resultData.setOpenId(openId);
        resultData.setServerSign(serverSign);
        resultData.setTimestamp(timestamp);
        resultData.setUserType(userType);
        resultData.setCode(GamePluginResult.RESULT_CODE_SUCCESS);
        resultData.setGamechannelid(PoolSdkHelper.getGameChannelId());

        GameHuoshuLoginResult result = new GameHuoshuLoginResult(GamePluginResult.Status.SUCCESS,resultData);
        GameSDKAndroid.onPostResult("loginCallback", result);
    }

    /**
     * Posts an ERROR result whose payload holds only the fail code and the "h5app" origin;
     * errorMessage is not carried into it.
     */
    public void onHuoshuLoginFail(String errorMessage){
        GameHuoshuLoginResult.HGameHuoshuLoginFailData resultData = new GameHuoshuLoginResult.HGameHuoshuLoginFailData("h5app",GamePluginResult.RESULT_CODE_FAIL);
        GameHuoshuLoginResult result = new GameHuoshuLoginResult(GamePluginResult.Status.ERROR , resultData);
        GameSDKAndroid.onPostResult("loginCallback", result);
        Log.i(TAG, "HuoshuLoginHandler:onHuoshuLoginFail" +result);


    }

    /**
     * Has the same shape as the failure path but uses CANCEL status and the cancel code, so the
     * receiver can tell the two apart.
     */
    public void onHuoshuLoginCancel(String errorMessage){
        GameHuoshuLoginResult.HGameHuoshuLoginFailData resultData = new GameHuoshuLoginResult.HGameHuoshuLoginFailData("h5app",GamePluginResult.RESULT_CODE_CANCEL);
        GameHuoshuLoginResult result = new GameHuoshuLoginResult(GamePluginResult.Status.CANCEL , resultData);
        GameSDKAndroid.onPostResult("loginCallback", result);

    }



}
