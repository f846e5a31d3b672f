/*
 * Static Android helpers for the SDK. They check and classify the active network as none, wifi,
 * 2g, 3g, 4g or unknown, read manifest meta-data, show and hide the soft keyboard, build JSON
 * strings for payment options, draw rounded-corner icons, and read device identifiers and traffic
 * totals. Getter and setter pairs keep state in the default SharedPreferences under keys from
 * Const. getRealUrl reads the game ids and URL written by saveLastNewGame and saveClickNewGame, so
 * it can only redirect after those writes. Writes use apply(), which updates the in-memory
 * preferences at once and saves to disk in the background.
 */
package com.prinetro.fire233.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.prinetro.fire233.sdk.GameSDKAndroid;

import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtils {
    /**
     * 判断网络是否连接。
     *
     * @param context 上下文
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context, or no active network, gives false; the ConnectivityManager itself is
        // used without a null check.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        // "none" is returned both for a null context and, through getType, when there is no active
        // network.
        String type = "none";
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            type = getType(networkInfo);
        }
        return type;
    }
    public static void logv(String msg) {
        // DEBUG_LOG is a mutable static that starts as true, so logging can be switched at
        // runtime.
        if (Config.DEBUG_LOG) {
            Log.v("xhb-sdk", msg);
        }
    }
    public static int getIntValueFromManifest(String manifestName, Context context) {
        // -1 is returned for an empty name, an unknown package, absent meta-data or a missing key.
        int value = -1;
        if (!TextUtils.isEmpty(manifestName)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest has no meta-data entries; that and a missing
                // key give -1.
                if (null != info && null != info.metaData) {
                    // Bundle.getInt also returns the default -1 when the entry exists but is not
                    // an int, for example a meta-data value that parses as a string.
                    value = info.metaData.getInt(manifestName, -1);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String getStringValueFromManifest(String manifestName, Context context) {
        String value = "";
        if (!TextUtils.isEmpty(manifestName)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                // Returns null, not "", when the key is absent from the meta-data, and "" when
                // the manifest has no meta-data entries.
                if (null != info && null != info.metaData) {
                    value = info.metaData.getString(manifestName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 根据窗口自动关闭键盘
     *
     * @param context 上下文
     */
    public static void closeInputMethod(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException; with no focused
        // view nothing happens.
        if (((Activity) context).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    ((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 根据窗口自动打开键盘
     *
     * @param context 上下文
     */
    public static void openInputMethod(Context context) {
        if (((Activity) context).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 asks for the keyboard without the implicit-only restriction.
            imm.showSoftInput(((Activity) context).getCurrentFocus(), 0);
        }
    }

    /**
     * Builds a map from pay channel key to enabled flag, in which only PAY_ALIPAY_SDK is true, and
     * returns it as a JSON object string, e.g. {"alipay_sdk":true,"pay_app":false,...}; HashMap
     * gives no fixed key order.
     */
    public static String getCurrentImplPay() {
        Map<String, Boolean> payImplStates = new HashMap<String, Boolean>();
        payImplStates.put(Const.PAY_ALIPAY_SDK, true);
        payImplStates.put(Const.PAY_WEIXIN_SDK, false);
        payImplStates.put(Const.PAY_WEIXIN, false);
        payImplStates.put(Const.PAY_APP, false);
        payImplStates.put(Const.PAY_YINLIAN, false);
        payImplStates.put(Const.PAY_IPAY, false);
        return new JSONObject(payImplStates).toString();
    }

    public static String getWXPayInfo() {
        Map<String, String> wxPayInfo = new HashMap<String, String>();
        // The app id comes from GameSDKAndroid at each call, so the JSON reflects its current
        // value.
        wxPayInfo.put(Const.WX_PAY_APP_ID, GameSDKAndroid.gethGameMicroClientAppId());
        return new JSONObject(wxPayInfo).toString();
    }

    /**
     * Creates a blank ARGB bitmap of the requested size and stretches the whole source into it,
     * without keeping the aspect ratio; a null source leaves it fully transparent.
     */
    public static Bitmap createScaleIconBitmap(Bitmap originBitmap, int iconWidth, int iconHeight) {
        Bitmap bm = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Rect iconBounds = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        drawTouchIconToCanvas(originBitmap, canvas, iconBounds);
        // Detaches the bitmap from the canvas so the returned bitmap is no longer drawn into.
        canvas.setBitmap(null);
        return bm;
    }
    private static void drawTouchIconToCanvas(Bitmap touchIcon, Canvas canvas, Rect iconBounds) {
        if (touchIcon != null) {
            try {
                Rect src = new Rect(0, 0, touchIcon.getWidth(), touchIcon.getHeight());
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(touchIcon, src, iconBounds, paint);
                Path path = new Path();
                // INVERSE_WINDING fills everything outside the rounded rectangle, which is the
                // part to erase.
                path.setFillType(Path.FillType.INVERSE_WINDING);
                RectF rect = new RectF(iconBounds);
                // Make sure we're not on a pixel boundary
                rect.inset(1f, 1f);
                // Round corner
                path.addRoundRect(rect, 8, 8, Path.Direction.CW);
                // CLEAR mode sets the covered pixels to transparent, so the icon keeps only its
                // inside with 8px rounded corners; any exception is printed and the icon stays
                // square.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(path, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps NetworkInfo to a short label: null gives "none", a type name of "wifi" in any case
     * gives "wifi", and a "mobile" or "cellular" type is classified by subtype name, for example
     * subtype "LTE" gives "4g" and "EDGE" gives "2g".
     */
    public static String getType(NetworkInfo info) {
        String type = "unknown";
        if (info != null) {
            type = info.getTypeName();
            if (type.toLowerCase().equals("wifi")) {
                type = "wifi";
            } else {
                if (type.toLowerCase().equals("mobile") || type.toLowerCase().equals("cellular")) {
                    type = info.getSubtypeName();
                    if (type.toLowerCase().equals("gsm") || type.toLowerCase().equals("gprs") || type.toLowerCase().equals("edge")) {
                        return "2g";
                    }
                    // Any subtype beginning with "cdma" counts as 3g, whatever follows it.
                    if (type.toLowerCase().startsWith("cdma") || type.toLowerCase().equals("umts") || type.toLowerCase().equals("1xrtt")
                            || type.toLowerCase().equals("ehrpd") || type.toLowerCase().equals("hsupa") || type.toLowerCase().equals("hsdpa")
                            || type.toLowerCase().equals("hspa")) {
                        return "3g";
                    }
                    if (type.toLowerCase().equals("lte") || type.toLowerCase().equals("umb") || type.toLowerCase().equals("hspa+")) {
                        return "4g";
                    }
                }
                // Reached for non-wifi, non-mobile types and for mobile subtypes outside the three
                // lists.
                type = "unknown";
            }
        } else {
            type = "none";
        }
        return type;
    }

    public static boolean checkShouldShowNewGame(Context context, int gameId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Nothing stored reads as 0, so a gameId of 0 returns false on a fresh install.
        int lastNewGameId = sharedPreferences.getInt(Const.LAST_NEW_GAME_ID, 0);
        return lastNewGameId != gameId;
    }
    public static void saveLastNewGame(Context context, int newGameId, String goToUrl) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Const.LAST_NEW_GAME_ID, newGameId);
        // String.valueOf turns a null URL into the text "null", which getRealUrl would later
        // return.
        editor.putString(Const.LAST_NEW_GAME_URL, String.valueOf(goToUrl));
        editor.apply();
    }
    public static void saveClickNewGame(Context context, int gameId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Const.LAST_CLICK_GAME_ID, gameId);
        editor.apply();
    }

    public static String getLastUpdateMCUrl(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(Const.UPDATE_MC_URL, "");
    }

    public static void setLastUpdateMCUrl(Context context, String lastUpdateUrl) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Const.UPDATE_MC_URL, lastUpdateUrl);
        editor.apply();
    }
    public static String getLastUpdateStatus(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(Const.UPDATE_MC_DOWNLOAD_STATUS, "");
    }

    public static void setLastUpdateStatus(Context context, String status) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Const.UPDATE_MC_DOWNLOAD_STATUS, status);
        editor.apply();
    }

    public static String getLastUpdateLocalFilePath(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(Const.UPDATE_MC_DOWNLOAD_LOCAL_FILE, "");
    }

    public static void setLastUpdateLocalFilePath(Context context, String localFilePath) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Const.UPDATE_MC_DOWNLOAD_LOCAL_FILE, localFilePath);
        editor.apply();
    }

    public static void setLastReportInstalledApps(Context context, long time) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(Const.LAST_REPORT_INSTALLED_APPS_TIME, time);
        editor.apply();
    }

    public static long getLastReportInstalledApps(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(Const.LAST_REPORT_INSTALLED_APPS_TIME, 0);
    }

    public static String getRealUrl(Context context, String goToUrl) {
        // An empty or null URL is replaced by the configured home URL.
        if (TextUtils.isEmpty(goToUrl)) {
            goToUrl = Config.BASE_H5_GAME_URL;
        } else if (goToUrl.indexOf("&from=shortcut") <= 0) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int lastNewGameId = sharedPreferences.getInt(Const.LAST_NEW_GAME_ID, 0);
            int lastClickGameId = sharedPreferences.getInt(Const.LAST_CLICK_GAME_ID, 0);
            // With no stored URL, the incoming goToUrl is kept as the fallback.
            String lastNewGameUrl = sharedPreferences.getString(Const.LAST_NEW_GAME_URL, goToUrl);
            // Example: new id 12 and click id 7 differ, so 12 is saved as clicked and the stored
            // URL is returned; on the next call both are 12 and goToUrl passes through, so each
            // new game redirects once.
            if (lastClickGameId != lastNewGameId) {
                CommonUtils.saveClickNewGame(context, lastNewGameId);
                goToUrl = lastNewGameUrl;
            }
        }
        return goToUrl;
    }

    public static String getArchTypeOfPhone(Context context) {
        String arch = Build.CPU_ABI;
        // Only an ABI starting with "x86" gives "x86"; "arm" ABIs, any other ABI and an empty one
        // all give "arm".
        return !TextUtils.isEmpty(arch) && arch.toLowerCase().startsWith("arm") ? "arm" : (!TextUtils.isEmpty(arch) && arch.toLowerCase().startsWith("x86") ? "x86" : "arm");
    }
    public static String getIMEI(Context ctx) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission getDeviceId throws a SecurityException, a
            // RuntimeException, so null is returned.
            imei = tm.getDeviceId();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getMacAddress(Context context) {
        // The default is returned when no interface is named wlan0 or when listing interfaces
        // throws; a wlan0 without a hardware address gives "".
        String macAddr = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon; the trailing colon
                    // is then removed.
                    mac.append(String.format("%02X:",b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
        }
        return macAddr;
    }


    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getPackageVersion(Context context) {
        String currentVersionName = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Any failure leaves the result as "".
            currentVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersionName;
    }

    public static String getDeviceBaseInfo(Context context) {
        String baseInfo = "";
        // Result is brand, product and API level joined by spaces, e.g. "brand product 30".
        baseInfo += Build.BRAND;
        baseInfo += " " + Build.PRODUCT;
        baseInfo += " " + Build.VERSION.SDK_INT;
        return baseInfo;
    }

    public static String getTotalBytes(Context context) {
        // UNSUPPORTED counts as zero; each counter is queried twice, so the value used may differ
        // from the one compared.
        long rxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid));
        long txBytes = TrafficStats.getUidTxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidTxBytes(context.getApplicationInfo().uid));
        Long totalBytes = rxBytes + txBytes;
        // Example: 1,572,864 received plus 524,288 sent is 2,097,152 bytes, divided by 1024 twice
        // gives 2.0, formatted as "2.00"; half a megabyte formats as "0.50".
        Double mbBytes = totalBytes.doubleValue() / 1024 / 1024;
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(mbBytes);
    }

    public static String getAndroidIdMd5(Context context) {
        // A fixed suffix is appended to the Android ID before hashing, so the result differs from
        // a plain MD5 of the ID.
        String idWithSalt = getAndroidID(context) + "_hd0316";
        return MD5Helper.generateMD5FromString(idWithSalt);
    }

    public static boolean isUserCloseNotify(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setUserCloseNotify has stored a value.
        return sharedPreferences.getBoolean(Const.SHARE_PREFERENCES_CLOSE_NOTIFY, false);
    }

    public static void setUserCloseNotify(Context context, boolean isClose) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Const.SHARE_PREFERENCES_CLOSE_NOTIFY, isClose);
        editor.apply();
    }

}
