package com.prinetro.fire233.sdk.model;

import org.apache.http.HttpEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * A request body that ApiRequest posts: the form built from the fields that were set, plus any
 * extra pairs.
 */
public interface InputBuilder {

	HttpEntity buildEntity() throws UnsupportedEncodingException;

	HttpEntity buildEntity(ArrayList<NameValueObj> extParams) throws UnsupportedEncodingException;

	class NameValueObj {
		public String key;
		public String value;
	}
}
