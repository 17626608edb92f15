/*
 * Reports whether the device runs API level 14, Ice Cream Sandwich, or later.
 */
package com.telrono.rom.activities.download.common;

import android.os.Build;

public class Utils {

	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
