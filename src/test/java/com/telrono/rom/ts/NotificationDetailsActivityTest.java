/*
 * Opens NotificationDetailsActivity after Phone.setUp with "type" and "url" extras. Type "app"
 * closes the screen at once and downloads the APK, then shows a completion toast and starts the
 * installer on the file. A missing APK shows a failure toast, leaves no file and starts nothing.
 * Any other type only finishes the screen.
 */
package com.telrono.rom.ts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telrono.rom.Phone;
import com.telrono.rom.download.DownloadUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationDetailsActivityTest {

	static NotificationDetailsActivity open(String type, String url) {
		Phone.setUp();
		Intent i = new Intent().putExtra("type", type).putExtra("url", url);
		return Robolectric.buildActivity(NotificationDetailsActivity.class, i).setup().get();
	}

	@Test
	public void appNoticeDownloadsTheApkAndOpensTheInstaller() throws Exception {
		String url = "http://down.romsite.example/apk/com.example.browser.apk";
		final NotificationDetailsActivity a = open("app", url);
		// This is checked right after setup, before the download has ended, so the screen closes
		// without waiting for it.
		assertTrue(a.isFinishing());
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("com.example.browser.apk下载完成", ShadowToast.getTextOfLatestToast());
		Intent installer = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File f = DownloadUtils.getInstance().getFile(url);
		assertEquals(f.getPath(), installer.getData().getPath());
		assertTrue(f.length() > 0);
	}

	@Test
	public void missingApkLeavesNoFileAndSaysSo() throws Exception {
		String url = "http://down.romsite.example/apk/com.example.none.apk";
		final NotificationDetailsActivity a = open("app", url);
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("com.example.none.apk下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadUtils.getInstance().getFile(url).exists());
		// The failure path must not start the installer.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void otherNoticeOnlyFinishes() {
		NotificationDetailsActivity a = open("link", "http://down.romsite.example/apk/com.example.music.apk");
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(DownloadUtils.getInstance().getFile("/com.example.music.apk").exists());
	}
}
