/*
 * Picks a root directory for cached files and builds a user-agent string from device settings. The
 * root prefers the app's external cache when shared storage is mounted writable and the directory
 * is readable and writable; otherwise it uses the internal cache. getScreenImagePath adds a file
 * name to whichever root is chosen. The storage flags are read once, when the class is first
 * loaded.
 */
package com.prinetro.fire233;

import android.content.Context;
import android.os.Environment;

import com.prinetro.fire233.sdk.util.SystemSettings;

import java.io.File;

public class Config {
    // 是否是调试模式,调试模式(生成环境请设为false)
    public static boolean DEBUG = false;

    // 游戏ID
    public static int GAME_ID = 100000;

    // 应用ID
    public static int APP_ID = 1000;

    public static String MC_CORE_TYPE_XWALK = "xwalk";

    // 基础Url
    public static String BASE_URL = "play.example/";

    //主页启动屏缓存SharePreferences
    public static final String SHARE_PREFERENCES_NAME_CAREEN_IMAGE_URL = "screenimageurl";
    /**
     * Both flags hold the storage state from class load, so a later mount or unmount is not seen;
     * "mounted" and "mounted_ro" are the values of Environment.MEDIA_MOUNTED and
     * MEDIA_MOUNTED_READ_ONLY.
     */
    private static boolean hasExternalStorage = Environment.getExternalStorageState().equals("mounted");
    private static boolean isReadOnlyStorage = Environment.getExternalStorageState().equals("mounted_ro");

    public static String getLocalPathRoot(Context c) {
        if(hasExternalStorage && !isReadOnlyStorage) {
            String dir = getExternalLocalPathRoot(c);

            // 检查目录是否可读写
            File saveDir = new File(dir);
            // File.canRead and canWrite are false for a directory that does not exist yet, so an
            // external cache folder that has not been created also falls back to internal storage.
            if (saveDir.canRead() && saveDir.canWrite()) {
                return dir;
            }
        }
        return getInternalLocalPathRoot(c);
    }

    public static String getInternalLocalPathRoot(Context c) {
        return c.getCacheDir().getPath() + File.separator;
    }

    public static String getExternalLocalPathRoot(Context c) {
        File f = c.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the conventional
        // Android/data/<package>/cache/ path is built by hand instead.
        if (f == null) {
            return Environment.getExternalStorageDirectory()
                    + "/Android/data/" + c.getPackageName() + "/cache/";
        } else {
            return f.getPath() + File.separator;
        }
    }

    //启动屏下载的图片存放的路径
    public static String getScreenImagePath(Context context){
        // Both roots end with a separator, so the result is a file path such as
        // ".../cache/screenimg".
        return  getLocalPathRoot(context)+"screenimg";
    }

    public static String getUserAgent(Context context) {
        SystemSettings systemSettings = SystemSettings.getInstance(context);
        if (systemSettings != null) {
            return String.format(
                    "XUANGAME_WD:%s/%s;os:%s/%s;hardware:%s/%s;net:%s/%s;e:%s;",
                    systemSettings.getAppVersion(),
                    systemSettings.getChannelId(),
                    "Android",
                    systemSettings.getSystemVersion(),
                    systemSettings.getCellBrand(),
                    systemSettings.getCellModel(),
                    systemSettings.getSimOperatorName(),
                    systemSettings.getCurrentNetType(),
                    systemSettings.getEquipmentId());
        }
        // Used when SystemSettings gives no instance.
        return "Strong:Android";
    }
}
