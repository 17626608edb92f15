/*
 * Robolectric test of the about screen. It stores a client version, then checks the version label.
 * It checks that each of the three images has a bitmap and opens its string resource as a VIEW
 * intent. It checks that the back button finishes the screen, and that a right swipe closes it
 * only when it is longer than finish_x.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrono.rom.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	static AboutActivity start() {
		// This is written before the activity is built, so that its label can show "v 1.0".
		RuntimeEnvironment.getApplication().getSharedPreferences("myphone", 0).edit().putString("ReqClientVersion", "1.0").commit();
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	@Test
	public void aboutShowsVersionAndImagesThatOpenTheirSitesAndBackOrSwipeCloses() {
		Phone.setUp();
		AboutActivity a = start();
		assertEquals("v 1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
		// Each pair is an image id and the string resource that its click must open as the
		// intent's data.
		int[][] images = { { R.id.iv_guanwang, R.string.aboutdialog_guanwang }, { R.id.hezuo, R.string.aboutdialog_romzhijia },
				{ R.id.weibo, R.string.aboutdialog_weibo } };
		for (int[] im : images) {
			ImageView v = a.findViewById(im[0]);
			assertNotNull(((BitmapDrawable) v.getDrawable()).getBitmap());
			v.performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(a.getString(im[1]), i.getDataString());
		}
		assertFalse(a.isFinishing());
		a.findViewById(R.id.bt_share_back).performClick();
		assertTrue(a.isFinishing());

		a = start(); // a right swipe longer than finish_x closes it
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// A swipe of exactly finish_x pixels, from x 10 to 10 + finish_x, leaves the screen open.
		// The second pair of events moves one pixel further and must close it.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10 + a.finish_x, 100, 0));
		assertFalse(a.isFinishing());
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 11 + a.finish_x, 100, 0));
		assertTrue(a.isFinishing());
	}
}
