// Stand-in for the channel SDK's init callback type; written from this project's callers only.
package com.alvador.fengniao.sdk.framework;

public interface PoolSDKCallBackListener {
    /** code 11 means the SDK finished its init. */
    void poolSdkCallBack(int code, String msg);
}
