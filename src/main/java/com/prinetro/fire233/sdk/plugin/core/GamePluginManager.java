/*
 * Keeps two maps keyed by service name: registered entries, and the plugins already created and
 * initialized. getPlugin creates a plugin on first use, either from a supplied instance or by
 * reflection on the entry's class name, initializes it with the web view and activity interface,
 * and caches it. exec and execSync route js calls to that plugin, turning unhandled actions and
 * exceptions into error results sent back through a GamePluginCallbackContext. Lifecycle, message
 * and intent calls fan out only to plugins already in the cache.
 */
package com.prinetro.fire233.sdk.plugin.core;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.util.LOG;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Registers plugins and dispatches js calls to them.
 */

public class GamePluginManager {

    private static String TAG = "GamePluginManager";
    /**
     * One entry per service; adding another entry with the same service replaces the earlier one.
     */
    private final HashMap<String, GamePluginEntry> entryMap = new HashMap<String, GamePluginEntry>();
    private final HashMap<String, GamePlugin> pluginMap = new HashMap<String, GamePlugin>();
    private GameWebView mWebView;
    private GameInterface mActivityInterface;

    /**
     * The web view and interface are stored before setPluginEntries because addService initializes
     * supplied plugin instances with them.
     */
    public GamePluginManager ( GameWebView webView, GameInterface gameInterface, List<GamePluginEntry> pluginEntries ) {
        mWebView = webView;
        mActivityInterface = gameInterface;
        setPluginEntries(pluginEntries);
    }

    /**
     * Tears down the cached plugins and recreates the onLoad ones; entries are kept, and an entry
     * holding a supplied instance yields that same instance again.
     */
    public void init() {
        onPause(false);
        onDestroy();
        pluginMap.clear();
        startupPlugins();
    }

    /**
     * Only created plugins are dropped; entryMap keeps earlier entries whose services are not in
     * the new list. When called from the constructor the cache is empty, so the pause and destroy
     * loops do nothing.
     */
    public void setPluginEntries(List<GamePluginEntry> pluginEntries) {
        onPause(false);
        onDestroy();
        pluginMap.clear();

        for (GamePluginEntry pluginEntry : pluginEntries) {
            this.addService(pluginEntry);
        }
    }

    /**
     *  Add a plugin for exec() to be able to instantiate via reflection.
     */
    public void addService(String service, String className) {
        GamePluginEntry entry = new GamePluginEntry(service, className, true);
        this.addService(entry);
    }

    /**
     * Add a plugin for exec() to be able to instantiate via reflection.
     * @param entry The plugin entry.
     */
    public void addService(GamePluginEntry entry) {
        this.entryMap.put(entry.service, entry);
        // A supplied instance is initialized and cached at once; a class-only entry waits until
        // getPlugin creates it.
        if(entry.plugin != null) {
            entry.plugin.privateInitialize(mWebView, mActivityInterface);
            pluginMap.put(entry.service, entry.plugin);
        }
    }

    /**
     * Get the plugin object that implements the service.
     * If the plugin object does not already exist, then create it.
     * If the plugin doesn't exist, then return null.
     * 获取实现服务插件对象,如果该插件不存在,那么返回空
     * @param service The name of the service.
     * @return GamePlugin or null
     */
    public GamePlugin getPlugin(String service) {
        GamePlugin plugin = pluginMap.get(service);
        // On a cache miss the entry is used to build and cache the plugin, so later calls for the
        // service return the cached object.
        if (plugin == null) {
            GamePluginEntry entry = entryMap.get(service);
            if (entry == null) {
                return null;
            }
            if(entry.plugin != null) {
                plugin = entry.plugin;
            } else {
                // Null when the class is missing, not a GamePlugin, or cannot be constructed;
                // the service then has no plugin.
                plugin = instantiatePlugin(entry.pluginClass);
                if (plugin == null) {
                    return null;
                }
            }
            // privateInitialize also runs initialize and pluginInitialize before the plugin is
            // placed in the cache.
            plugin.privateInitialize(mWebView, mActivityInterface);
            pluginMap.put(service, plugin);
        }
        return plugin;
    }

    /**
     * Instantiates every plugin whose entry is marked onLoad.
     */
    public void startupPlugins() {
        // HashMap order, so startup order does not follow registration order.
        for ( GamePluginEntry entry : entryMap.values()) {
            if(entry.onLoad) {
                getPlugin(entry.service);
            }
        }
    }


    public void exec(final String service, final String action,  final String callbackId, final String jsonArgs) {
        LOG.i(TAG, "exec() call to  plugin:" + service);
        GamePlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin:" + service);
            // No plugin names a js callback for this result, so it cannot be sent; the call ends
            // here.
            new GamePluginResult(GamePluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
            return;
        }

        // The context has a callback id but no callback name; the plugin sets the name before
        // sending, as GameTicketPlugin does.
        final GamePluginCallbackContext callbackContext = new GamePluginCallbackContext(callbackId, mWebView);
        Log.i(TAG,"huoshu:exec action "+plugin);
        try {
            long pluginStartTime = System.currentTimeMillis();

            // Any other exception answers js with ERROR under the callback name the plugin set.
            final boolean wasValidAction = plugin.execute(action, jsonArgs, callbackContext);

            Log.i(TAG,"huoshu:exec actionValid "+wasValidAction);
            long duration = System.currentTimeMillis() - pluginStartTime;

            // false means the plugin did not handle the action, as with the GamePlugin default, so
            // js gets INVALID_ACTION.
            if (!wasValidAction) {
                GamePluginResult cr = new GamePluginResult(GamePluginResult.Status.INVALID_ACTION);
                callbackContext.sendPluginResult(cr);
            }
        } catch (JSONException e) {
            // Reached when the argument text is not a JSON array: for example, jsonArgs "{}" fails
            // the JSONArray parse in GamePlugin.execute, and js gets JSON_EXCEPTION.
            GamePluginResult cr = new GamePluginResult(GamePluginResult.Status.JSON_EXCEPTION);
            callbackContext.sendPluginResult(cr);

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.sendPluginResult(new GamePluginResult(GamePluginResult.Status.ERROR));
        }
    }

    /**
     * Runs the plugin's syncExecute on the caller's thread with no callback context and returns
     * its result as a string: "" for an unknown service, and null when the plugin throws
     * JSONException.
     */
    public String execSync(String service, String action, String callbackId, String jsonArgs) {
        GamePlugin plugin = getPlugin(service);

        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin:" + service);
            new GamePluginResult(GamePluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
            return "";
        }
        String ret = null;
        try {

            long pluginStartTime = System.currentTimeMillis();
            Object obj = plugin.syncExecute(action, jsonArgs, null);
            long duration = System.currentTimeMillis() - pluginStartTime;
            LOG.d(TAG, "exec sync duration:" + duration);
            // Only a String or null passes this cast; any other type, including the Boolean false
            // from GamePlugin's default syncExecute, throws ClassCastException, which is not
            // caught here.
            ret = (String) obj;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void onResume(boolean multitasking) {
        for ( GamePlugin plugin : pluginMap.values()) {
            plugin.onResume(multitasking);
        }
    }

    public void onPause(boolean multitasking) {
        for ( GamePlugin plugin : pluginMap.values()) {
            plugin.onPause(multitasking);
        }
    }

    public void onDestroy() {
        for ( GamePlugin plugin : pluginMap.values()) {
            plugin.onDestroy();
        }
    }

    /**
     * The activity interface answers first; plugins are asked only if it returns null, and the
     * first non-null plugin reply wins, in HashMap order.
     */
    public Object postMessage(String id, Object data) {
        Object obj = this.mActivityInterface.onMessage(id, data);
        if(obj == null) {
            for ( GamePlugin plugin : pluginMap.values()) {
                obj = plugin.onMessage(id, data);
                if(obj != null) {
                    return obj;
                }
            }
        }
        return obj;
    }

    /**
     * Returns the first non-null reply from a cached plugin, or null when none answers; which
     * plugin is asked first is not defined.
     */
    public Object onPostResult(String actionName, GamePluginResult pluginResult) {
        Log.e("actionName",actionName);
        Object obj;
        for ( GamePlugin plugin : pluginMap.values()) {
            Log.e("GamePlugin",plugin.toString());
            obj = plugin.onPostResult(actionName,pluginResult);
            if(obj != null) {
                return obj;
            }
        }
        return null;
    }

    public void onNewIntent(Intent intent) {
        for ( GamePlugin plugin : pluginMap.values()) {
            plugin.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for ( GamePlugin plugin : pluginMap.values()) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onReset() {
        for ( GamePlugin plugin : pluginMap.values()) {
            plugin.onReset();
        }
    }

    /**
     * Returns null for an empty name, an unknown class, a class that is not a GamePlugin, or one
     * without an accessible no-argument constructor; exceptions thrown by the constructor itself
     * are not caught.
     */
    private GamePlugin instantiatePlugin(String className) {
        GamePlugin ret = null;
        try {
            Class<?> c = (!TextUtils.isEmpty(className)) ? Class.forName(className) : null;
            if ((c != null) && GamePlugin.class.isAssignableFrom(c)) { ret = (GamePlugin) c.newInstance(); }
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
