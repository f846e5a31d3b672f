/*
 * Lazily creates a singleton that reports whether external storage is mounted and whether a
 * directory's file system has at least 10 MB free, measured with StatFs on the given path.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageHelper {

	private Context mContext;

	private StorageHelper(Context context) {
		mContext = context;
	}

	private static StorageHelper mInstance;

	/**
	 * Not synchronized; only the context from the first call is kept.
	 */
	public static StorageHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new StorageHelper(context);
		}

		return mInstance;
	}

	/** 100MB */
	private static final long sMaxDownloadDataDirSize = 100 * 1024 * 1024;
	/** 10MB */
	private static final long sDownloadDataDirLowSpaceThreshold = 10 * 1024 * 1024;

	public boolean isSDCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void verifySpace(int destination, String path, long length) {
		File dir = new File(path);
		if (dir != null && dir.exists()) {
			findSpace(dir, length);
		}
	}

	private synchronized boolean findSpace(File root, long newFileSize) {
		// A zero-byte file passes without querying the file system; any other size is tested
		// against the fixed 10 MB threshold, not newFileSize.
		if(newFileSize == 0){
			return true;
		}
		long byteSize = getAvailableBytesInFileSystemAtGivenRoot(root);
		return byteSize >= sDownloadDataDirLowSpaceThreshold;
	}

	private long getAvailableBytesInFileSystemAtGivenRoot(File root) {
		StatFs stat = new StatFs(root.getPath());

		// put a bit of margin (in case creating the file grows the system by a
		// few blocks)
		long availableBlocks = (long) stat.getAvailableBlocks() - 4;
		// With 4096-byte blocks and 3000 free, (3000 - 4) * 4096 = 12,271,616 bytes, which is
		// above 10,485,760.
		return stat.getBlockSize() * availableBlocks;
	}


}
