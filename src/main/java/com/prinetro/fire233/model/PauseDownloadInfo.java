package com.prinetro.fire233.model;

import com.prinetro.fire233.download.DownloadBaseInfo;
import com.prinetro.fire233.download.DownloadThread;

/**
 * A paused download as DownloadService stores it (JSON under "last_download_info"), so that
 * MicroClientManager can resume it with its ETag and byte counts.
 */
public class PauseDownloadInfo extends DownloadBaseInfo {

    public PauseDownloadInfo(DownloadThread.State state) {
        baseUrl = state.baseUrl;
        baseFilePath = state.baseFilePath;
        baseFileName = state.baseFileName;
        headerETag = state.mHeaderETag;
        currentBytes = state.mCurrentBytes;
        totalBytes = state.mTotalBytes;
    }
}
