package com.prinetro.fire233.sdk.plugin.ext.pay;

/**
 * An order as the page hands it to the channel pay.
 */
public class HuoshuPayData {
    public String amount;
    public String serverID;
    public String serverName;
    public String roleID;
    public String roleName;
    public String roleLevel;
    public String productID;
    public String productName;
    public String productDesc;
    public String exchange;
    public String custom;
}
