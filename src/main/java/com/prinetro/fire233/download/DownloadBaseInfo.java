package com.prinetro.fire233.download;

/**
 * What a download is about: where it comes from, where it goes and how far it got. DownloadService
 * fills it from its intent, DownloadThread works on it, and it is posted on EventBus when done.
 */
public class DownloadBaseInfo {
    public String baseUrl;
    /** Folder of the file, ending with a separator. */
    public String baseFilePath;
    public String baseFileName;
    /** Expected MD5 hex of the file; empty means no check. */
    public String baseFileMD5;
    /** ETag of a partial file; set means the download resumes. */
    public String headerETag;
    public long currentBytes;
    public long totalBytes;
    /** Set when the download goes on in the background: the finished file is installed at once. */
    public volatile boolean inBackground;
}
