// Stand-in for the channel SDK's pay callback type; written from this project's callers only.
package com.alvador.fengniao.sdk.framework;

public interface PoolPayListener {
    void onPaySuccess(String paramCustom);

    void onPayFailed(String paramCustom, String errorMsg);
}
