// Stand-in for the channel SDK's login callback type; written from this project's callers only.
package com.alvador.fengniao.sdk.framework;

public interface PoolLoginListener {
    void onLoginSuccess(PoolLoginInfo poolLoginInfo);

    void onLoginFailed(String errorMsg);
}
