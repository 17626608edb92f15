/*
 * Hosts a store web page in a WebView with JavaScript enabled. Links on the store's own host stay
 * in the view, and all others open in an external viewer. The page can call the jsobj bridge to
 * start an APK download through DownLoadHelper. A back press shows a toast first, and a second
 * press within three seconds exits and kills the process.
 */
package com.telrono.rom.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telrono.rom.activities.download.DownLoadHelper;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.util.Globals;

/**
 * 装机必备
 *
 */
public class ZhuangjibibeiActivity extends ROMActivity {

	private static final String URL = "http://store.example/?client=shuajizhushou";

	private Context mContext;

	private WebView mWebView;

	private ImageView mTipImageView;

	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.main_layout);
		setupView();
		buildWebView();
	}

	private void setupView(){
		mWebView = (WebView) findViewById(R.id.main_webview);
		mTipImageView = (ImageView) findViewById(R.id.connection_error);
		// The error image only warns when there is no connection; tapping it does not reload the
		// page.
		mTipImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Globals.isConnectionNetWork(mContext)) {
					showToast(mContext, "请检查您的网络链接");
				}
			}
		});
	}

	private void buildWebView(){
		mWebView.setVisibility(View.VISIBLE);
		mTipImageView.setVisibility(View.GONE);

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setScrollbarFadingEnabled(true);

		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAppCacheEnabled(true);
		ws.setSupportZoom(false);

		// Exposes WebAppInterface to page scripts under the name jsobj; only methods annotated
		// with JavascriptInterface are callable.
		mWebView.addJavascriptInterface(new WebAppInterface(), "jsobj");
		mWebView.loadUrl(URL);
	}

	@Override
	public void onBackPressed() {
		long curTime = System.currentTimeMillis();
		// mExitTime holds a deadline three seconds after the last toast, so a negative difference
		// means the second press came in time. It starts at 0, so the first press always shows the
		// toast.
		if(curTime - mExitTime < 0){
			super.onBackPressed();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else{
			mExitTime = System.currentTimeMillis() + 3000;
			showToast(this, R.string.exist);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Progress is shown for each page start and dismissed in onPageFinished.
			showProgress(mContext, R.string.load_data);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// only the store's own pages open here, where the page can call jsobj; other links go to the browser
			if (Uri.parse(URL).getHost().equals(Uri.parse(url).getHost())) {
				mWebView.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// Returning true tells the WebView not to load the URL itself, since both branches
			// have already handled it.
			return true;
		}
	}

	public class WebAppInterface {

		@JavascriptInterface
		public void HtmlcallJava(String appName, String url, String pkgName, String gameID) {
			RomInfo info = new RomInfo();
			// gameID must be a decimal integer string, or Integer.valueOf throws and no download
			// starts.
			info.setId(Integer.valueOf(gameID));
			info.setName(appName);
			info.setProductId(pkgName);
			info.setDownloadUrl(url);
			info.setUiType("apk");
			DownLoadHelper.getInstance(mContext).startDownload(info);
		}
	}
}
