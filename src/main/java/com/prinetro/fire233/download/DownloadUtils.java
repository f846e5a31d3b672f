/*
 * Chooses and prepares download folders on device storage. getLocalPathRoot prefers the app's
 * external cache folder and falls back to the internal cache folder; every root it returns ends
 * with a separator.
 */
package com.prinetro.fire233.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DownloadUtils {

	public static void generateSaveFile(Context context,String folderPath,String fileName, long contentLength) throws DownloadThread.StopRequestException {
		File dirFile=new File(folderPath);			
		// Creates the folder and any missing parents; a folder that already exists is left as is.
		dirFile.mkdirs();
	}
	
	public static String getExternalLocalPathRoot(Context context){
		File cacheDirFile=context.getExternalCacheDir();
		// When getExternalCacheDir returns null, the usual per-app cache path is built by hand
		// from the storage root.
		return cacheDirFile == null ? 
				Environment.getExternalStorageDirectory()+ "/Android/data/"+ context.getPackageName()+ "/cache/" 
				: cacheDirFile.getPath()+ File.separator;
	}
	
	public static String getLocalPathRoot(Context context){
		String localPathRoot="";
		boolean externalMounted = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		boolean externalReadOnly = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED_READ_ONLY);
		if (externalMounted && !externalReadOnly) {
			localPathRoot=getExternalLocalPathRoot(context);
			File testRoot=new File(localPathRoot);
			// A root that does not exist yet also fails canRead, so it falls back to internal
			// storage too.
			if(!testRoot.canRead()||!testRoot.canWrite()){
				localPathRoot=getInternalLocalPathRoot(context);
			}
		}else{
			localPathRoot=getInternalLocalPathRoot(context);
		}
		return localPathRoot;
	}
	
	public static String getInternalLocalPathRoot(Context context){
		return context.getCacheDir().getPath() + File.separator;
	}
}
