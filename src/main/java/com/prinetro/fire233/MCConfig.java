/*
 * Holds the game configuration in one lazily created shared instance, which the XML parser fills
 * and the rest of the app reads through getInstance. It stores content metadata and icon fields,
 * share and pay entries looked up by their name, and free-form preferences. Preferences are kept
 * as strings under lowercased keys and parsed back by typed getters that take a default.
 * getMcIndexUrl does not return the stored URL as is: it fills in a channel parameter and may
 * append query parameters.
 */
package com.prinetro.fire233;

import com.alvador.fengniao.sdk.framework.PoolSdkHelper;

import java.util.HashMap;

public class MCConfig {
    public static final String MC_CORE_TYPE_NORMAL = "webview";
    public static final String MC_CORE_TYPE_XWALK = "xwalk";

    public static final String MC_OPEN_GAME_TYPE_NORMAL = "webview";
    public static final String MC_OPEN_GAME_TYPE_XWALK = "xwalk";
    public static final String MC_OPEN_GAME_TYPE_X5 = "x5";

    private static MCConfig mInstance ;
    private MCConfig() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * values set by the parser are visible to all readers.
     */
    public static MCConfig getInstance() {
        if (mInstance == null) {
            mInstance = new MCConfig();
        }

        return mInstance;
    }

    /**
    * (name;)用于描述游戏名称
    */
    private String mcName;

    /**
     * (version;)游戏版本
     */
    private String mcVersion;

    /**
     * (description;)游戏描述
     */
    private String mcDescription;

    /**
     * (appVersion;)当前app版本
     */
    private String mcAppVersion;

    /**
     * (gameId;)游戏id
     */
    private String mcGameId;

    /**
     * (appId;)游戏的app id
     */
    private String mcAppId;

    /**
     * (indexUrl;)游戏首页的url
     */
    private String mcIndexUrl;

    /**
     * (coreType;)使用的内核类型
     */
    private String mcCoreType;

    /**
     * (openGameType;)调起游戏的方式
     */
    private String mcOpenGameType;

    /**
     * (iconName;)icon文件名，不包含扩展名。
     */
    private String iconName;

    /**
     * (iconType;)icon文件类型
     */
    private String iconType;

    /**
     * (suffix;)icon文件名的后缀。
     */
    private String iconSuffix;

    /**
     * Keyed by each item's name, so a second item with the same name replaces the first.
     */
    private HashMap<String, MCShareItem> sharePrefs;

    private HashMap<String, MCPayItem> payPrefs;

    /**
     * Keys are lowercased by setPref, so lookups through the getters ignore case; values are
     * stored as text.
     */
    public HashMap<String, String> prefs;

    /**
     * Value holder for one share entry, set only through the constructor and read through getters.
     */
    public static class MCShareItem {
        /**
         * (name;)分享项的名字，作为查找的键
         */
        private String name;

        /**
         * (id;)id
         */
        private String id;

        /**
         * (key;)key
         */
        private String key;

        /**
         * (callback;)回调地址
         */
        private String callback;

        /**
         * (scope;)分享到范围
         */
        private String scope;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getCallback() {
            return callback;
        }

        public String getScope() {
            return scope;
        }

        public MCShareItem(String name, String id, String key, String callback, String scope) {
            this.name = name;
            this.id = id;
            this.key = key;
            this.callback = callback;
            this.scope = scope;
        }
    }

    /**
     * Value holder for one pay entry, built like MCShareItem but without a callback.
     */
    public static class MCPayItem {
        /**
         * (name;)支付项的名字，作为查找的键
         */
        private String name;
        /**
         * (id;)支付的id
         */
        private String id;

        /**
         * (key;)支付需要的key
         */
        private String key;

        /**
         * (scope;)支付的范围
         */
        private String scope;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getScope() {
            return scope;
        }

        public MCPayItem(String name, String id, String key, String scope) {
            this.name = name;
            this.id = id;
            this.key = key;
            this.scope = scope;
        }
    }

    public String getMcName() {
        return mcName;
    }

    public void setMcName(String mcName) {
        this.mcName = mcName;
    }

    public String getMcVersion() {
        return mcVersion;
    }

    public void setMcVersion(String mcVersion) {
        this.mcVersion = mcVersion;
    }

    public String getMcDescription() {
        return mcDescription;
    }

    public void setMcDescription(String mcDescription) {
        this.mcDescription = mcDescription;
    }

    public String getMcAppVersion() {
        return mcAppVersion;
    }

    public void setMcAppVersion(String mcAppVersion) {
        this.mcAppVersion = mcAppVersion;
    }

    public String getMcGameId() {
        return mcGameId;
    }

    public void setMcGameId(String mcGameId) {
        this.mcGameId = mcGameId;
    }

    public String getMcAppId() {
        return mcAppId;
    }

    public void setMcAppId(String mcAppId) {
        this.mcAppId = mcAppId;
    }

    public String getMcIndexUrl() {
        String gamechannelid = PoolSdkHelper.getChannelParameter2();
        String pt = PoolSdkHelper.getChannelParameter1();
        // 将Url配置里的{gamechannelid}替换为渠道参数
        String url = mcIndexUrl.replace("{gamechannelid}", gamechannelid);

        if (pt != null && !"".equals(pt)) {
            pt = pt.trim();
            url = url + "?pt=" + pt + "&adposition=" + pt + "&ad=" + pt;
        }

        return url;
    }

    public void setMcIndexUrl(String mcIndexUrl) {
        this.mcIndexUrl = mcIndexUrl;
    }

    public String getMcCoreType() {
        return mcCoreType;
    }

    public void setMcCoreType(String mcCoreType) {
        this.mcCoreType = mcCoreType;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getMcOpenGameType() {
        return mcOpenGameType;
    }

    public void setMcOpenGameType(String mcOpenGameType) {
        this.mcOpenGameType = mcOpenGameType;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getIconSuffix() {
        return iconSuffix;
    }

    public void setIconSuffix(String iconSuffix) {
        this.iconSuffix = iconSuffix;
    }

    public HashMap<String, MCShareItem> getSharePrefs() {
        return sharePrefs;
    }

    public HashMap<String, MCPayItem> getPayPrefs() {
        return payPrefs;
    }

    {
        sharePrefs = new HashMap<>();
        payPrefs = new HashMap<>();
        prefs = new HashMap<>();
    }

    /**
     * Puts the item under its own name, replacing any earlier item with that name.
     */
    public void addShareItem(MCShareItem shareItem) {
        if (sharePrefs != null) {
            sharePrefs.put(shareItem.getName(), shareItem);
        }
    }

    public MCShareItem getShareItem(String shareName) {
        if (sharePrefs != null) {
            return sharePrefs.get(shareName);
        }

        return null;
    }

    public void addPayItem(MCPayItem payItem) {
        if (payPrefs != null) {
            payPrefs.put(payItem.getName(), payItem);
        }
    }

    public MCPayItem getPayItem(String payName) {
        if (payPrefs != null) {
            return payPrefs.get(payName);
        }

        return null;
    }

    /**
     * The typed overloads store String.valueOf text, e.g. true as "true", 3 as "3" and 1.5 as
     * "1.5", so the matching getters can parse it back.
     */
    public void setPref(String name, boolean value) {
        setPref(name, String.valueOf(value));
    }
    public void setPref(String name, int value) {
        setPref(name, String.valueOf(value));
    }
    public void setPref(String name, double value) {
        setPref(name, String.valueOf(value));
    }
    /**
     * The name must not be null because it is lowercased; "ShowSplash" and "showsplash" map to the
     * same entry.
     */
    public void setPref(String name, String value) {
        prefs.put(name.toLowerCase(), value);
    }

    /**
     * The default is used only when the key is absent; stored text other than "true" in any case
     * gives false.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        name = name.toLowerCase();
        String value = prefs.get(name);
        if (value != null) {
            return Boolean.parseBoolean(value);
        } else {
            return defaultValue;
        }
    }
    /**
     * Integer.parseInt throws NumberFormatException when a stored value is not an integer, e.g.
     * "1.5"; a default is returned only when the key is missing.
     */
    public int getInt(String name, int defaultValue) {
        name = name.toLowerCase();
        String value = prefs.get(name);
        if (value != null) {
            return Integer.parseInt(value);
        } else {
            return defaultValue;
        }
    }
    /**
     * Double.parseDouble throws NumberFormatException for text that is not a number; the default
     * covers only a missing key.
     */
    public double getDouble(String name, double defaultValue) {
        name = name.toLowerCase();
        String value = prefs.get(name);
        if (value != null) {
            return Double.parseDouble(value);
        } else {
            return defaultValue;
        }
    }

    /**
     * A stored empty string is returned as is; only a missing key yields the default.
     */
    public String getString(String name, String defaultValue) {
        name = name.toLowerCase();
        String value = prefs.get(name);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }
}
