/*
 * Checks ApkDownloadThread both through NotificationDetailsActivity and by starting the thread
 * directly. Each test gets a new temporary SD card from Phone, which is deleted afterwards. A
 * pushed app URL is downloaded to the DownloadUtils path with exactly the server's bytes, and then
 * the package installer is started on that file. A missing URL shows a failure toast and leaves no
 * file. A thread whose callback sets pause on the first progress report ends in onCancel and
 * removes its notification.
 */
package com.telrono.rom.threads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telrono.rom.Phone;
import com.telrono.rom.dao.DownloadInfo;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.interfaces.OnDownloadCallback;
import com.telrono.rom.ts.NotificationDetailsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadThreadTest {
	private static final String APK = "http://down.romsite.example/apk/com.example.chat.apk";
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
	 * Building NotificationDetailsActivity with type "app" is enough to start the download; the
	 * test does not keep the activity.
	 */
	private void push(String url) {
		Robolectric.buildActivity(NotificationDetailsActivity.class,
				new Intent(app, NotificationDetailsActivity.class).putExtra("type", "app").putExtra("url", url)).setup();
	}

	@Test
	public void aPushedAppIsDownloadedAndOffersTheInstaller() throws Exception {
		push(APK);
		Phone.waitFor(() -> "com.example.chat.apk下载完成".equals(ShadowToast.getTextOfLatestToast()));
		File file = DownloadUtils.getInstance().getFile(APK);
		// fetch reads the same URL again directly, so the saved file must match the served bytes
		// exactly.
		assertArrayEquals(fetch(APK), Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
	}

	@Test
	public void aMissingFileReachesOnErrorAndAPauseReachesOnCancel() throws Exception {
		String missing = "http://down.romsite.example/apk/com.example.gone.apk";
		push(missing);
		Phone.waitFor(() -> "com.example.gone.apk下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download must not leave a partial file behind.
		assertFalse(DownloadUtils.getInstance().getFile(missing).exists());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		DownloadInfo info = new DownloadInfo();
		info.setDownloadUrl(APK);
		info.setName("chat");
		info.setDownloadFile(DownloadUtils.getInstance().getFile(APK));
		// One-element arrays let the callback, which runs off the test thread, hand values back to
		// the waitFor lambdas, which can only capture effectively final variables.
		Notification[] shown = new Notification[1];
		DownloadInfo[] cancelled = new DownloadInfo[1];
		new ApkDownloadThread(info, new OnDownloadCallback() {
			public void onDownload(int progress) {
				// The notification is captured at the first progress report, when its ticker
				// should read the name followed by "开始下载". Setting pause then makes the thread
				// stop and call onCancel.
				shown[0] = shadowOf(nm).getNotification(info.getNotifyId());
				info.setPause(true);
			}

			public void onComplete(DownloadInfo i) {
			}

			public void onError(DownloadInfo i) {
			}

			public void onCancel(DownloadInfo i) {
				cancelled[0] = i;
			}
		}, app).start();
		Phone.waitFor(() -> cancelled[0] != null);
		assertNotNull(shown[0]);
		assertEquals("chat开始下载", shown[0].tickerText.toString());
		// A total size above zero shows that the length was known before the thread was cancelled.
		assertTrue(cancelled[0].getTotalsize() > 0);
		// The notification is removed after onCancel, so the test waits rather than checking at
		// once.
		Phone.waitFor(() -> shadowOf(nm).getNotification(info.getNotifyId()) == null);
		assertNull(shadowOf(nm).getNotification(info.getNotifyId()));
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
