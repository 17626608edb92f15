// Stand-in for the Baidu Frontia social share: keeps nothing and reports every share as failed (no share service).
package com.baidu.frontia.api;

import android.content.Context;
import android.view.View;

public class FrontiaSocialShare {

	public enum FrontiaTheme {
		LIGHT
	}

	public void setContext(Context context) {
	}

	public void setClientId(String mediaType, String clientId) {
	}

	public void setClientName(String mediaType, String clientName) {
	}

	public void show(View view, FrontiaSocialShareContent content, FrontiaTheme theme,
			FrontiaSocialShareListener listener) {
		listener.onFailure(-1, "no share service");
	}
}
