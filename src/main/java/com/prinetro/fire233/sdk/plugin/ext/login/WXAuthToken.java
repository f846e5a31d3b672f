/*
 * Models an OAuth token exchange: WXAuthToken is the Gson-mapped response (access and refresh
 * token, expiry, openid, scope, unionid), and Input builds the form-encoded request body. Input's
 * setters record each field they set in inputMap, and buildEntity emits only those fields, as
 * UTF-8 form pairs.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import com.google.gson.annotations.SerializedName;
import com.prinetro.fire233.sdk.model.InputBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class WXAuthToken {

    /**
     * Every field starts as an empty string, so a key missing from the parsed response reads back
     * as "" rather than null, because Gson creates the object through its no-argument constructor.
     */
    @SerializedName("access_token")
    private String access_token = "";

    @SerializedName("expires_in")
    private String expires_in = "";

    @SerializedName("refresh_token")
    private String refresh_token = "";

    @SerializedName("openid")
    private String openid = "";

    @SerializedName("scope")
    private String scope = "";

    @SerializedName("unionid")
    private String unionid = "";

    public String getAccess_token(){
        return access_token;
    }
    public void setAccess_token(String access_token){
        this.access_token=access_token;
    }
    public String getExpires_in() {
        return expires_in;
    }
    public void setExpires_in(String expires_in){
        this.expires_in=expires_in;
    }
    public String getRefresh_token() {
        return refresh_token;
    }
    public void setRefresh_token(String refresh_token){
        this.refresh_token=refresh_token;
    }
    public String getOpenid() {
        return openid;
    }
    public void setOpenid(String openid){
        this.openid=openid;
    }
    public String getScope(){
        return scope;
    }
    public void setScope(String scope){
        this.scope=scope;
    }

    public String getUnionid(){
        return unionid;
    }
    public void setUnionid(String unionid){
        this.unionid=unionid;
    }

    public static class Input implements InputBuilder{

        /**
         * Presence set keyed by parameter name; the value 1 only marks that the setter was called,
         * so a field set to "" is still sent while an unset one is left out.
         */
        private HashMap<String,Integer> inputMap=new HashMap<>();

        @SerializedName("appid")
        private String appid = "";

        @SerializedName("secret")
        private String secret = "";

        @SerializedName("code")
        private String code = "";

        @SerializedName("grant_type")
        private String grant_type = "";

        public void setAppid(String appid){

            this.appid=appid;
            inputMap.put("appid",1);
        }

        public void setSecret(String secret){

            this.secret=secret;
            inputMap.put("secret",1);
        }

        public void setCode(String code){

            this.code=code;
            inputMap.put("code",1);
        }

        public void setGrant_type(String grant_type){

            this.grant_type=grant_type;
            inputMap.put("grant_type",1);
        }
        /**
         * Same as the list overload called with null.
         */
        public HttpEntity buildEntity () throws UnsupportedEncodingException{
            return this.buildEntity(null);
        }
        /**
         * Adds pairs in a fixed order (appid, secret, code, grant_type) whatever order the setters
         * ran in, so setCode("a b") then setAppid("x") gives appid=x&code=a+b. Calling a setter
         * twice sends only its last value, once.
         */
        public HttpEntity buildEntity (ArrayList<NameValueObj> pairs) throws UnsupportedEncodingException{
            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            if(inputMap.containsKey("appid")) {
                params.add(new BasicNameValuePair("appid", appid));
            }
            if(inputMap.containsKey("secret")) {
                params.add(new BasicNameValuePair("secret",secret));
            }
            if(inputMap.containsKey("code")) {
                params.add(new BasicNameValuePair("code", code));
            }
            if(inputMap.containsKey("grant_type")) {
                params.add(new BasicNameValuePair("grant_type", grant_type));
            }


            // With no setter called the list is empty and the entity has an empty body.
            return new UrlEncodedFormEntity(params, "utf-8");
        }
    }


}
