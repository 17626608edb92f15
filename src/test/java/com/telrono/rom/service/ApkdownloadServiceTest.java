/*
 * Tests the service that downloads the apk offered by the update check. The check's answer decides
 * whether to install and in which hours. The service then either fetches the apk once and opens
 * the installer, or stops itself without doing anything. serverSays edits the shared server data,
 * and restore puts the default answer back after each test.
 */
package com.telrono.rom.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telrono.rom.Phone;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.net.PostThread;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.stub.MarketServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkdownloadServiceTest {

	static final String URL = "http://down.romsite.example/apk/com.example.gamebox.apk";
	final Application app = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	static void serverSays(boolean install, String time) {
		synchronized (MarketServer.data) {
			Map<String, Object> u = (Map<String, Object>) MarketServer.data.get("update");
			u.put("InstallYouxihezi", install);
			u.put("InstallYouxiheziTime", time);
		}
	}

	@After
	public void restore() {
		serverSays(false, "8|22");
	}

	/** The update check stores the server's answer under "update". */
	void checkUpdate(boolean install, String time) throws Exception {
		Phone.setUp();
		serverSays(install, time);
		final XSharedPreferences pref = new XSharedPreferences(app, "update");
		// Clearing the stored URL first lets the wait below tell the fresh answer from an old one.
		pref.putString("InstallYouxiheziUrl", "");
		// Request 16 runs the update check; the handler ignores the reply, and the test reads the
		// stored URL instead.
		new PostThread(app, 16, "http://www.store.example/api/CheckUpdate_rsa", new Handler(Looper.getMainLooper()),
				new ArrayList<NameValuePair>()).start();
		Phone.waitFor(() -> URL.equals(pref.getString("InstallYouxiheziUrl")));
	}

	ApkdownloadService start() {
		// Runs onCreate, then onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(ApkdownloadService.class).create().startCommand(0, 1).get();
	}

	@Test
	public void withinTheHoursDownloadsTheApkOnceAndOffersIt() throws Exception {
		// "0|24" covers every hour, so the download runs whatever the clock reads.
		checkUpdate(true, "0|24");
		File f = DownloadUtils.getInstance().getFile(URL);
		// Deleting the file forces a fresh download.
		f.delete();
		final ApkdownloadService s = start();
		Phone.waitFor(() -> shadowOf(s).isStoppedBySelf());
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(f.getPath(), i.getData().getPath());
		assertTrue(f.length() > 0);

		// already there: not fetched again
		long stamp = f.lastModified();
		assertTrue(shadowOf(start()).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(stamp, f.lastModified());
	}

	@Test
	public void outsideTheHoursOrWhenOffDoesNothing() throws Exception {
		File f = DownloadUtils.getInstance().getFile(URL);
		// With "0|0" the current hour falls outside the range, so the service stops without
		// downloading.
		checkUpdate(true, "0|0");
		f.delete();
		assertTrue(shadowOf(start()).isStoppedBySelf());
		// With install off, the service does nothing even over all 24 hours.
		checkUpdate(false, "0|24");
		assertTrue(shadowOf(start()).isStoppedBySelf());
		assertFalse(f.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
