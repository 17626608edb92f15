/*
 * Robolectric tests that open the store-page activity and use it the way a user would. The test
 * pulls the download link out of the served HTML and hands it to the JavaScript bridge. It then
 * starts the queued DownloadService itself and checks the file, the installer intent and the
 * notification. Other tests cover link routing in the WebViewClient, and the error image together
 * with the double-back exit. Each test starts from Phone.setUp and a fresh SD card path, which
 * tearDown deletes.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.telrono.rom.Phone;
import com.telrono.rom.activities.download.common.DownloadService;
import com.telrono.rom.download.DownloadUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhuangjibibeiActivityTest {
	private Application app;
	private Path sd;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		sd = Phone.sdCard();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		Phone.delete(sd);
	}

	/**
	 * Runs the full create-start-resume setup with an explicit intent, so the WebView has already
	 * been asked to load its start page when a test reads it.
	 */
	private ZhuangjibibeiActivity open() {
		return Robolectric.buildActivity(ZhuangjibibeiActivity.class, new Intent(app, ZhuangjibibeiActivity.class))
				.setup().get();
	}

	@Test
	public void thePagesAppQueuesAnApkDownloadThatOpensTheInstaller() throws Exception {
		WebView web = (WebView) open().findViewById(R.id.main_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://store.example/?client=shuajizhushou", page);
		// Captures the four single-quoted arguments of the first jsobj.HtmlcallJava call in the
		// page. The second one is the download URL, because the saved file is later compared with
		// the bytes fetched from it.
		Matcher call = Pattern.compile("jsobj\\.HtmlcallJava\\('([^']*)','([^']*)','([^']*)','([^']*)'\\)")
				.matcher(new String(fetch(page), "UTF-8"));
		assertTrue(call.find());

		// the page's link, as the WebView would run it
		((ZhuangjibibeiActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("jsobj"))
				.HtmlcallJava(call.group(1), call.group(2), call.group(3), call.group(4));
		assertEquals("Chat Now 已加入下载队列", ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(app).getNextStartedService();
		int id = service.getIntExtra("ID", -1);
		assertTrue(id > 1000001);
		assertEquals("http://down.romsite.example/apk/com.example.chat.apk", service.getStringExtra("URL"));
		// startCommand(0, 1) passes flags 0 and start ID 1, which is how the first start would
		// arrive.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

		Intent[] install = new Intent[1];
		// The installer opens only after the download ends, so the test polls for it. The
		// one-element array carries the intent out of the lambda.
		Phone.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The APK is saved under its title with a .zip suffix, so the installer's data path must
		// point at that name.
		File file = new File(DownloadUtils.getInstance().getDefaultDownloadPath(), "Chat Now.zip");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(file.getPath(), install[0].getData().getPath());
		assertArrayEquals(fetch(call.group(2)), Files.readAllBytes(file.toPath()));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
		assertEquals("点击安装", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowserNotUnderThePagesBridge() {
		ZhuangjibibeiActivity a = open();
		WebView web = (WebView) a.findViewById(R.id.main_webview);
		String store = "http://store.example/?client=shuajizhushou&page=2";
		// The store URL is loaded in the same WebView and the other site's URL is not. That is why
		// the last loaded URL is still the store page after both calls.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.share-site.example/huodong/2");
		assertEquals(store, shadowOf(web).getLastLoadedUrl());
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.share-site.example/huodong/2", view.getDataString());
	}

	@Test
	public void errorImageTellsToCheckTheNetworkAndBackTwiceExits() {
		ZhuangjibibeiActivity a = open();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity check fail, so tapping the error image
		// shows the check-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.connection_error).performClick();
		assertEquals("请检查您的网络链接", ShadowToast.getTextOfLatestToast());

		// The first back press only shows the exist string and leaves the activity open. The
		// second press finishes it and kills the process.
		a.onBackPressed();
		assertEquals(a.getString(R.string.exist), ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
