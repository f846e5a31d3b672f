/*
 * Pairs a service name with either a plugin class name, created later by reflection, or a ready
 * plugin instance, plus an onLoad flag for creation at startup.
 */
package com.prinetro.fire233.sdk.plugin.core;

/**
 * Plugin entry associations.
 * 插件入口类对应关系 - 插件构造
 */
public class GamePluginEntry {

    public String service;
    public String pluginClass;
    public boolean onLoad;
    public GamePlugin plugin;

    public GamePluginEntry(String service, String pluginClass, boolean onLoad) {
        this(service, pluginClass, onLoad, null);
    }
    /**
     * The instance must be non-null; its class name is recorded and onLoad is true.
     */
    public GamePluginEntry(String service, GamePlugin plugin) {
        this(service, plugin.getClass().getName(), true, plugin);
    }

    public GamePluginEntry(String service, String pluginClass, boolean onLoad, GamePlugin plugin) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onLoad = onLoad;
        this.plugin = plugin;
    }
}
