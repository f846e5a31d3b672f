/*
 * Models a reply with a code, a message and a nested game record, plus an Input that builds a
 * UTF-8 URL-encoded form for the request. The reply message is read from the key "message", not
 * "msg". Input sends the app key only if setAppKey was called, then appends any extra
 * caller-supplied pairs.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class NewGameRequest {
	@SerializedName("code")
	public int code = 0;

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

	public NewGameData getNewGameData() {
		return data;
	}

	public void setNewGameData(NewGameData versionCheckData) {
		this.data = versionCheckData;
	}

	@SerializedName("message")
	public String message = "";

	/**
	 * The field starts as an empty NewGameData, so getNewGameData returns a non-null object when
	 * the reply has no "data" key.
	 */
	@SerializedName("data")
	public NewGameData data = new NewGameData();

	public static class NewGameData {
		@SerializedName("id")
		public int id = 0;
		@SerializedName("name")
		public String name = "";
		@SerializedName("url")
		public String url = "";
		@SerializedName("logo")
		public String logo = "";
		@SerializedName("summary")
		public String summary = "";
	}

	public static class Input implements InputBuilder {
		/**
		 * Used as a set of names whose setters were called; it is package-private, unlike the
		 * private maps in the other models.
		 */
		HashMap<String, Integer> inputSet = new HashMap<String, Integer>();

		public Input() {

		}

		@SerializedName("appkey")
		public String appkey = "";

		public void setAppKey(String appKey) {
			this.appkey = appKey;
			inputSet.put("appkey", 1);
		}

		public String getAppkey() {
			return appkey;
		}

		@Override
		public HttpEntity buildEntity() throws UnsupportedEncodingException {
			return buildEntity(null);
		}

		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> pairs)
				throws UnsupportedEncodingException {
			// The app key goes first, then each entry of pairs in list order. Duplicate keys are
			// all sent. For example, setAppKey("k") with pairs [(a,1)] encodes as appkey=k&a=1. A
			// null pairs list, as passed by the no-arg overload, adds nothing.
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			if (inputSet.containsKey("appkey")) {
				params.add(new BasicNameValuePair("appkey", this.appkey));
			}
			if (pairs != null) {
				for (NameValueObj obj : pairs) {
					params.add(new BasicNameValuePair(obj.key, obj.value));
				}
			}
			return new UrlEncodedFormEntity(params, "utf-8");
		}

	}
}
