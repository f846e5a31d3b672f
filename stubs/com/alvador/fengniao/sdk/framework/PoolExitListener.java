// Stand-in for the channel SDK's exit callback type; written from this project's callers only.
package com.alvador.fengniao.sdk.framework;

public interface PoolExitListener {
    void onExitGame();
}
