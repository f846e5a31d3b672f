/*
 * Carries one plugin outcome as a status, a message, a message for display and data text, and
 * packs them into the JSON object that js callbacks receive. The data is either a plain string or
 * a JSONObject serialized at construction.
 */
package com.prinetro.fire233.sdk.plugin.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public  class GamePluginResult {

    protected int status;
    protected String message;
    protected String showMessage;

    public static final int MESSAGE_TYPE_STRING = 1;
    public static final int MESSAGE_TYPE_JSON = 2;
    public static final int MESSAGE_TYPE_NULL = 3;
    protected int dataType;
    protected String strDataMessage;
    protected String encodeDataMessage;

    /**
     * Result codes reported to js
     */
    public static int RESULT_CODE_CANCEL = -1;
    public static int RESULT_CODE_FAIL = -2;
    public static int  RESULT_CODE_SUCCESS = 0;

    public enum Status
    {
        SUCCESS,
        CANCEL,
        ERROR,
        CLASS_NOT_FOUND_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION
    }

    /**
     * Indexed by Status ordinal, so the entries must stay in the enum's order.
     */
    public static String StatusMessages[] = new String[] {
            "Success",
            "Cancel",
            "Error",
            "Class not found",
            "Invalid action",
            "JSON error"
    };

    public GamePluginResult(Status status) {
        this(status,StatusMessages[status.ordinal()]);
    }

    public GamePluginResult(Status status, String message){
        this(status, message, message);
    }

    public GamePluginResult(Status status, String message, String showMessage){
        this(status, message, showMessage, "");
    }

    /**
     * A null strData sets the type to MESSAGE_TYPE_NULL; the shorter constructors pass "", so
     * their data is an empty string.
     */
    public GamePluginResult(Status status, String message, String showMessage, String strData){
        this.status = status.ordinal();
        this.message = message;
        this.showMessage = showMessage;
        this.strDataMessage = strData;
        this.dataType = strData == null ? MESSAGE_TYPE_NULL : MESSAGE_TYPE_STRING;

    }

    public GamePluginResult(Status status, String message, String showMessage, JSONObject jsonData){
        this.status = status.ordinal();
        this.message = message;
        this.showMessage = showMessage;
        this.dataType = MESSAGE_TYPE_JSON;
        //jsonData must not be null
        this.encodeDataMessage = jsonData.toString();
    }

    /**
     * @return processed status code
     */
    public int getStatus(){
        // Maps to the codes js sees: CANCEL gives -1, SUCCESS gives 0, and every other status
        // gives -2; for example JSON_EXCEPTION, ordinal 5, gives -2.
        return status == Status.CANCEL.ordinal() ? RESULT_CODE_CANCEL :
                  status == Status.SUCCESS.ordinal() ? RESULT_CODE_SUCCESS : RESULT_CODE_FAIL;
    }

    public int getDataType(){
        return dataType;
    }

    public String getStrData() {
        return strDataMessage;
    }

    public String getShowMessage(){
        return showMessage;
    }

    public String getEncodeData() {
        // The JSON constructor fills encodeDataMessage; string results leave it null and fall back
        // to the plain string.
        return encodeDataMessage == null ? strDataMessage : encodeDataMessage;
    }

    public String getMessage(){
        return message;
    }

    public String getPackageResultStr() {
        return getPackageResultJSON().toString();
    }

    /**
     * For new GamePluginResult(Status.INVALID_ACTION) this yields code "-2", message and
     * showMessage "Invalid action", and data ""; the code is stored as a string.
     */
    public JSONObject getPackageResultJSON() {
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("code", String.valueOf(this.getStatus()));
        resultMap.put("message", this.getMessage());
        resultMap.put("showMessage", this.getShowMessage());
        resultMap.put("data", this.getEncodeData());
        return new JSONObject(resultMap);
    }
}
