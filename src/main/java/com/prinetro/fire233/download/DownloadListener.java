package com.prinetro.fire233.download;

/**
 * Callbacks of a DownloadThread; they run on the download thread.
 */
public interface DownloadListener {
    void onProgress(long current, long totalLength);

    void onSuccess(DownloadBaseInfo downloadInfo);

    void onError(String errorMessage);

    void onPause(DownloadThread.State state);
}
