package com.prinetro.fire233.sdk.plugin.ext.info;

/**
 * A player's role as the page submits it; the two times are numeric strings.
 */
public class HuoshuRoleData {
    public String roleID;
    public String roleLevel;
    public String roleSex;
    public String roleName;
    public String serverID;
    public String serverName;
    public String custom;
    public String roleCTime;
    public String partyName;
    public String roleType;
    public String roleChangeTime;
    public String vipLevel;
    public String diamond;
    public String moneyType;
}
