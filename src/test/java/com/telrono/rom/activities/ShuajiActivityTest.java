/*
 * Robolectric tests for the flashing tab: the device, battery and storage summary with its help
 * screen, and the double back that closes the app. Before each test, setUp sets the Android
 * release and calls Flashing.setUp(1). The back test starts two real downloads from details
 * screens and holds MarketServer's data lock so both stay mid-transfer. It then presses back three
 * times against the looper's clock, releases the lock, and checks that both queue entries, their
 * notifications and the application's download items are paused.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.telrono.rom.Flashing;
import com.telrono.rom.Phone;
import com.telrono.rom.activities.download.common.DownloadService;
import com.telrono.rom.activities.download.db.DownLoad;
import com.telrono.rom.activities.download.db.EnqueueManager;
import com.telrono.rom.application.CrashApplication;
import com.telrono.rom.stub.MarketServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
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
		// 4.1.2 is the release the version field must show.
		ShadowBuild.setVersionRelease("4.1.2");
		Flashing.setUp(1);
	}

	@Test
	public void showsPhoneBatteryCardAndNoticeAndHelp() {
		// Sticky battery broadcast: level 45 of scale 50 is shown as 90%.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		// StatFs of 8000 blocks with 2000 free and 2000 available: 6000 of 8000 used is shown as
		// 75%.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000, 2000, 2000);
		ShuajiActivity a = Robolectric.buildActivity(ShuajiActivity.class).setup().get();
		assertEquals("4.1.2", Flashing.text(a, R.id.banben));
		assertEquals("alpha", Flashing.text(a, R.id.pinpai));
		assertEquals("A1", Flashing.text(a, R.id.xinghao));
		assertEquals("90%", Flashing.text(a, R.id.tv_dianchi));
		assertEquals("75%", Flashing.text(a, R.id.tv_sdcard));
		// The notice is the attention string formatted with the model.
		assertEquals(a.getString(R.string.attention, "A1"), Flashing.text(a, R.id.tv_attention));

		a.findViewById(R.id.sjjc).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		SjjcActivity s = Robolectric.buildActivity(SjjcActivity.class, help).setup().get();
		ImageView image = s.findViewById(R.id.sjjc);
		// The help image has a decoded bitmap, and tapping it finishes the help screen.
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		image.performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void secondBackWithinThreeSecondsPausesEveryRunningDownload() throws Exception {
		Path sd = Phone.sdCard();
		// Space stats for the card path, 500 of 1000 blocks available, are registered before any
		// download starts.
		ShadowStatFs.registerStats(sd.toFile(), 1000, 500, 500);
		Application app = RuntimeEnvironment.getApplication();
		List<RomdetailsActivity> details = new ArrayList<RomdetailsActivity>();
		for (int rom : new int[] { 1001, 1002 }) {
			RomdetailsActivity d = Robolectric.buildActivity(RomdetailsActivity.class,
					new Intent(app, RomdetailsActivity.class).putExtra("id", rom).putExtra("productid", "p" + rom)).setup().get();
			// Waits for each details screen's name to load before its download row is clicked.
			Phone.waitFor(() -> Flashing.text(d, R.id.tv_romname).startsWith("A1"));
			details.add(d);
		}
		ShuajiActivity a = Robolectric.buildActivity(ShuajiActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		EnqueueManager queue = new EnqueueManager(app.getContentResolver());
		List<Integer> ids = new ArrayList<Integer>();
		// the server answers nothing while the test holds its data: both downloads wait mid-way
		shadowOf(app).clearStartedServices();
		synchronized (MarketServer.data) {
			for (RomdetailsActivity d : details) {
				d.findViewById(R.id.ll_download).performClick();
				Intent service = shadowOf(app).getNextStartedService();
				// The service is built and its start command run by hand, because Robolectric
				// records started services without running them.
				Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
				// Each download's ID is kept to look up its queue status, notification and item.
				ids.add(service.getIntExtra("ID", -1));
			}
			// The first press only shows the exit warning.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(a.getString(R.string.exist), ShadowToast.getTextOfLatestToast());
			// Idling a full three seconds puts the next press outside the window of the earlier
			// warning.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back); // the window closed: only warns again
			assertFalse(a.isFinishing());
			// Nothing has been paused yet, so the first download is still running.
			assertTrue(queue.checkStatus(ids.get(0), DownLoad.Status.STATUS_RUNNING));

			// Two seconds after the last warning, the next press falls within the window and
			// finishes this screen and the details screens.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(a.isFinishing() && details.get(1).isFinishing());
			// Runs the work the exit posted, while the server is still held.
			ShadowLooper.idleMainLooper();
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id : ids) {
			// After the lock is released, each download is paused in the queue, its notification
			// shows the paused text, and CrashApplication's item has the same status.
			assertTrue(queue.checkStatus(id, DownLoad.Status.STATUS_PAUSED));
			Phone.waitFor(() -> "下载已被暂停".equals(String.valueOf(
					shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT))));
			assertEquals(DownLoad.Status.STATUS_PAUSED, CrashApplication.getDownLoadItem().get(id).getStatus());
		}
		// Deletes the card directory that Phone.sdCard() returned.
		Phone.delete(sd);
	}
}
