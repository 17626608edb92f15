// Stand-in for the Baidu push SDK: remembers whether push is on in its own preferences and sends nothing.
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;

public class PushManager {

	private static final String PREFS = "pushservice_standin";

	public static void startWork(Context context, int loginType, String apiKey) {
		context.getSharedPreferences(PREFS, 0).edit().putBoolean("enabled", true).commit();
	}

	public static void stopWork(Context context) {
		context.getSharedPreferences(PREFS, 0).edit().putBoolean("enabled", false).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return context.getSharedPreferences(PREFS, 0).getBoolean("enabled", false);
	}

	public static void activityStarted(Activity activity) {
	}
}
