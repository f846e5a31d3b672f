/*
 * Static helpers for local files: finding a MIME type from a content URI or from a path's
 * extension, copying a file through a 1 KB buffer with optional removal of the source, deleting
 * single files or the direct children of a folder (optionally by name ending), renaming over an
 * existing target, and preparing or checking a download destination. The copy and rename paths
 * call deleteFile first to clear an existing destination. Errors are caught and printed, and most
 * methods report them as a false return rather than an exception.
 */
package com.prinetro.fire233.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
	private final static String TAG = "FileHelper";
	public static String getMimeType(String fileUriString, Context context) {
		String mimeType = null;
		Uri uri = Uri.parse(fileUriString);
		if (fileUriString.startsWith("content://")) {
			ContentResolver cr = context.getContentResolver();
			mimeType = cr.getType(uri);
		} else {
			mimeType = getMimeTypeForExtension(uri.getPath());
		}
		return mimeType;
	} 
	
	public static String getMimeTypeForExtension(String path) {
	    String extension = null;
	    if (TextUtils.isEmpty(path)) {
	        return null;
	    } 
	    // The last dot in the whole path is used, so "/dir.v2/file" yields the extension
	    // "v2/file", which MimeTypeMap does not know, so null comes back; a path with no dot
	    // returns null before the lookup.
	    int dot = path.lastIndexOf('.');
	    if (dot != -1) {
	        extension = path.substring(dot + 1);
	    } 
	    if (extension == null) {
	        return null;
	    }
	    // Lowercasing makes "PNG" and "png" map the same way.
	    extension = extension.toLowerCase();
	    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}
	
	public static boolean copyFile(String originFilePath, String destFilePath, boolean isDelete) {
		FileInputStream inStream = null;
		FileOutputStream fs = null;
		int length;
		boolean copied = false;
		File originFile = new File(originFilePath);
		if (!originFile.exists()) {
			LOG.e(TAG, "on copyFileorigin file is a directory");
			return false;
		} 
		if (originFile.isDirectory()) {
			LOG.e(TAG, "on copyFileorigin file is a directory");
			return false;
		} 
		File destFile = new File(destFilePath);
		// An existing destination is removed before the output stream opens.
		if (destFile.exists())
			deleteFile(destFilePath); 
		try {
			inStream = new FileInputStream(originFile);
			fs = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			// read returns how many bytes it actually filled, so only that many are written; -1
			// marks the end of input and stops the loop.
			while ((length = inStream.read(buffer, 0, buffer.length)) != -1) {
				fs.write(buffer, 0, length);
			} 
			copied = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A failed copy returns false, and since copied is still false the finally block
			// leaves the source in place.
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}  
			if (fs != null)
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}  
			// With isDelete the source is removed only after the whole copy was written.
			if (isDelete && copied)
				deleteFile(originFilePath); 
		} 
		return true;
	} 
	
	public static boolean copyFile(String originFilePath, String destFilePath) {
		return copyFile(originFilePath, destFilePath, false);
	} 
	
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		try {
			// The result of delete() is not checked, so true means only that no exception was
			// thrown; a missing file also gives true.
			if (file.exists())
				file.delete(); 
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
	} 
	
	public static boolean deleteFolderFiles(String folderPath) {
		try {
			File file = new File(folderPath);
			if (file.exists() && file.isDirectory()) {
				String[] fileList = file.list();
				// Only direct children are passed to deleteFile, which does not recurse, so a
				// non-empty subfolder stays.
				for (String filePath : fileList)
					deleteFile(new File(file, filePath).getPath()); 
			} 
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
	} 
	public static boolean deleteFolderFilesWithFilters(String folderPath, String[] filters) {
		try {
			File file = new File(folderPath);
			if (file.exists() && file.isDirectory()) {
				String[] fileList = file.list();
				for (String filePath : fileList) {
					
					boolean doDelete = false;
					for (String aFilter : filters) {
						// Only the entry name is lowercased, not the filter, so a filter ".log"
						// matches "A.LOG" while ".LOG" matches nothing.
						if (filePath.toLowerCase().endsWith(aFilter)) {
							doDelete = true;
							break;
						}
					}
					
					if (doDelete) {
						deleteFile(new File(file, filePath).getPath());
					}
				} 
			} 
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
	}
	
	public static void renameFile(String fileBefore, String fileAfter) {
		File originFile = new File(fileBefore);
		File targetFile = new File(fileAfter);
		if (originFile.exists()) {
			// An existing target is deleted first and the boolean from renameTo is discarded; if
			// the source is missing nothing changes.
			if (targetFile.exists())
				deleteFile(fileAfter); 
			originFile.renameTo(targetFile);
		} 
	} 
	
	public static String generateSaveFile(Context context, String localPath, String fileName, long length) {
		// The strings are joined directly, so localPath must end with a separator: "/data/cache/"
		// plus "a.zip" gives "/data/cache/a.zip".
		String realLocalPath = localPath + fileName;
		File fold = new File(localPath);
		// mkdir creates only the last folder level, and its result is ignored.
		fold.mkdir();
		StorageHelper.getInstance(context).verifySpace(0, localPath, length);
		return realLocalPath;
	} 
	
	public static boolean fileValid(String path, String md5) {
		// An empty or null path gives false without calling MD5Helper.
		if (TextUtils.isEmpty(path))
			return false; 
		return MD5Helper.checkMD5(path, md5);
	} 
}
