/*
 * Models a version-check exchange with a server. The outer class and its nested data class are
 * filled by Gson from a JSON reply whose keys come from the SerializedName annotations. The nested
 * Input class gathers request fields and turns them into a form-encoded HTTP body. Input's setters
 * record each field they set in a shared map, and buildEntity reads that map, so only fields set
 * through a setter are sent, in a fixed order, followed by any extra pairs.
 */
package com.prinetro.fire233.model;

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

/**
 * Top-level reply holding a numeric code, a message and a data object; every field starts with a
 * non-null default, which Gson keeps when a key is missing from the JSON because it builds the
 * object through the no-argument constructor.
 */
public class VersionCheck {

    @SerializedName("code")
    public int code = 0;
    @SerializedName("message")
    public String message = "";
    @SerializedName("data")
    public VersionCheckData data = new VersionCheckData();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public VersionCheckData getVersionCheckData() {
        return data;
    }

    public void setVersionCheckData(VersionCheckData data) {
        this.data = data;
    }

    /**
     * Payload of the reply; is_new and is_force are read as JSON integers and returned as raw
     * numbers, while is_browser_style is read as a JSON boolean.
     */
    public static class VersionCheckData {

        @SerializedName("is_new")
        public int is_new = 0;
        @SerializedName("update_url")
        public String update_url = "";
        @SerializedName("update_desc")
        public String update_desc = "";
        @SerializedName("is_force")
        public int is_force = 0;
        @SerializedName("loading")
        public String loading = "";

        @SerializedName("game_version")
        public String game_version = "";

        @SerializedName("is_browser_style")
        public boolean is_browser_style = false;

        @SerializedName("xwalk_url")
        public String xwalk_url = "";

        public int getIsNew() {
            return is_new;
        }

        public void setIsNew(int is_new) {
            this.is_new = is_new;
        }

        public String getUpdateurl() {
            return update_url;
        }

        public void setUpdateurl(String update_url) {
            this.update_url = update_url;
        }

        public String getUpdatedesc() {
            return update_desc;
        }

        public void setUpdatedesc(String update_desc) {
            this.update_desc = update_desc;
        }

        public int getIsforce() {
            return is_force;
        }

        public void setIsforce(int is_force) {
            this.is_force = is_force;
        }

        public String getGameVersion() {
            return game_version;
        }

        public String getLoading() {
            return loading;
        }

        public void setIs_browser_style(boolean is_browser_style) {
            this.is_browser_style = is_browser_style;
        }

        public boolean is_browser_style() {
            return is_browser_style;
        }

        public String getXwalk_url() {
            return xwalk_url;
        }

        public void setXwalk_url(String xwalk_url) {
            this.xwalk_url = xwalk_url;
        }
    }

    /**
     * The body built by buildEntity uses its own literal keys, which match the SerializedName keys
     * on these fields, so a renamed key must be changed in both places.
     */
    public static class Input implements InputBuilder {

        @SerializedName("appid")
        public int appid = 0;

        @SerializedName("gameid")
        public int gameid = 0;

        @SerializedName("applicationversion")
        public String applicationversion = "";

        @SerializedName("type")
        public String type;

        @SerializedName("cpu")
        public String cpu;

        /**
         * Only key presence is read; the stored value is always 1, and calling a setter twice
         * still leaves one entry. Assigning a public field directly does not mark it, so that
         * value is not sent.
         */
        HashMap<String, Integer> inputSet = new HashMap();

        /**
         * Each setter stores its value and then marks its key, which is what makes buildEntity
         * include the field.
         */
        public void setType(String type) {
            this.type = type;
            this.inputSet.put("type", Integer.valueOf(1));
        }

        public int getAppid() {
            return appid;
        }

        public void setAppid(int appid) {
            this.appid = appid;
            this.inputSet.put("appid", Integer.valueOf(1));
        }

        public String getApplicationversion() {
            return applicationversion;
        }

        public void setApplicationversion(String applicationversion) {
            this.applicationversion = applicationversion;
            this.inputSet.put("applicationversion", Integer.valueOf(1));
        }

        public int getGameid() {
            return gameid;
        }

        public void setGameid(int gameid) {
            this.gameid = gameid;
            this.inputSet.put("gameid", Integer.valueOf(1));
        }

        public String getCpu() {
            return cpu;
        }

        public void setCpu(String cpu) {
            this.cpu = cpu;
            this.inputSet.put("cpu", Integer.valueOf(1));
        }

        /**
         * Same as passing null: only the marked fields, with no extra pairs.
         */
        public HttpEntity buildEntity() throws UnsupportedEncodingException {
            return this.buildEntity(null);
        }

        /**
         * Adds marked fields in the order gameid, appid, applicationversion, type, cpu, then the
         * extras as given, so an extra with a key already present is sent twice rather than
         * replacing it. For example, after setAppid(5) and setCpu("arm") with no extras the body
         * is appid=5&cpu=arm.
         */
        public HttpEntity buildEntity(ArrayList<InputBuilder.NameValueObj> extParams) throws UnsupportedEncodingException {
            List<BasicNameValuePair> params = new LinkedList();
            if (this.inputSet.containsKey("gameid")) {
                params.add(new BasicNameValuePair("gameid", String.valueOf(this.gameid)));
            }
            if (this.inputSet.containsKey("appid")) {
                params.add(new BasicNameValuePair("appid", String.valueOf(this.appid)));
            }
            if (this.inputSet.containsKey("applicationversion")) {
                params.add(new BasicNameValuePair("applicationversion", String.valueOf(this.applicationversion)));
            }
            if (this.inputSet.containsKey("type")) {
                // If setType(null) was called, the key is still marked and String.valueOf turns
                // the null into the text "null".
                params.add(new BasicNameValuePair("type", String.valueOf(this.type)));
            }
            if (this.inputSet.containsKey("cpu")) {
                params.add(new BasicNameValuePair("cpu", String.valueOf(this.cpu)));
            }
            if (extParams != null) {
                for (InputBuilder.NameValueObj obj : extParams) {
                    params.add(new BasicNameValuePair(obj.key, obj.value));
                }
            }
            // Names and values are percent-encoded as UTF-8 form data; the declared exception
            // comes only from an unsupported charset name.
            return new UrlEncodedFormEntity(params, "utf-8");
        }
    }

}
