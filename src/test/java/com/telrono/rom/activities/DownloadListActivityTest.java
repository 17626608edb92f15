/*
 * Tests the download list screen. The empty view shows until items are added to the static
 * downloadItems list and the "com.rom.download.receiver" broadcast refreshes the list. A row click
 * expands that row and collapses the others, and a second click collapses it. One back press shows
 * a toast, and a second press within 3 s finishes the screen and calls System.exit(0).
 */
package com.telrono.rom.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.telrono.rom.dao.RomInfo;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

	@SuppressWarnings("unchecked")
	@Test
	public void listExpandsOneRowAndSecondBackExits() {
		// downloadItems is static and outlives earlier tests, so it is emptied before the activity
		// is built.
		DownloadListActivity.downloadItems.clear();
		DownloadListActivity a = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_rommarket);
		assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());

		RomInfo one = new RomInfo(), two = new RomInfo();
		one.setDownloadUrl("u1");
		two.setDownloadUrl("u2");
		DownloadListActivity.downloadItems.add(one);
		DownloadListActivity.downloadItems.add(two);
		a.sendBroadcast(new Intent("com.rom.download.receiver"));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, lv.getEmptyView().getVisibility());
		assertEquals(2, lv.getAdapter().getCount());

		lv.performItemClick(null, 0, 0);
		assertTrue(one.isShow());
		lv.performItemClick(null, 1, 1);
		assertFalse(one.isShow());
		assertTrue(two.isShow());
		lv.performItemClick(null, 1, 1);
		assertFalse(two.isShow());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(a.getString(R.string.exist), ShadowToast.getTextOfLatestToast());
		// Letting 3 s pass resets the back handling, so the next press counts as a first press
		// again.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back); // re-armed after 3 s: only the toast again
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());

		// A SecurityManager whose checkExit throws turns System.exit into an exception, so the JVM
		// keeps running and the status can be read from the message. checkPermission allows
		// everything else, and the earlier manager is restored in finally.
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("second back press must exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
		assertTrue(a.isFinishing());
	}
}
