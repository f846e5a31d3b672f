package com.prinetro.fire233.sdk.plugin.ext.share;

/**
 * What a share sends; its image is fetched before sharing.
 */
public class ShareData {
    public String img_url;
}
