// Stand-in for the Sina Weibo SDK's sign-in: every sign-in answers failed (no Weibo service here).
package com.weibo.sdk.android;

import android.content.Context;

public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("no sign-in service"));
	}
}
