// Stand-in for the channel SDK's role-data callback type; written from this project's callers only.
package com.alvador.fengniao.sdk.framework;

public interface PoolRoleListener {
    void onRoleDataSuccess(String paramCustom);
}
