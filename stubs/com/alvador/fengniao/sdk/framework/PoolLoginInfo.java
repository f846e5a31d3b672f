// Stand-in for the channel SDK's login result; holds what the stand-in login answers.
package com.alvador.fengniao.sdk.framework;

public class PoolLoginInfo {
    private String userType;
    private String timestamp;
    private String serverSign;
    private String openID;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getServerSign() {
        return serverSign;
    }

    public void setServerSign(String serverSign) {
        this.serverSign = serverSign;
    }

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }
}
