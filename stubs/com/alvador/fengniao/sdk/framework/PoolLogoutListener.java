// Stand-in for the channel SDK's logout callback type; written from this project's callers only.
package com.alvador.fengniao.sdk.framework;

public interface PoolLogoutListener {
    void onLogoutSuccess();
}
