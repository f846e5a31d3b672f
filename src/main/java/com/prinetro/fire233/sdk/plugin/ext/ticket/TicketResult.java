/*
 * Wraps ticket data as a plugin result whose data string is JSON, and getPackageResultStr returns
 * getEncodeData() for it. TicketResultData either returns a JSON string supplied to it verbatim or
 * serializes its own fields with Gson under the given snake_case keys.
 */
package com.prinetro.fire233.sdk.plugin.ext.ticket;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class TicketResult extends GamePluginResult {

    public TicketResult(Status status, TicketResultData data) {
        // Code and message are empty strings, and data must be non-null because toJsonString is
        // called on it here.
        super(status, "", "", data.toJsonString());
    }

    @Override
    public String getPackageResultStr() {
        return getEncodeData() ;
    }

    public static class TicketResultData {

        public String jsonData;

        public TicketResultData(String jsonData) {
            this.jsonData = jsonData;
        }


        public String toJsonString() {
            // A non-empty jsonData wins and the ticket fields are ignored.
            if (!TextUtils.isEmpty(jsonData)) return jsonData;
            Gson gson = new Gson();
            // Default Gson omits null fields, so jsonData is left out when null but written as
            // "jsonData":"" when it is empty.
            return gson.toJson(this, getClass());
        }

        @SerializedName("app_key")
        public String app_key;
        @SerializedName("nonce")
        public String nonce;
        @SerializedName("signature")
        public String signature;
        @SerializedName("ticket")
        public String ticket;
        @SerializedName("timestamp")
        public String timestamp;
        @SerializedName("user_type")
        public String user_type;
    }
}
