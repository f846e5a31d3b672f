/*
 * Packages the outcome of a platform login as a plugin result whose data is a JSON string. A
 * success goes through HGameHuoshuLoginResultData, which is filled by setters and serialized by
 * Gson unless a ready JSON string was given. A failure goes through HGameHuoshuLoginFailData,
 * which holds only a code and an origin tag. Either constructor serializes its data object at once
 * and hands the text to the base class, and getPackageResultStr returns the base's encoded form of
 * it.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class GameHuoshuLoginResult extends GamePluginResult {

    /**
     * resultData must not be null, because toJsonString is called while the super arguments are
     * being built.
     */
    public GameHuoshuLoginResult ( Status status,HGameHuoshuLoginResultData resultData) {
        super(status,null,null,resultData.toJsonString());
    }

    public GameHuoshuLoginResult ( Status status,HGameHuoshuLoginFailData failResultData) {
        super(status,null,null,failResultData.toJsonString());
    }



    @Override
    public String getPackageResultStr () {

        return this.getEncodeData();
    }


    public static class HGameHuoshuLoginResultData{

        @SerializedName("openId")
        String openId;
        @SerializedName("serverSign")
        String serverSign;
        @SerializedName("code")
        int code;
        @SerializedName("timestamp")
        String timestamp;
        @SerializedName("userType")
        String userType;
        @SerializedName("gamechannelid")
        String gamechannelid;

        public void setGamechannelid(String gamechannelid){
            this.gamechannelid=gamechannelid;
        }

        public void setCode(int code){
            this.code=code;
        }

        public void setUserType(String userType){
            this.userType=userType;
        }

        public void setTimestamp(String timestamp){
            this.timestamp=timestamp;
        }

        public void setServerSign(String serverSign){
            this.serverSign=serverSign;
        }

        public void setOpenId(String openId){
            this.openId=openId;
        }

        public HGameHuoshuLoginResultData(){

        }
        /**
         * When set through the one-argument constructor, this text replaces the setter fields
         * entirely.
         */
        String jsonStr;

        public HGameHuoshuLoginResultData(String jsonStr){
            this.jsonStr=jsonStr;
        }
        /**
         * A non-empty jsonStr is returned verbatim; otherwise Gson writes the annotated fields and
         * skips null strings, so setOpenId("u1") with code 1 gives {"openId":"u1","code":1}.
         */
        public String toJsonString(){

            if(!TextUtils.isEmpty(jsonStr)){
                return jsonStr;
            }
            Gson gson = new Gson();
            return gson.toJson(this,this.getClass());
        }
     }

    public static class HGameHuoshuLoginFailData{
        @SerializedName("code")
        int code;
        @SerializedName("_from")
        String _from;
        public HGameHuoshuLoginFailData(String _from,int code){
            this.code=code;
            this._from=_from;
        }
        public String toJsonString(){
            Gson gson = new Gson();
            return gson.toJson(this,this.getClass());
        }
    }

}
