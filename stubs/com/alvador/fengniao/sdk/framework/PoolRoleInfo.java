// Stand-in for the channel SDK's role record; setters are the ones this project's callers use.
package com.alvador.fengniao.sdk.framework;

public class PoolRoleInfo {
    private String roleID;
    private String roleLevel;
    private String roleSex;
    private String roleName;
    private String serverID;
    private String serverName;
    private String custom;
    private long roleCTime;
    private String partyName;
    private String roleType;
    private long roleChangeTime;
    private String vipLevel;
    private String diamond;
    private String moneyType;
    private String callType;

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleSex(String roleSex) {
        this.roleSex = roleSex;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getCustom() {
        return custom;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public void setRoleChangeTime(long roleChangeTime) {
        this.roleChangeTime = roleChangeTime;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    @Override
    public String toString() {
        return "PoolRoleInfo{"
                + "roleID=" + roleID
                + ", roleLevel=" + roleLevel
                + ", roleSex=" + roleSex
                + ", roleName=" + roleName
                + ", serverID=" + serverID
                + ", serverName=" + serverName
                + ", custom=" + custom
                + ", roleCTime=" + roleCTime
                + ", partyName=" + partyName
                + ", roleType=" + roleType
                + ", roleChangeTime=" + roleChangeTime
                + ", vipLevel=" + vipLevel
                + ", diamond=" + diamond
                + ", moneyType=" + moneyType
                + ", callType=" + callType + "}";
    }
}
