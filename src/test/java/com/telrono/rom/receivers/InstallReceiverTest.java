/*
 * Checks the package-added receiver. The test first fetches a key and the event product list from
 * MarketServer, then broadcasts installs of an event product, an aTuijians entry with a pending
 * update and an aBibeis entry without one. It then expects the event install to be reported to the
 * server, both listed apps to be marked installed, the update count to drop to 0 and one tab
 * broadcast and one zhuangji broadcast for each package.
 */
package com.telrono.rom.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telrono.rom.Phone;
import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.net.SuperThread;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.stub.MarketServer;
import com.telrono.rom.util.ROMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	static int count(String k) {
		// Reads the server's request count for a key under the data lock; a key never hit reads as
		// 0.
		synchronized (MarketServer.data) {
			Integer c = MarketServer.counts.get(k);
			return c == null ? 0 : c;
		}
	}

	static Tuijian app(String pkg, boolean update) {
		Tuijian t = new Tuijian();
		t.setProductID(pkg);
		t.setUpdate(update);
		return t;
	}

	@Test
	public void installedEventAppIsReportedAndListedAppsTurnInstalled() throws Exception {
		Phone.setUp();
		final Application app = RuntimeEnvironment.getApplication();
		// as the market and event screens fetch them: the key, the events' products
		final XSharedPreferences pref = new XSharedPreferences(app, "myphone");
		pref.putString("DeviceUniqueID", "355000000000001");
		// Only the answer to request 35 is kept; its object is stored through putPbckey for the
		// install report to use.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				if (m.what == 35)
					pref.putPbckey((String) m.obj);
			}
		};
		new SuperThread(app, 35, "http://www.store.example/api/GetRsaKey", h).start();
		new SuperThread(app, 32, "http://api.example/Data.ashx?action=gethuodongs&page=1&size=10", h).start();
		// Waits for both fetches: a non-empty key, and the event products containing
		// com.example.game1.
		Phone.waitFor(() -> pref.getPbckey().length() > 0 && ROMConfig.PRODUCTIDS.contains("com.example.game1"));
		Tuijian browser = app("com.example.browser", true), chat = app("com.example.chat", false);
		// The static lists are cleared first so entries left by other tests cannot match.
		ROMConfig.aTuijians.clear();
		ROMConfig.aTuijians.add(browser);
		ROMConfig.aBibeis.clear();
		ROMConfig.aBibeis.add(chat);
		// UpdateTuijian 1 accounts for the browser's pending update; UpdateBibei starts at 0.
		ROMConfig.UpdateTuijian = 1;
		ROMConfig.UpdateBibei = 0;
		// Server counters outlive a single test, so the report is checked against this baseline.
		int before = count("appinstall:com.example.game1");

		// addressed to the manifest's receiver: Robolectric registers it without the filter's "package" scheme
		for (String pkg : new String[] { "com.example.game1", "com.example.browser", "com.example.chat" })
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).setClass(app, InstallReceiver.class));
		// The report arrives asynchronously, so the count is polled until it has grown by exactly
		// one.
		Phone.waitFor(() -> count("appinstall:com.example.game1") == before + 1);

		assertTrue(browser.isInstall());
		assertFalse(browser.isUpdate());
		assertEquals(0, ROMConfig.UpdateTuijian);
		// an app installed without a pending update leaves the count alone
		assertTrue(chat.isInstall());
		assertEquals(0, ROMConfig.UpdateBibei);
		// only the events' products are reported
		assertEquals(0, count("appinstall:com.example.browser"));
		int tab = 0, zhuangji = 0;
		// Each of the three installs must send one tab broadcast of type 24 and one zhuangji
		// broadcast.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.rom.project.receiver".equals(i.getAction()) && i.getIntExtra("type", 0) == 24)
				tab++;
			if ("com.rom.zhuangji.receiver".equals(i.getAction()))
				zhuangji++;
		}
		assertEquals(3, tab);
		assertEquals(3, zhuangji);
	}
}
