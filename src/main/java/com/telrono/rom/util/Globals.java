package com.telrono.rom.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Globals {

	private static final String TAG = "Globals";

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isConnectionNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
