package com.prinetro.fire233.sdk.plugin.ext.info;

/**
 * Game details the page hands over with gameInfo (JSON).
 */
public class GameInfo {
    public String gameId;
    public String gameName;
}
