package com.prinetro.fire233.sdk.plugin.ext.info;

/**
 * Page settings the page hands over with pageConfig (JSON).
 */
public class PageInfo {
    /** "0" portrait, "1" landscape, "2" both. */
    public String display;
    /** The page handles the back key itself. */
    public boolean overBackButton;
}
