// Stand-in for the Tencent open SDK's UI listener: the result callbacks of a sign-in.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
