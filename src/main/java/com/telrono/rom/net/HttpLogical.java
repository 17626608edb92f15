/*
 * Performs blocking HTTP POST and GET requests with Apache HttpClient and reports each outcome
 * through HttpResponseCallBack as a numeric code plus body text. Both methods run on the calling
 * thread, build a new DefaultHttpClient per call, and read the body of a 200 response as UTF-8.
 * Code 5 carries that body. The codes with a null body are 1 for a non-200 status, 2 for POST
 * encoding or transport failures and for body read failures, 3 for GET transport failures, and 4
 * for protocol errors. aSendId is passed back unchanged so one callback can tell requests apart.
 */
package com.telrono.rom.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpLogical {

	/***
	 * Post 请求回调
	 * 
	 */
	public interface HttpResponseCallBack {

		/***
		 * 
		 * @param aSendId联网ID
		 * @param aConfig联网结果
		 */

		public void OnHttpResponse(final int aSendId, final int aConfig,
				final String aData);
	}

	public HttpLogical() {

	}

	/**
	 * Sends params as a form body and reports through aOnHttpResponse; a null callback just
	 * discards the result.
	 */
	public void HttpPost(final int aSendId, String aUrl,
			List<NameValuePair> params,
			final HttpResponseCallBack aOnHttpResponse) {
		HttpPost httpRequest = new HttpPost(aUrl);
		try {
			// Name/value pairs are URL-encoded as UTF-8, e.g. a=1 and b=x y become "a=1&b=x+y".
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			if (aOnHttpResponse != null) {
				aOnHttpResponse.OnHttpResponse(aSendId, 2, null);
			}
		}
		HttpResponse httpResponse = null;
		try {
			httpResponse = new DefaultHttpClient().execute(httpRequest);
		} catch (ClientProtocolException e) {
			// 异常
			if (aOnHttpResponse != null) {
				aOnHttpResponse.OnHttpResponse(aSendId, 4, null);
			}
			return;
		} catch (IOException e) {
			// 异常
			if (aOnHttpResponse != null) {
				aOnHttpResponse.OnHttpResponse(aSendId, 2, null);
			}
			return;
		}
		// -1 stands in for "no response", so the check below falls into the non-200 branch.
		int responsecode = httpResponse != null ? httpResponse.getStatusLine().getStatusCode() : -1;
		if (httpResponse != null && responsecode == 200) {
			String retstr = null;
			try {
				retstr = EntityUtils.toString(httpResponse
						.getEntity(), "UTF-8");
			} catch (IOException e) {
				if (aOnHttpResponse != null) {
					aOnHttpResponse.OnHttpResponse(aSendId, 2, null);
				}
				return;
			}
			if (aOnHttpResponse != null) {

				aOnHttpResponse.OnHttpResponse(aSendId, 5, retstr);

			}
		} else {
			if (aOnHttpResponse != null) {
				aOnHttpResponse.OnHttpResponse(aSendId, 1, null);
			}
		}
	}

	/*********
	 * HttpGet
	 * 
	 * @param aSendId
	 * @param aUrl
	 * @param aOnHttpResponse
	 */
	public void HttpGet(final int aSendId, String aUrl, final HttpResponseCallBack aOnHttpResponse) {
		// Same flow as HttpPost, but without a request body.
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet mCurrentHttpGet = new HttpGet(aUrl);
		HttpResponse response = null;
		try {
			response = httpclient.execute(mCurrentHttpGet);
		} catch (ClientProtocolException e) {
			// 异常
			if (aOnHttpResponse != null) {
				aOnHttpResponse.OnHttpResponse(aSendId, 4, null);
			}
			return;
		} catch (IOException e) {
			// IO异常
			if (aOnHttpResponse != null) {
				// GET reports transport failures as 3, where HttpPost uses 2 for the same
				// exception.
				aOnHttpResponse.OnHttpResponse(aSendId, 3, null);
				return;
			}
		}
		int responsecode = response != null ? response.getStatusLine().getStatusCode() : -1;
		if (response != null && responsecode == 200) {
			String retstr = null;
			try {
				retstr = EntityUtils.toString(response
						.getEntity(), "UTF-8");
			} catch (IOException e) {
				if (aOnHttpResponse != null) {
					aOnHttpResponse.OnHttpResponse(aSendId, 2, null);
				}
				return;
			}
			if (aOnHttpResponse != null) {
				aOnHttpResponse.OnHttpResponse(aSendId, 5, retstr);
			}
		} else {
			// 联网失败
			if (aOnHttpResponse != null) {
				aOnHttpResponse.OnHttpResponse(aSendId, 1, null);
			}
		}
	}

}
