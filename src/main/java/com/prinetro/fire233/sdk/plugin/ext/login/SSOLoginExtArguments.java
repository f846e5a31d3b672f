package com.prinetro.fire233.sdk.plugin.ext.login;

/**
 * Arguments of showSSOLoginViewWithExt.
 */
public class SSOLoginExtArguments {
    public String type;
    public String extData;
}
