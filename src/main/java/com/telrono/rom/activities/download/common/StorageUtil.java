package com.telrono.rom.activities.download.common;

import android.os.Environment;

public class StorageUtil {

	/**
	 * 外部存储是否已挂载
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
