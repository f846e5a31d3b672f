// Stand-in for the channel SDK's exit-dialog callback type; written from this project's callers only.
package com.alvador.fengniao.sdk.framework;

public interface PoolExitDialogListener {
    /** code 1 means "exit the game". */
    void onDialogResult(int code, String msg);
}
