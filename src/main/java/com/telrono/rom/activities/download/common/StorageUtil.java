/*
 * Delegates the external storage check to ROMConfig.isHaveSD and adds no logic of its own.
 */
package com.telrono.rom.activities.download.common;

import com.telrono.rom.util.ROMConfig;

public class StorageUtil {

	/**
	 * 外部存储是否已挂载
	 */
	public static boolean isExternalStorageAvailable() {
		return ROMConfig.isHaveSD();
	}
}
