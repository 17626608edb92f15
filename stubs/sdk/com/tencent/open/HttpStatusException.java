// Stand-in for the Tencent open SDK's HTTP status error.
package com.tencent.open;

public class HttpStatusException extends Exception {

	public HttpStatusException(String message) {
		super(message);
	}
}
