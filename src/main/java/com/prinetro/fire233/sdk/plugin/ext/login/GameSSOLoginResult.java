/*
 * Packages the outcome of a third-party sign-on as a plugin result carrying a JSON string. A
 * success is described by HGameSSOLoginResultData (token, expiry, uid, unionid, platform and
 * code), and a failure by HGameSSOLoginFailData (code plus an origin tag). Each constructor turns
 * its data object into JSON immediately and passes it to the base class as the data argument.
 * getPackageResultStr then hands out the base class's encoded form.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class GameSSOLoginResult extends GamePluginResult {

    /**
     * A null data object throws NullPointerException here, since toJsonString runs before the base
     * constructor.
     */
    public GameSSOLoginResult ( Status status,HGameSSOLoginResultData resultData) {
        super(status,null,null,resultData.toJsonString());
    }

    public GameSSOLoginResult ( Status status,HGameSSOLoginFailData failResultData) {
        super(status,null,null,failResultData.toJsonString());
    }



    @Override
    public String getPackageResultStr () {

        return this.getEncodeData();
    }


    public static class HGameSSOLoginResultData{

        @SerializedName("accesstoken")
        String accesstoken;
        @SerializedName("expiretime")
        String expiretime;
        @SerializedName("code")
        int code;
        @SerializedName("uid")
        String uid;
        @SerializedName("unionid")
        String unionid;
        @SerializedName("platform")
        String platform;

        public void setAccesstoken(String accesstoken){
            this.accesstoken=accesstoken;
        }

        public void setExpiretime(String expiretime){
            this.expiretime=expiretime;
        }

        public void setUid(String uid){
            this.uid=uid;
        }

        public void setPlatform(String platform){
            this.platform=platform;
        }

        public void setUnionid(String unionid){
            this.unionid=unionid;
        }

        public void setCode(int code){
            this.code=code;
        }


        public HGameSSOLoginResultData(){

        }
        String jsonStr;

        public HGameSSOLoginResultData(String jsonStr){
            this.jsonStr=jsonStr;
        }
        /**
         * A non-empty preset jsonStr is preferred; otherwise Gson emits only non-null fields, so
         * uid "42" with code 0 gives {"code":0,"uid":"42"}.
         */
        public String toJsonString(){

            if(!TextUtils.isEmpty(jsonStr)){
                return jsonStr;
            }
            Gson gson = new Gson();
            return gson.toJson(this,this.getClass());
        }
    }

    public static class HGameSSOLoginFailData{
        @SerializedName("code")
        int code;
        @SerializedName("_from")
        String _from;
        public HGameSSOLoginFailData(String _from,int code){
            this.code=code;
            this._from=_from;
        }
        /**
         * The int code is always written, so a failure payload has at least the "code" key.
         */
        public String toJsonString(){
            Gson gson = new Gson();
            return gson.toJson(this,this.getClass());
        }
    }

}
