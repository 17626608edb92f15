// Stand-in for the Tencent open SDK: sign-in answers failed and every request fails (no QQ service here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.NetworkUnavailableException;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
	}

	public void setAccessToken(String accessToken, String expiresIn) {
	}

	/**
	 * Fails at once with code -1; the real SDK opens QQ's sign-in and answers later.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "no sign-in service"));
	}

	public void logout(Context context) {
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		listener.onNetworkUnavailableException(new NetworkUnavailableException("no share service"), state);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
