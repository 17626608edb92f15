/*
 * Reads one string meta-data entry from the application element of this package's manifest.
 */
package com.telrono.rom.ts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	/**
	 * 读取AndroidManifest中application的meta-data值
	 */
	public static String getMetaValue(Context context, String metaKey) {
		// The value stays null when the manifest has no meta-data bundle, when the key is absent,
		// or when the package lookup throws.
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				value = ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
}
