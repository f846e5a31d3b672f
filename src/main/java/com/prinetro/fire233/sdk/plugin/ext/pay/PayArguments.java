package com.prinetro.fire233.sdk.plugin.ext.pay;

/**
 * Arguments of showPayView: the order as a JSON string and the pay type.
 */
public class PayArguments {
    public String payData;
    public String payType;
}
