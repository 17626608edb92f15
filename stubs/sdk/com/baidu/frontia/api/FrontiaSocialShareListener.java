// Stand-in for the Baidu Frontia share listener: the result callbacks of a share.
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {

	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}
