// Stand-in for the Tencent Weibo SDK's post API: posts nothing and answers with a failure result.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

public class TAPI {

	public TAPI(String oauthVersion) {
	}

	public String add(OAuthV1 oAuth, String format, String content, String clientip) throws Exception {
		return "{\"ret\":-1,\"msg\":\"no share service\"}";
	}
}
