package com.prinetro.fire233.sdk.plugin.ext.mc;

/**
 * The micro client as getMicroClientInfo reports it to the page (JSON).
 */
public class MicroClientInfo {
    public String mc_app_id;
    public String mc_game_id;
    public String mc_core_type;
    public String mc_name;
    public String sdk_version;
    public String mc_version;
    public String mc_cpu;
}
