package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.telrono.rom.Flashing;
import com.telrono.rom.activities.download.DownLoadItem;
import com.telrono.rom.activities.download.db.DownLoad;
import com.telrono.rom.application.CrashApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShuajiActivityTest {

	@Before
	public void setUp() throws Exception {
		ShadowBuild.setVersionRelease("4.1.2");
		Flashing.setUp(1);
	}

	@Test
	public void showsPhoneBatteryCardAndNoticeAndHelp() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000, 2000, 2000);
		ShuajiActivity a = Robolectric.buildActivity(ShuajiActivity.class).setup().get();
		assertEquals("4.1.2", Flashing.text(a, R.id.banben));
		assertEquals("alpha", Flashing.text(a, R.id.pinpai));
		assertEquals("A1", Flashing.text(a, R.id.xinghao));
		assertEquals("90%", Flashing.text(a, R.id.tv_dianchi));
		assertEquals("75%", Flashing.text(a, R.id.tv_sdcard));
		assertEquals(a.getString(R.string.attention, "A1"), Flashing.text(a, R.id.tv_attention));

		a.findViewById(R.id.sjjc).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		SjjcActivity s = Robolectric.buildActivity(SjjcActivity.class, help).setup().get();
		ImageView image = s.findViewById(R.id.sjjc);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		image.performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void secondBackWithinThreeSecondsStopsAllDownloads() {
		DownLoadItem item = new DownLoadItem();
		item.setID(7);
		item.setStatus(DownLoad.Status.STATUS_RUNNING);
		CrashApplication.getDownLoadItem().put(7, item);
		ShuajiActivity a = Robolectric.buildActivity(ShuajiActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(a.getString(R.string.exist), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back); // the window closed: only warns again
		assertFalse(a.isFinishing());
		assertEquals(DownLoad.Status.STATUS_RUNNING, item.getStatus());

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(DownLoad.Status.STATUS_PAUSED, item.getStatus());
		assertTrue(a.isFinishing());
	}
}
