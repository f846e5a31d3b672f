package com.prinetro.fire233.sdk.model;

/**
 * An installed app as reported to the page and the report server (JSON).
 */
public class HDAppInfo {
	public String apppackage;
	public String appname;
	public String appversion;
}
