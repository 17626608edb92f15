// Stand-in for the Tencent Weibo SDK's sign-in web page: an activity that finishes unsigned (RESULT_CANCELED).
package com.tencent.weibo.webview;

import android.app.Activity;
import android.os.Bundle;

public class OAuthV1AuthorizeWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
