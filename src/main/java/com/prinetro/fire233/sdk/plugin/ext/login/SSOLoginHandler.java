/*
 * Abstract base for third-party sign-on handlers: login here only shows a short toast, and
 * subclasses supply the success, failure, cancel and auth-response callbacks.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import android.content.Context;
import android.widget.Toast;

public abstract class SSOLoginHandler {

    public static final String SSO_WEIBO="WEIBO_APP";
    public static final String SSO_QQ="QQ_APP";
    public static final String SSO_WEIXIN="WEIXIN";
    public static final String SSO_TENCENT="TENCENT";

    public Context mContext;


    public SSOLoginHandler(Context mContext) {
        this.mContext=mContext;

    }

    /**
     * A subclass that overrides this to start its own flow must call super to keep the toast.
     */
    public void login(){

        Toast.makeText(mContext,"正在跳至第三方登录",Toast.LENGTH_SHORT).show();
    }
    public abstract void onSSOLoginSuccess(String accesstoken,String expiretime,String uid,String unionid);
    public abstract void onSSOLoginFail(String errorMessage);
    public abstract void onSSOLoginCancel(String errorMessage);
    public abstract void onHandleAuthResponse(Object resp);



}
