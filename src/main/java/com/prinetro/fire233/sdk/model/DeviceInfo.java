/*
 * Models a server reply that carries only a status code and message, a request type with string
 * device fields, and a form builder for a single info value. Gson fills the reply fields from the
 * "code" and "msg" keys and writes the request fields under the short keys in their annotations.
 * The Input builder records which setters were called in a map, and buildEntity later reads that
 * map to decide which pairs go into a UTF-8 URL-encoded form body.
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

public class DeviceInfo {
	/**
	 * Gson keeps the defaults 0 and "" when the reply has no "code" or "msg" key, because the
	 * class has an implicit no-arg constructor that runs these initializers.
	 */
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
	 * Every field starts as "" rather than null, so Gson writes an unset field as an empty string
	 * instead of omitting it. Setter and key names differ: setIdMd5 fills the "idmd5" key,
	 * setApp_id fills "appid" and setLastTrafficBytes fills "tfc".
	 */
	public static class DeviceInfoRequest {
		@SerializedName("nt")
		public String network = "";
		@SerializedName("im")
		public String imei = "";
		@SerializedName("mac")
		public String mac = "";
		@SerializedName("id")
		public String id = "";
		@SerializedName("ver")
		public String ver = "";
		@SerializedName("info")
		public String info = "";
		@SerializedName("tfc")
		public String lastTrafficBytes = "";
		@SerializedName("idmd5")
		public String id_md5 = "";
		@SerializedName("pt")
		public String pt = "";
		@SerializedName("appid")
		public String appid = "";

		public void setNetwork(String network) {
			this.network = network;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setVer(String ver) {
			this.ver = ver;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public void setIdMd5(String id_md5) {
			this.id_md5 = id_md5;
		}

		public void setLastTrafficBytes(String lastTrafficBytes) {
			this.lastTrafficBytes = lastTrafficBytes;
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
		 * Only the keys matter here, so the map works as a set of names whose setters were called.
		 * The stored value is always 1 and is never read.
		 */
		private HashMap<String, Integer> inputMap = new HashMap<String, Integer>();

		/**
		 * Delegates with a null pair list, so the form holds only the fields marked in inputMap.
		 */
		public HttpEntity buildEntity() throws UnsupportedEncodingException {
			return buildEntity(null);
		}

		/**
		 * This annotation affects only Gson serialization of Input; the form body below uses its
		 * own literal key "info".
		 */
		@SerializedName("info")
		public String info = "";

		public void setInfo(String info) {
			this.info = info;
			inputMap.put("info", 1);
		}

		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> pairs)
				throws UnsupportedEncodingException {
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			// The check is on whether setInfo was called, not on the value, so setInfo("") still
			// sends an empty "info" pair. If the setter was never called, the entity is an empty
			// form.
			if (inputMap.containsKey("info")) {
				params.add(new BasicNameValuePair("info", info));
			}
			return new UrlEncodedFormEntity(params, "utf-8");
		}
	}
}
