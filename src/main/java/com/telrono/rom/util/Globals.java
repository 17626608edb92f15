/*
 * Two small helpers: a connected-network check that delegates to ROMConfig.isHaveNet, and debug
 * logging under the "Globals" tag.
 */
package com.telrono.rom.util;

import android.content.Context;
import android.util.Log;

public class Globals {

	private static final String TAG = "Globals";

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isConnectionNetWork(Context context) {
		return ROMConfig.isHaveNet(context);
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
