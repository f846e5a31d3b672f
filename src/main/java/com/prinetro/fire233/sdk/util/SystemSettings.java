/*
 * Collects device and app identity once, when the singleton is first built, and caches it in
 * fields that the getters later return unchanged. The constructor reads package version data, then
 * build brand and model, then phone and Wi-Fi details, so those getters never query the system
 * again. A second group of fields (app key, ticket, timestamp, user type, signature) is filled
 * only through setters. getCurrentNetType alone reads live state on each call.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SystemSettings{
	private Context mContext;
	private String m_simOperatorName; // 运营商id (非共有)
	private String m_macAddr; // mac地址
	private String m_equipmentId; // 设备id
	private String m_systemVersion; // 系统版本
	private String m_appVersion; // 应用版本
	private String m_appVersionCode; // 程序内部版本号
	private String m_cellBrand; // 手机品牌
	private String m_cellModel; // 手机型号
	private String m_channelId; // 渠道名
	
	private String mAppKey;
	private String mTicket;
	private long mTimestamp;
	private String mUserType;
	private String mSignature;

	private static SystemSettings shareInstance = null;

	/**
	 * Only the context from the first call is kept and later ones are ignored; setShareInstance
	 * can replace or clear the instance.
	 */
	public static synchronized SystemSettings getInstance(Context context) {
		if(shareInstance == null) {
			shareInstance = new SystemSettings(context);
		}
		return shareInstance;
	}

	private SystemSettings(Context context) {
		mContext = context;
		// getManifest runs first and normally sets m_appVersion, so getAppVersionName fills it
		// only when that lookup failed and the field is still empty.
		getManifest();
		m_systemVersion = "android " + Build.VERSION.RELEASE;
		m_cellBrand = Build.BRAND;
		m_cellModel = Build.MODEL;
		getAppVersionName();    //获取当前版本名称
		getDeviceInfo();        //获取IMEI、运营商和MAC地址
		//模拟器下M_CELLMODEL为sdk
		if (m_cellModel.equals("sdk")) {
			// Replaces the "android <release>" string set above, so the version reported is just
			// "sdk".
			m_systemVersion = m_cellModel;
		}
	}

	//手机IMEI
	public String getEquipmentId() {
		return m_equipmentId;
	}

	public String getSystemVersion() {
		return m_systemVersion;
	}
	
	public String getAppVersion() {
		return m_appVersion;
	}

	public String getCellBrand() {
		return m_cellBrand;
	}

	public String getCellModel() {
		return m_cellModel;
	}
	
	//手机MAC
	public String getMacAddr() {
		return m_macAddr;
	}

	private void getDeviceInfo() {
		// These lookups run only while the id is empty; an empty or null SIM operator code is
		// stored as "none".
		if (TextUtils.isEmpty(m_equipmentId)) {
			TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			m_equipmentId = tm.getDeviceId();
			m_simOperatorName = tm.getSimOperator();
			if(TextUtils.isEmpty(m_simOperatorName)) {
				m_simOperatorName = "none";
			}
		}
		if (!TextUtils.isEmpty(m_macAddr))
			return;

		// If the Wi-Fi service or its connection info is missing, the method returns and m_macAddr
		// stays null.
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return;
		}
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null) {
			return;
		}
		m_macAddr = info.getMacAddress();
	}
	
	private void getAppVersionName() {
		if(TextUtils.isEmpty(m_appVersion)) {
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),  0);
				if(null == pi) {
					return;    
				}
				m_appVersion = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public String getChannelId() {
		return m_channelId;
	}

	private void getManifest() {
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					0);
			m_appVersion = pi.versionName;
			// The integer version code is kept as a decimal string.
			m_appVersionCode = pi.versionCode + "";
			mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/*app key*/
	public String getmAppKey() {
		return mAppKey;
	}

	public void setmAppKey(String mAppKey) {
		this.mAppKey = mAppKey;
	}

	/*用户ticket*/
	public String getmTicket() {
		return mTicket;
	}

	public void setmTicket(String mTicket) {
		this.mTicket = mTicket;
	}

	/*时间戳*/
	public long getmTimestamp() {
		return mTimestamp;
	}

	public void setmTimestamp(long mTimestamp) {
		this.mTimestamp = mTimestamp;
	}

	/*用户类型*/
	public String getmUserType() {
		return mUserType;
	}

	public void setmUserType(String mUserType) {
		this.mUserType = mUserType;
	}

	/*签名信息*/
	public String getmSignature() {
		return mSignature;
	}

	public void setmSignature(String mSignature) {
		this.mSignature = mSignature;
	}
	
	/*单例*/
	public static SystemSettings getShareInstance() {
		// Returns null until getInstance has run once, since it does not create the instance.
		return shareInstance;
	}

	public static void setShareInstance(SystemSettings shareInstance) {
		SystemSettings.shareInstance = shareInstance;
	}
	
	/*手机运营商*/
	public String getSimOperatorName() {
		return m_simOperatorName;
	}
	
	//当前网络连接状态（是wifi还是数据连接：“wifi”，“wwan”，无连接为“none”）
	public String getCurrentNetType(){
		ConnectivityManager connectMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		// Any other active network type, and no active network at all, both give "none".
		if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		} else if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "wwan";
		}
		return "none";
	}
}
