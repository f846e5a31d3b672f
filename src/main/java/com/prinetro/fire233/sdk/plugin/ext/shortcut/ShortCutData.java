package com.prinetro.fire233.sdk.plugin.ext.shortcut;

/**
 * A desktop shortcut to a game: its name, the game URL and the icon URL.
 */
public class ShortCutData {
    public String name;
    public String url;
    public String logoUrl;
}
