/*
 * Models a reply with a status code and message, a device descriptor of four string fields, and a
 * form builder that can send an app list and an info string. As in the other models, Gson maps the
 * fields through their annotated keys, and the Input setters mark names in a map. buildEntity
 * turns only the marked names into pairs of a UTF-8 URL-encoded form.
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

public class InstalledApps {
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

	@SerializedName("msg")
	public String message = "";

	/**
	 * The fields default to "" so Gson sends empty strings for anything not set. setApp_id writes
	 * the "appid" field.
	 */
	public static class InstalledAppDeviceInfo {
		@SerializedName("info")
		public String info = "";
		@SerializedName("pt")
		public String pt = "";
		@SerializedName("appid")
		public String appid = "";
		@SerializedName("id")
		public String id = "";

		public void setId(String id) {
			this.id = id;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public void setApp_id(String app_id) {
			this.appid = app_id;
		}

		public void setPt(String pt) {
			this.pt = pt;
		}
	}

	public static class Input implements InputBuilder {
		/**
		 * Setters put their parameter name here as a key, and buildEntity sends only those keys.
		 * The value 1 is never read.
		 */
		private HashMap<String, Integer> inputMap = new HashMap<String, Integer>();

		public HttpEntity buildEntity() throws UnsupportedEncodingException {
			return buildEntity(null);
		}

		@SerializedName("list")
		public String list = "";

		public void setList(String list) {
			this.list = list;
			inputMap.put("list", 1);
		}

		@SerializedName("info")
		public String info = "";

		public void setInfo(String info) {
			this.info = info;
			inputMap.put("info", 1);
		}

		/**
		 * The pair order is fixed, with list before info, whatever order the setters ran in. For
		 * example, setInfo("a") followed by setList("b") encodes as list=b&info=a.
		 */
		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> pairs)
				throws UnsupportedEncodingException {
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			if (inputMap.containsKey("list")) {
				params.add(new BasicNameValuePair("list", list));
			}
			if (inputMap.containsKey("info")) {
				params.add(new BasicNameValuePair("info", info));
			}
			return new UrlEncodedFormEntity(params, "utf-8");

		}
	}
}
