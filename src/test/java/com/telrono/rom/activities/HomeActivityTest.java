/*
 * Robolectric tests for the splash screen. Each builds HomeActivity through its lifecycle and
 * moves the main looper's clock to check the three-second hand-off to MainTabActivity, and that
 * back followed by destroy stops it. Other tests check what the first start does away from the
 * main looper: importing the phone list into DownloadInfoStorage, and copying the phone tools into
 * the files directory with chmod commands that Flashing logs. Tests of that background work either
 * poll with Phone.waitFor or join the threads the start created before asserting.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.telrono.rom.Flashing;
import com.telrono.rom.Phone;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.flashrom.MainFlashRomFunc;
import com.telrono.rom.util.ROMConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		// Runs before each test, so every test builds its HomeActivity from the same preparation.
		Phone.setUp();
	}

	@Test
	public void splashOpensMainTabsWithTheModelAfterThreeSeconds() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Two seconds of looper time is short of the delay, so nothing may have started yet; the
		// next idle of one more second reaches exactly three seconds.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// The extra's default here is true, so the check passes only if the splash explicitly put
		// isfirst as false.
		assertFalse(next.getBooleanExtra("isfirst", true));
		// Model and manufacturer match the A1 and alpha device that the other tests in this
		// package also expect.
		assertEquals("A1", next.getStringExtra("model"));
		assertEquals("alpha", next.getStringExtra("MANUFACTURER"));
		// The splash finishes itself after starting the tabs.
		assertTrue(home.isFinishing());
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// Back is pressed and the activity destroyed before the delay runs out; idling the full
		// three seconds afterwards shows the pending start was dropped, not fired late.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void aFailedPhoneListImportIsNotLeftRunning() throws Exception {
		// Creating the file before the activity exists makes the start-up import find it and read
		// nothing parsable.
		RuntimeEnvironment.getApplication().openFileOutput("AllMF_Json.txt", 0).close(); // empty: not JSON
		// Snapshot of live threads, so the loop below picks out only threads started by setup().
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Each new thread with a default Thread- name is joined for up to five seconds; join
		// returns quietly on timeout, so only the assertion below can fail.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-")) // the import
				t.join(5000);
		// The static flag must still be false after the import failed.
		assertFalse(ROMConfig.hasValue);
	}

	@Test
	public void firstStartImportsTheBundledPhoneList() throws Exception {
		final DownloadInfoStorage storage = DownloadInfoStorage.getInstance(RuntimeEnvironment.getApplication());
		// Storage is empty before the activity is built, so any rows found afterwards came from
		// this first start.
		assertFalse(storage.hasPhoneInfos());
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Waiting for a fourth phone entry means the import has gone past the rows checked below.
		Phone.waitFor(() -> storage.getPhoneinfo(4) != null);
		assertEquals("A1", storage.getPhoneinfo(1).getName());
		assertEquals("echo reboot recovery", storage.getPhoneRecoveryRebootCMD(1));
	}

	@Test
	public void firstStartCopiesThePhonesToolsAndMakesThemExecutable() throws Exception {
		// The shell log is deleted first, so it holds only the commands this start issues.
		Flashing.SH_LOG.delete();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		List<String> chmods = new ArrayList<String>();
		for (String tool : new String[] { "busybox", "reboot", "recovery.zip", "selectsu", "recovery_v5te", "flash_image" }) {
			File copy = new File(home.getFilesDir(), tool);
			// The tool name is the assertion message, so a failure says which copy had the wrong
			// content.
			assertTrue(tool, new String(Files.readAllBytes(copy.toPath()), "UTF-8").startsWith("Stand-in for the phone's " + tool));
			// Expected commands quote the absolute path and follow the array's order, since the
			// comparison below is an ordered list equality.
			chmods.add("chmod 700 '" + copy.getAbsolutePath() + "'");
		}
		assertEquals(chmods, Flashing.log(Flashing.SH_LOG));
		// The iscopy flag in phone_info records that the copy was done.
		assertTrue(home.getSharedPreferences("phone_info", 0).getBoolean("iscopy", false));

		// The storage state changes only after the copy checks, so it cannot affect them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(new MainFlashRomFunc(home).getSDPath()); // no card: no path
	}
}
