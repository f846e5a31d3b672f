/*
 * Builds a JSON list of the installed non-system apps (package name, label, version name) from the
 * PackageManager and keeps it in a singleton. The constructor loads the list once, and reload
 * rebuilds it. free clears both fields, after which getInstalledAppStr returns null until the next
 * reload.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.model.HDAppInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppUtils {
	private List<HDAppInfo> mInstalledAppList;
	private String mInstalledAppStr;
	private Context mContext;
	private static InstalledAppUtils mInstance = null;
	
	private InstalledAppUtils(Context context) {
		mContext = context;
		reload();
	}
	
	public static InstalledAppUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new InstalledAppUtils(context);
		}
		return mInstance;
	}

	private void reloadData() {
		

		//return non-sys apps

		List<HDAppInfo> installedList = new ArrayList<HDAppInfo>();
		List<ApplicationInfo> infoList =mContext.getPackageManager().getInstalledApplications(0);

		for(ApplicationInfo info:infoList){
			// FLAG_SYSTEM is a single bit, so the masked value is 0 for non-system apps and equals
			// the flag otherwise.
			if((info.flags&ApplicationInfo.FLAG_SYSTEM)<=0){
				// An app whose label or package info lookup throws is skipped, and the remaining
				// apps still load.
				try {
					String apppackage = info.packageName;

					String appname = String.valueOf(mContext.getApplicationContext().getPackageManager().getApplicationLabel(info).toString());
					// A null versionName becomes the string "null".
					String appversion = String.valueOf(mContext.getApplicationContext().getPackageManager().getPackageInfo(info.packageName, 0).versionName);

					HDAppInfo app = new HDAppInfo();
					app.apppackage = apppackage;
					app.appname = appname;
					app.appversion = appversion;

					installedList.add(app);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Earlier values are kept when no app is found, so an empty result never clears them.
		if (installedList != null && installedList.size() > 0) {
			mInstalledAppList = installedList;
			mInstalledAppStr = new Gson().toJson(mInstalledAppList);
		}
		
	}
	
	public String getInstalledAppStr() {
		return mInstalledAppStr;
	}
	
	public void reload() {
		reloadData();	
	}
	
	public void free() {
		mInstalledAppList = null;
		mInstalledAppStr = null;
	}
}
