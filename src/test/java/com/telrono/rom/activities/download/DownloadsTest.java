/*
 * Robolectric tests of the ROM download path from end to end. A details screen queues a download
 * and the test starts DownloadService itself with the queued intent. It then checks the zip on
 * disk, the EnqueueManager table row, the notification and the download list screen. The helpers
 * at the end share that flow: details waits for a screen to load, queue taps its button, run
 * starts the service, and finished polls the row's STATUS; row, count, notification and text read
 * the results back. Several tests hold the MarketServer.data lock to keep a download from
 * finishing.
 */
package com.telrono.rom.activities.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrono.rom.Phone;
import com.telrono.rom.activities.MainTabActivity;
import com.telrono.rom.activities.R;
import com.telrono.rom.activities.RomdetailsActivity;
import com.telrono.rom.activities.download.common.DownLoadThread;
import com.telrono.rom.activities.download.common.DownloadService;
import com.telrono.rom.activities.download.common.StringUtil;
import com.telrono.rom.activities.download.db.EnqueueManager;
import com.telrono.rom.application.CrashApplication;
import com.telrono.rom.customview.DeleteDialog;
import com.telrono.rom.customview.ShuajiDialog;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.stub.MarketServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private Application app;
	private File dir;
	private Path sd;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		sd = Phone.sdCard();
		app = RuntimeEnvironment.getApplication();
		dir = new File(DownloadUtils.getInstance().getDefaultDownloadPath());
	}

	@After
	public void tearDown() throws Exception {
		Phone.delete(sd);
	}

	@Test
	public void detailsButtonQueuesTheRomAndTheServiceWritesItsZip() throws Exception {
		// The tab activity is opened first, with the extras it reads, so its download counter is
		// live when the details screen queues the ROM.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, new Intent(app, MainTabActivity.class)
				.putExtra("isfirst", false).putExtra("model", "A1").putExtra("MANUFACTURER", "alpha")).setup().get();
		RomdetailsActivity d = details(1001, "A1 Stock ROM r1");
		d.findViewById(R.id.ll_download).performClick();
		assertEquals("A1 Stock ROM r1 已加入下载队列", ShadowToast.getTextOfLatestToast());
		// Idling the main looper delivers the queue update, after which the tab counter reads 1.
		idle();
		assertEquals("1", tabs.tv_download_num.getText().toString());
		assertEquals(View.VISIBLE, tabs.tv_download_num.getVisibility());

		int id = run(shadowOf(app).getNextStartedService());
		finished(id);
		// Waits until no receiver for the download thread's action is still registered, so the
		// thread has wound down before the file and row are read.
		Phone.waitFor(() -> shadowOf(app).getReceiversForIntent(new Intent(DownLoadThread.RECEIVER_ACTION)).isEmpty());
		String url = "http://down.romsite.example/rom/p1/p1001.zip";
		byte[] zip = fetch(url);
		File file = new File(dir, "A1 Stock ROM r1.zip");
		assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
		ContentValues row = row(id);
		// For a finished download, TOTAL_BYTE and CURRENT_BUTE both equal the body length.
		assertEquals(zip.length, (int) row.getAsInteger("TOTAL_BYTE"));
		assertEquals(zip.length, (int) row.getAsInteger("CURRENT_BUTE"));
		assertEquals(url, row.getAsString("URI"));
		assertEquals(file.getPath(), row.getAsString("PATH"));
		Notification n = notification(id);
		assertEquals("下载完成", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's progress is counted in bytes, not percent, so it also equals the body
		// length.
		assertEquals(zip.length, n.extras.getInt(Notification.EXTRA_PROGRESS));
	}

	@Test
	public void queueingRefusesWithoutNetworkOrSdCardAndTwiceForOnePackage() throws Exception {
		RomdetailsActivity d = details(1002, "A1 Lite ROM r2");
		View button = d.findViewById(R.id.ll_download);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Each refusal is checked in turn: first no network, then network back but storage
		// removed. Neither case starts the service or writes a row.
		shadowOf(cm).setActiveNetworkInfo(null);
		button.performClick();
		assertEquals("无网络连接，请检查网络", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		button.performClick();
		assertEquals("外部存储空间不可用，请检查后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, count());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		button.performClick();
		// Stripping everything up to the last slash and the .zip suffix turns the queued URL into
		// the product ID. For example, .../rom/p1/p1002.zip becomes p1002, the ID the screen was
		// opened with.
		assertEquals("p1002", shadowOf(app).getNextStartedService().getStringExtra("URL").replaceAll(".*/|\\.zip", ""));
		button.performClick();
		// A second tap for the same package is refused with the already-queued toast, and the
		// table keeps its single row.
		assertEquals("A1 Lite ROM r2 已在下载队列中", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, count());
	}

	@Test
	public void downloadListShowsExpandsOpensFlashesAndDeletesRows() throws Exception {
		// Both ROMs are queued and started before either one is awaited, so the two downloads run
		// together.
		int first = run(queue(details(1001, "A1 Stock ROM r1")));
		int second = run(queue(details(1002, "A1 Lite ROM r2")));
		finished(first);
		finished(second);
		DownLoadActivity list = Robolectric.buildActivity(DownLoadActivity.class, new Intent(app, DownLoadActivity.class))
				.setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_rommarket);
		idle();
		assertEquals(2, lv.getChildCount());
		long size = new File(dir, "A1 Stock ROM r1.zip").length();
		assertEquals("A1 Stock ROM r1", text(lv, 0, R.id.tv_romname));
		assertEquals("安卓版本：4.2.2", text(lv, 0, R.id.tv_romversion));
		// The info line is the rom_info string filled with the type and the file size in megabytes
		// to two decimals. The size is the byte count divided by 1048576.
		assertEquals(list.getString(R.string.rom_info, "Stock", String.format("%.2fM", size / 1048576.0)),
				text(lv, 0, R.id.tv_rominfo));
		assertEquals("刷机", text(lv, 0, R.id.tv_percent));
		// A finished row shows the flash label and a full progress bar.
		assertEquals(100, ((ProgressBar) lv.getChildAt(0).findViewById(R.id.pb_download)).getProgress());

		// Only one row is expanded at a time, so tapping the second row collapses the first.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		idle();
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.ll_under).getVisibility());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		idle();
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.ll_under).getVisibility());
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.ll_under).getVisibility());

		lv.getChildAt(0).findViewById(R.id.tv_detail).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(RomdetailsActivity.class.getName(), detail.getComponent().getClassName());
		// The details intent carries the row's numeric id and its product ID.
		assertEquals(1001, detail.getIntExtra("id", 0));
		assertEquals("p1001", detail.getStringExtra("productid"));

		lv.getChildAt(0).findViewById(R.id.ll_download).performClick();
		Dialog flash = ShadowDialog.getLatestDialog();
		assertTrue(flash instanceof ShuajiDialog);
		// The dialog's path field is private, so it is read by reflection to show that the dialog
		// flashes this row's own file.
		java.lang.reflect.Field path = ShuajiDialog.class.getDeclaredField("path");
		path.setAccessible(true);
		assertEquals(new File(dir, "A1 Stock ROM r1.zip").getPath(), path.get(flash));
		flash.dismiss();

		File lite = new File(dir, "A1 Lite ROM r2.zip");
		lv.getChildAt(1).findViewById(R.id.tv_delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof DeleteDialog);
		// The count is checked before confirming, so the drop to one comes from the delete button
		// and not from opening the dialog.
		assertEquals(2, lv.getAdapter().getCount());
		ask.findViewById(R.id.bt_dialog_delete).performClick();
		idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(lite.exists());
		assertNull(row(second));
		// Deleting notifies both the download counter and the ROM market by broadcast.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> "com.rom.downloadnum.receiver".equals(i.getAction())));
		assertTrue(sent.stream().anyMatch(i -> "com.rom.rommarket.receiver".equals(i.getAction())));
	}

	@Test
	public void aRunningRowPausesAndResumesFromItsStoredByteWithARange() throws Exception {
		RomdetailsActivity d = details(1003, "A1 Pure ROM r3");
		int id;
		ListView lv;
		// the server answers nothing while the test holds its data: the thread waits mid-download
		synchronized (MarketServer.data) {
			// While the lock is held, the download is queued, the list is opened and the row is
			// tapped, so the pause is asked for while the thread is still waiting.
			id = run(queue(d));
			DownLoadActivity list = Robolectric.buildActivity(DownLoadActivity.class,
					new Intent(app, DownLoadActivity.class)).setup().get();
			lv = (ListView) list.findViewById(R.id.lv_rommarket);
			idle();
			lv.getChildAt(0).findViewById(R.id.ll_download).performClick();
			assertEquals("A1 Pure ROM r3  已暂停下载", ShadowToast.getTextOfLatestToast());
			idle();
		}
		Phone.waitFor(() -> notification(id) != null && "下载已被暂停".equals(text(notification(id))));
		byte[] zip = fetch("http://down.romsite.example/rom/p1/p1003.zip");
		File file = new File(dir, "A1 Pure ROM r3.zip");
		// The partial file is shorter than the full zip, and the row stays at STATUS 2.
		assertTrue(file.length() < zip.length);
		assertEquals(2, (int) row(id).getAsInteger("STATUS"));

		// as if the pause had come after the first 1000 bytes
		Files.write(file.toPath(), Arrays.copyOf(zip, 1000));
		// The file now holds exactly 1000 bytes and CURRENT_BUTE is set to 1000. The resume
		// therefore starts from a known offset, and only fetching the rest from byte 1000 can
		// rebuild the exact file.
		ContentValues v = new ContentValues();
		v.put("CURRENT_BUTE", 1000);
		new EnqueueManager(app.getContentResolver()).update(v, id);
		idle();
		lv.getChildAt(0).findViewById(R.id.ll_download).performClick();
		assertEquals("A1 Pure ROM r3  已重新下载", ShadowToast.getTextOfLatestToast());
		Intent resume = shadowOf(app).getNextStartedService();
		// The resume intent carries the stored byte count as CURRENT_PROGRESS.
		assertEquals(1000, resume.getLongExtra("CURRENT_PROGRESS", 0));
		// run returns the same ID, so the resume reuses the existing row.
		assertEquals(id, run(resume));
		finished(id);
		// The full-file compare holds only if the remaining bytes were appended after the first
		// 1000.
		assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
		Phone.waitFor(() -> "刷机".equals(text(lv, 0, R.id.tv_percent)));
		assertEquals(100, ((ProgressBar) lv.getChildAt(0).findViewById(R.id.pb_download)).getProgress());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aMissingFileFailsTheDownloadAndATapQueuesItAgain() throws Exception {
		Map<String, Object> rom = null;
		// The p1005 entry is found in the server data and its DownloadUrl is pointed at a missing
		// file, under the same lock the other tests hold.
		synchronized (MarketServer.data) {
			for (Object r : (List<?>) MarketServer.data.get("roms"))
				if ("p1005".equals(((Map<?, ?>) r).get("ProductID")))
					rom = (Map<String, Object>) r;
			rom.put("DownloadUrl", "p1/gone.zip");
		}
		RomdetailsActivity d;
		try {
			d = details(1005, "A1 Lite ROM r5");
		} finally {
			synchronized (MarketServer.data) {
				rom.put("DownloadUrl", "p1/p1005.zip");
			}
		}
		int id = run(queue(d));
		Phone.waitFor(() -> notification(id) != null && "下载出错".equals(text(notification(id))));
		// A failed download also leaves STATUS 2, and no partial file is kept.
		assertEquals(2, (int) row(id).getAsInteger("STATUS"));
		assertFalse(new File(dir, "A1 Lite ROM r5.zip").exists());
		DownLoadActivity list = Robolectric.buildActivity(DownLoadActivity.class, new Intent(app, DownLoadActivity.class))
				.setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_rommarket);
		idle();
		assertEquals("0%", text(lv, 0, R.id.tv_percent));
		lv.getChildAt(0).findViewById(R.id.ll_download).performClick();
		// The tap first reports the missing file and then queues the package again. The old row is
		// deleted and the new download gets a fresh ID.
		assertTrue(ShadowToast.showedToast("文件已被删除，请重新下载"));
		assertEquals("A1 Lite ROM r5 已加入下载队列", ShadowToast.getTextOfLatestToast());
		assertNull(row(id));
		int again = shadowOf(app).getNextStartedService().getIntExtra("ID", -1);
		assertNotEquals(id, again);
		assertEquals("p1005", row(again).getAsString("PKG_NAME"));
	}

	@Test
	public void rowsOfEveryStatusActOnTheirOwnDownloadInARecycledView() throws Exception {
		int first = run(queue(details(1001, "A1 Stock ROM r1")));
		int second = run(queue(details(1002, "A1 Lite ROM r2")));
		finished(first);
		finished(second);
		ContentValues v = new ContentValues();
		// STATUS values are written straight into the table after both downloads end, so the list
		// binds rows in those states.
		v.put("STATUS", 4); // finished
		new EnqueueManager(app.getContentResolver()).update(v, first);
		v.put("STATUS", -1); // failed
		new EnqueueManager(app.getContentResolver()).update(v, second);
		DownLoadActivity list = Robolectric.buildActivity(DownLoadActivity.class, new Intent(app, DownLoadActivity.class))
				.setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_rommarket);
		idle();
		lv.getChildAt(0).findViewById(R.id.ll_download).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShuajiDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// the failed row, bound to a view of the finished row and with no progress entry
		CrashApplication.getDownLoadItem().remove(second);
		// Row 1 is bound into the view made for row 0, to check that a recycled view acts on its
		// new item.
		DownLoadAdapter adapter = (DownLoadAdapter) lv.getAdapter();
		View row = adapter.getView(1, adapter.getView(0, null, lv), lv);
		assertFalse(row.findViewById(R.id.tv_rebrush).isEnabled());
		row.findViewById(R.id.ll_download).performClick();
		assertEquals("A1 Lite ROM r2  已重新下载", ShadowToast.getTextOfLatestToast());
		// The re-download is queued for the failed row's own ID, not for the row the view was
		// first made for.
		assertEquals(second, shadowOf(app).getNextStartedService().getIntExtra("ID", -1));
	}

	@Test
	public void theListListensForTheNetworkOnlyWhileStarted() {
		ActivityController<DownLoadActivity> c = Robolectric.buildActivity(DownLoadActivity.class,
				new Intent(app, DownLoadActivity.class)).setup();
		// A stop-and-restart cycle leaves exactly one connectivity receiver, so restarting does
		// not register it twice. Stopping again removes it.
		c.stop().restart();
		Intent net = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertEquals(1, shadowOf(app).getReceiversForIntent(net).size());
		c.stop();
		assertTrue(shadowOf(app).getReceiversForIntent(net).isEmpty());
	}

	@Test
	public void aStalledServerFailsTheDownloadWithinSeconds() throws Exception {
		RomdetailsActivity d = details(1001, "A1 Stock ROM r1");
		synchronized (MarketServer.data) {
			// The lock is held through the whole wait, so the error notification must come while
			// the server sends nothing.
			int id = run(queue(d));
			Phone.waitFor(() -> notification(id) != null && "下载出错".equals(text(notification(id))));
		}
	}

	@Test
	public void aFolderWithAnUnderscoreGetsTheZip() throws Exception {
		File folder = new File(sd.toFile(), "ROM_DL");
		folder.mkdirs();
		// The folder is set through the dir key of the phone_info preferences before queueing, and
		// the zip must land there even though the folder name contains an underscore.
		app.getSharedPreferences("phone_info", 0).edit().putString("dir", folder.getPath()).commit();
		finished(run(queue(details(1001, "A1 Stock ROM r1"))));
		assertTrue(new File(folder, "A1 Stock ROM r1.zip").exists());
	}

	@Test
	public void onlyTheAppsOwnFinishedApkOpensTheInstaller() throws Exception {
		// The service is started directly with ID 7 and a TITLE, without any details screen.
		run(new Intent(app, DownloadService.class).putExtra("ID", 7).putExtra("TITLE", "chat")
				.putExtra("URL", "http://down.romsite.example/apk/com.example.chat.apk"));
		Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(new File(dir, "chat.zip").getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
		// A broadcast naming the same file with type 1 opens nothing further.
		app.sendBroadcast(new Intent(DownloadService.ACTION_AUTO_INSTALL).putExtra("type", 1)
				.putExtra("filesavepath", new File(dir, "chat.zip").getPath()));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void linksWithoutAUrlParameterOrADotKeepTheirText() {
		String apk = "http://down.romsite.example/apk/com.example.chat.apk";
		// A link without a url parameter comes back unchanged, and a name without a dot has an
		// empty extension.
		assertEquals(apk, StringUtil.getDownLoadUri(apk));
		assertEquals("", StringUtil.getExtension("README"));
	}

	/**
	 * productid is p followed by the id, the form the server data uses; for example, 1001 gives
	 * p1001. The screen counts as ready once its title shows the expected name.
	 */
	private RomdetailsActivity details(int id, String name) throws Exception {
		RomdetailsActivity d = Robolectric.buildActivity(RomdetailsActivity.class,
				new Intent(app, RomdetailsActivity.class).putExtra("id", id).putExtra("productid", "p" + id)).setup().get();
		TextView title = (TextView) d.findViewById(R.id.tv_romname);
		Phone.waitFor(() -> name.equals(title.getText().toString()));
		return d;
	}

	/**
	 * Returns the service intent the tap started, or null when the tap was refused.
	 */
	private Intent queue(RomdetailsActivity d) {
		d.findViewById(R.id.ll_download).performClick();
		return shadowOf(app).getNextStartedService();
	}

	/** Runs the started service as Android would; returns the download id. */
	private static int run(Intent service) {
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		return service.getIntExtra("ID", -1);
	}

	private void finished(int id) throws Exception {
		// A download counts as finished once its row's STATUS reads 3.
		Phone.waitFor(() -> row(id).getAsInteger("STATUS") == 3);
	}

	/**
	 * Returns the download's table row as ContentValues, or null when the row is gone. The cursor
	 * is closed in both cases.
	 */
	private ContentValues row(int id) {
		Cursor c = new EnqueueManager(app.getContentResolver()).query(id);
		try {
			if (!c.moveToFirst())
				return null;
			ContentValues v = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, v);
			return v;
		} finally {
			c.close();
		}
	}

	private int count() {
		Cursor c = new EnqueueManager(app.getContentResolver()).query();
		int n = c.getCount();
		c.close();
		return n;
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/**
	 * String.valueOf turns a missing text into "null" instead of throwing, so a wait can keep
	 * comparing.
	 */
	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * row is a child index of the laid-out list, so this only reaches rows that currently have a
	 * view.
	 */
	private static String text(ListView lv, int row, int view) {
		return ((TextView) lv.getChildAt(row).findViewById(view)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
