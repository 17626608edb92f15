/*
 * Checks that StatisticsService posts its "statflashrom" count to the market server only once per
 * install. With no device id the post is refused, nothing is stored and a retry is scheduled 30
 * hours ahead. Once a device id is set and that time has passed, one post goes out and "ispush"
 * becomes true. A later start of the service then posts nothing.
 */
package com.telrono.rom.service.statistics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.telrono.rom.Phone;
import com.telrono.rom.stub.MarketServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {

	static int sent() {
		synchronized (MarketServer.data) {
			Integer c = MarketServer.counts.get("statflashrom");
			return c == null ? 0 : c;
		}
	}

	@Test
	public void postsOnceAndRetriesAfterARefusal() throws Exception {
		Phone.setUp();
		Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences pref = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
		// Keeps the assertions relative to the server's count at the start rather than assuming
		// zero.
		final int before = sent();
		// no device id: the server answers -1, nothing is stored, a retry waits 30 hours
		Robolectric.buildService(StatisticsService.class).create().startCommand(0, 1);
		// 108000000 ms is 30 × 3600000, so this waits until a task is scheduled about 30 hours
		// ahead; the minus 60000 allows one minute of slack against the clock read here.
		Phone.waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
				>= SystemClock.uptimeMillis() + 108000000 - 60000);
		assertFalse(pref.getBoolean("ispush", false));
		assertEquals(before, sent());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("355000000000001");
		// Moves the paused main looper clock forward the full 30 hours so the scheduled retry
		// runs, now with the device id set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(108000000));
		Phone.waitFor(() -> pref.getBoolean("ispush", false));
		assertEquals(before + 1, sent());

		// once stored as sent, a later start posts nothing
		Robolectric.buildService(StatisticsService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, sent());
	}
}
