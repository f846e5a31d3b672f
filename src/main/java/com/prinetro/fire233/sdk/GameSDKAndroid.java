/*
 * Holds SDK configuration in static fields and links the SDK to the current game activity. Setters
 * store app keys, social login settings, micro-client details and an icon resource id, and getters
 * return them, with defaults only for the core type and platform name. initWithHGameActivity
 * stores the interface that onPostResult forwards to, and results are dropped until one is set.
 * openGameView builds an intent for GameActivity that carries the resolved URL, a core-type flag
 * and a title flag.
 */
package com.prinetro.fire233.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.sdk.util.Const;

public class GameSDKAndroid {
	private static String hGameAppKey;
	private static String hGameWXAppKey;
	private static String hGameWXAppSecret;

	private static String hGameWeiboAppKey;
	private static String hGameWeiboCallbackUrl;
	private static String hGameWeiboScope;

	private static String hGameQQAppId;
	private static String hGameQQScope;

	private static String hGameMicroClientName;
	private static String hGameMicroClientVersion;
	private static String hGameMicroClientGameId;
	private static String hGameMicroClientAppId;
	private static String hGameMicroClientPtName;
	private static String hGameMicroClientCoreType;
	private static String hGameMicroClientOpenType;

	private static int hGameIconResId;

	/**
	 * Replaced by every GameBaseActivity onCreate, so results go to the most recently created
	 * activity.
	 */
	private static GameInterface mInterface;

	public static void init(String key) {
		hGameAppKey = key;
	}

	public static void initWithHGameActivity(GameInterface inter) {
		mInterface = inter;
	}

	public static void onPostResult(String action, GamePluginResult result) {
		if (mInterface != null) {
			mInterface.onPostResult(action, result);
		}
	}

	public static void initWX(String appKey, String appSecret) {
		hGameWXAppKey = appKey;
		hGameWXAppSecret = appSecret;
	}

	public static void initWeibo(String appKey, String callbackUrl, String scope) {
		hGameWeiboAppKey = appKey;
		hGameWeiboCallbackUrl = callbackUrl;
		hGameWeiboScope = scope;
	}

	public static void initQQ(String appId, String scope) {
		hGameQQAppId = appId;
		hGameQQScope = scope;
	}

	/**
	 * Sets six values together and leaves the platform name alone; setMicroClientPtName sets that
	 * one.
	 */
	public static void setMicroClientInfo(String name, String version,
			String gameId, String appId, String coreType, String openType) {
		hGameMicroClientName = name;
		hGameMicroClientVersion = version;
		hGameMicroClientGameId = gameId;
		hGameMicroClientAppId = appId;
		hGameMicroClientCoreType = coreType;
		hGameMicroClientOpenType = openType;
	}

	public static void setMicroClientPtName(String ptName) {
		hGameMicroClientPtName = ptName;
	}

	public static void setIcon(int resId) {
		hGameIconResId = resId;
	}

	public static String gethGameMicroClientName() {
		return hGameMicroClientName;
	}

	public static String gethGameMicroClientVersion() {
		return hGameMicroClientVersion;
	}

	public static String gethGameMicroClientGameId() {
		return hGameMicroClientGameId;
	}

	public static String gethGameMicroClientAppId() {
		return hGameMicroClientAppId;
	}

	public static String gethGameWXAppKey() {
		return hGameWXAppKey;
	}

	public static String gethGameWXAppSecret() {
		return hGameWXAppSecret;
	}

	/**
	 * Null falls back to Const.MC_CORE_TYPE_XWALK, and the default is stored, so later calls skip
	 * the check; an empty string is kept as it is.
	 */
	public static String gethGameMicroClientCoreType() {
		if (hGameMicroClientCoreType == null) {
			hGameMicroClientCoreType = Const.MC_CORE_TYPE_XWALK;
		}
		return hGameMicroClientCoreType;
	}

	public static String gethGameMicroClientPtName() {
		// Null and empty both become "", so this getter never returns null.
		if (TextUtils.isEmpty(hGameMicroClientPtName)) {
			return "";
		}
		return hGameMicroClientPtName;
	}

	public static String gethGameWeiboAppKey() {
		return hGameWeiboAppKey;
	}

	public static String gethGameWeiboCallbackUrl() {
		return hGameWeiboCallbackUrl;
	}

	public static String gethGameWeiboScope() {
		return hGameWeiboScope;
	}

	public static String gethGameQQAppId() {
		return hGameQQAppId;
	}

	public static String gethGameQQScope() {
		return hGameQQScope;
	}

	/**
	 * 0 until setIcon is called, because that is the int field's default value.
	 */
	public static int gethGameIconResId() {
		return hGameIconResId;
	}
	public static String gethGameMicroClientOpenType() {
		return hGameMicroClientOpenType;
	}

	public static void openGameView(Context ctx, String url) {
		// Defaults to viewFlag 0 and no title bar.
		GameSDKAndroid.openGameView(ctx, url, 0);
	}

	public static void openGameView(Context ctx, String url, int viewFlag) {
		GameSDKAndroid.openGameView(ctx, url, viewFlag, false);
	}

	public static void openGameView(Context ctx, String url, int viewFlag,
			boolean showHeader) {
		Intent intent = new Intent(ctx, GameActivity.class);
		// The URL is passed through CommonUtils.getRealUrl before it goes into the intent.
		url = CommonUtils.getRealUrl(ctx, url);
		intent.putExtra(" extra_url", url);
		// The int flag travels as the core-type extra, and GameActivity turns it into a core type.
		intent.putExtra("extra_core_type", viewFlag);
		intent.putExtra("extra_show_title", showHeader);
		ctx.startActivity(intent);
	}
}
