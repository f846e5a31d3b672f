package com.prinetro.fire233.sdk.plugin.core;

import org.json.JSONArray;

/**
 * The arguments of a js call, as the JSON array the page sent.
 */
public class GamePluginArgs {

    private final JSONArray baseArgs;

    public GamePluginArgs(JSONArray args) {
        this.baseArgs = args;
    }
}
