// Stand-in for the Tencent Weibo SDK's HTTP client: holds no connections.
package com.tencent.weibo.utils;

public class QHttpClient {

	public void shutdownConnection() {
	}
}
