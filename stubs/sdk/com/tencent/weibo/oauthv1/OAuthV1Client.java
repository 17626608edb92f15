// Stand-in for the Tencent Weibo SDK's OAuth 1 client: asks no server; a request token comes back unsigned and
// the access-token exchange fails.
package com.tencent.weibo.oauthv1;

import com.tencent.weibo.utils.QHttpClient;

public class OAuthV1Client {

	private static QHttpClient qHttpClient = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return qHttpClient;
	}

	public static void setQHttpClient(QHttpClient client) {
		qHttpClient = client;
	}

	public static OAuthV1 requestToken(OAuthV1 oAuth) throws Exception {
		return oAuth;
	}

	public static OAuthV1 accessToken(OAuthV1 oAuth) throws Exception {
		throw new Exception("no sign-in service");
	}
}
