/*
 * Holds SDK-wide settings: URL prefixes, the SDK version, debug switches, endpoint URLs built from
 * them, and a user-agent builder. The debug flags and URLs are non-final statics, so other code
 * can change them at runtime, and readers such as CommonUtils.logv and CommonUtils.getRealUrl see
 * the new value.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;

public class Config {
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String SDK_VERSION = "1.0.0";
    public static boolean DEBUG_LOG = true;
    public static boolean DEBUG = true;
    public static String BASE_H5_GAME_URL = HTTP + "game.h5portal.example" + "/home/index/appid/1000/";
    public static String HGAME_REPORT_DEVICE_INFO = Config.HTTP + "game.h5portal.example" + "/app/microTipsLogs/reportDeviceinfo";
    public static String HGAME_REPORT_INSTALLED_APPS = Config.HTTP + "game.h5portal.example" + "/app/microTipsLogs/reportInstallapp";
    public static String APP_WEIXIN_CALLBACK_URL = HTTPS + "api.weixin.qq.com" + "/sns/oauth2/access_token";
    public Config() {
        // Only when DEBUG is false at construction time is the net mode set to EXTERNAL; each new
        // instance repeats the check.
        if (!DEBUG) {
            setNetMode(NetMode.EXTERNAL);
        }
    }

    public static String getUserAgent(Context context) {
        SystemSettings settings = SystemSettings.getInstance(context);
        // Fills eight slots in order: app version, OS name, system version, brand, model, SIM
        // operator, net type and equipment id; without a SystemSettings instance the fixed
        // "Strong:Android" is used.
        return settings != null ? String.format("Xuangames:%s/;os:%s/%s;hardware:%s/%s;net:%s/%s;e:%s;",
                settings.getAppVersion(),
                "Android",
                settings.getSystemVersion(),
                settings.getCellBrand(),
                settings.getCellModel(),
                settings.getSimOperatorName(),
                settings.getCurrentNetType(),
                settings.getEquipmentId()) : "Strong:Android";
    }

    private static void setNetMode(NetMode mode) {}

    public enum NetMode {
        INTERNAL, EXTERNAL
    }
}
