/*
 * Runs the download queue through DownloadLenthImpl against MarketServer and checks
 * DownloadListActivity_back's rows, files and database. The tests cover: a full download followed
 * by details, reflash and delete; resuming from a stored partial length and failing on a missing
 * ROM; a pause that starts the next waiting item; an address containing a space; and a database
 * upgrade from version 1. Downloads go to the folder stored as "dir" and end as "<id>.zip".
 */
package com.telrono.rom.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.rom.Phone;
import com.telrono.rom.customview.DeleteDialog;
import com.telrono.rom.customview.ShuajiDialog;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.download.DownloadLenthImpl;
import com.telrono.rom.download.DownloadSQLiteOpenHelper;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.stub.MarketServer;
import com.telrono.rom.util.ROMConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivity_backTest {

	File dir;
	DownloadListActivity_back a;
	ListView lv;

	@Before
	public void setUp() {
		Phone.setUp();
		// downRomInfos is static, so each test empties it before building the activity.
		DownloadListActivity_back.downRomInfos.clear();
		dir = new File(Environment.getExternalStorageDirectory(), "ROMZHIJIA");
		a = Robolectric.buildActivity(DownloadListActivity_back.class).setup().get();
		new XSharedPreferences(a, "phone_info").putString("dir", dir.getPath());
		lv = (ListView) a.findViewById(R.id.lv_rommarket);
	}

	/**
	 * Sets the name to "ROM <id>" and the address to the rom download path joined with file. The
	 * expected toasts and the "<id>.zip" file name follow from these values.
	 */
	static RomInfo rom(int id, String file) {
		RomInfo r = new RomInfo();
		r.setId(id);
		r.setName("ROM " + id);
		r.setDownloadUrl(ROMConfig.getDownloadUrl(file));
		r.setProductId("p" + id);
		return r;
	}

	/**
	 * Idles the main looper so posted list updates are applied. It then lays out the list at 900
	 * by 900 pixels, because a ListView creates its child rows only during layout. i indexes the
	 * visible children.
	 */
	View row(int i) {
		shadowOf(Looper.getMainLooper()).idle();
		int s = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
		lv.measure(s, s);
		lv.layout(0, 0, 900, 900);
		return lv.getChildAt(i);
	}

	/**
	 * Reads the bytes the server returns for the address; these are the expected file contents.
	 */
	static byte[] served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void queuedRomDownloadsThenRebrushesAndDeletes() throws Exception {
		assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
		final RomInfo r = rom(1001, "p1/p1001.zip");
		DownloadLenthImpl.getInstance().addDownloadTask(r, a);
		// The task posts its progress to the main looper, so waitFor keeps pumping the looper
		// until the RomInfo reports completion.
		Phone.waitFor(() -> r.isComplete());
		File zip = new File(dir, "1001.zip");
		assertArrayEquals(served(r.getDownloadUrl()), Files.readAllBytes(zip.toPath()));
		// Once the download is complete, no "1001.zip.temp" working file remains beside the zip.
		assertFalse(new File(dir, "1001.zip.temp").exists());
		Phone.waitFor(() -> "ROM 1001下载完成".equals(ShadowToast.getTextOfLatestToast()));

		View v = row(0);
		assertEquals(View.GONE, lv.getEmptyView().getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_rebrush).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_download).getVisibility());
		// A finished row shows the reflash bar instead of the download control, with 100.00%
		// progress.
		assertEquals("100.00%", ((TextView) v.findViewById(R.id.tv_percent)).getText().toString());
		lv.performItemClick(v, 0, 0);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.ll_under).getVisibility());

		// 详情 opens this ROM's details
		row(0).findViewById(R.id.tv_detail).performClick();
		RomdetailsActivity details = Robolectric.buildActivity(RomdetailsActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		Phone.waitFor(() -> "A1 Stock ROM r1".equals(details.tv_romname.getText().toString()));

		row(0).findViewById(R.id.tv_rebrush).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShuajiDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// Confirming the delete dialog removes the zip file, the list entry and the stored record
		// for the address.
		row(0).findViewById(R.id.tv_delete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DeleteDialog);
		d.findViewById(R.id.bt_dialog_delete).performClick();
		assertFalse(zip.exists());
		assertTrue(DownloadListActivity_back.downRomInfos.isEmpty());
		assertFalse(DownloadInfoStorage.getInstance(a).isExist(r.getDownloadUrl()));
	}

	@Test
	public void partDownloadResumesFromWhereItStoppedAndMissingRomFails() throws Exception {
		// 1000 bytes are written to "1002.zip.temp" and stored as the downloaded length. The final
		// file equals the full served content only if continueDownloadTask appends the rest at
		// that offset.
		final RomInfo r = rom(1002, "p1/p1002.zip");
		r.setDownload_dir(dir.getPath());
		byte[] all = served(r.getDownloadUrl());
		DownloadInfoStorage storage = DownloadInfoStorage.getInstance(a);
		storage.addDownloadInfo(r);
		dir.mkdirs();
		try (FileOutputStream o = new FileOutputStream(new File(dir, "1002.zip.temp"))) {
			o.write(all, 0, 1000);
		}
		storage.updateDownloadInfoDownLenth(r.getDownloadUrl(), 1000);
		DownloadListActivity_back.downRomInfos.add(r);
		DownloadLenthImpl.getInstance().continueDownloadTask(r, a);
		Phone.waitFor(() -> r.isComplete());
		assertArrayEquals(all, Files.readAllBytes(new File(dir, "1002.zip").toPath()));

		// The server has no file at this address, so the task ends in error with a failure toast
		// and no zip.
		final RomInfo none = rom(1099, "p9/none.zip");
		DownloadLenthImpl.getInstance().addDownloadTask(none, a);
		Phone.waitFor(() -> none.isError());
		Phone.waitFor(() -> "ROM 1099下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(dir, "1099.zip").exists());
	}

	@Test
	public void pausingOneContinuesTheNextWaiting() throws Exception {
		RomInfo running = rom(1003, "p1/p1003.zip");
		final RomInfo waiting = rom(1004, "p1/p1004.zip");
		for (RomInfo r : new RomInfo[] { running, waiting }) {
			r.setDownload_dir(dir.getPath());
			DownloadInfoStorage.getInstance(a).addDownloadInfo(r);
			DownloadListActivity_back.downRomInfos.add(r);
		}
		// The states are set directly without starting any task: 1003 counts as downloading and
		// 1004 as queued.
		running.setDownload(true);
		waiting.setWaiting(true);

		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the download control only shows a toast and leaves both states
		// unchanged. The saved network is restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(0).findViewById(R.id.ll_download).performClick();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertTrue(running.isDownload());
		assertTrue(waiting.isWaiting());

		shadowOf(cm).setActiveNetworkInfo(net);
		// Pausing the running item makes the queue start the waiting one, which then completes.
		row(0).findViewById(R.id.ll_download).performClick();
		assertTrue(running.isPause());
		Phone.waitFor(() -> waiting.isComplete());
		assertTrue(new File(dir, "1004.zip").exists());

		// the paused row's control resumes it
		row(0).findViewById(R.id.ll_download).performClick();
		Phone.waitFor(() -> running.isComplete());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRomWithASpaceInItsAddressDownloadsAndKeepsItsProgress() throws Exception {
		byte[] all = served(ROMConfig.getDownloadUrl("p1/p1001.zip"));
		((Map<String, byte[]>) ReflectionHelpers.getStaticField(MarketServer.class, "made"))
				.put("down.romsite.example/rom/p1/p 1001.zip", all);
		final RomInfo r = rom(1001, "p1/p 1001.zip");
		DownloadLenthImpl.getInstance().addDownloadTask(r, a);
		Phone.waitFor(() -> r.isComplete());
		assertArrayEquals(all, Files.readAllBytes(new File(dir, "1001.zip").toPath()));
		// The progress stored for the address must read 100 once the file is complete.
		assertEquals(100, DownloadInfoStorage.getInstance(a).getProgress(r.getDownloadUrl()).intValue());
	}

	@Test
	public void aDownloadsFolderWithAnUnderscoreIsKeptAndAnOldDatabaseGetsIt() {
		RomInfo r = rom(1001, "p1/p1001.zip");
		// A folder name with an underscore and a model suffix must come back from storage
		// unchanged.
		r.setDownload_dir(dir.getPath() + "_A1");
		DownloadInfoStorage.getInstance(a).addDownloadInfo(r);
		assertEquals(r.getDownload_dir(), DownloadInfoStorage.getInstance(a).getAllDownloadInfos().get(0).getDownload_dir());

		// a version 1 database, from before downloads had a folder
		new XSharedPreferences(a, "phone_info").putString("dir", r.getDownload_dir());
		// Replaces download.db with a version 1 schema whose downloads table has no download_dir
		// column. Opening it through DownloadSQLiteOpenHelper must upgrade it and fill the old
		// row's folder from the "dir" preference.
		a.deleteDatabase("download.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(a.getDatabasePath("download.db"), null);
		old.execSQL("CREATE TABLE downloads(_id INTEGER primary key, downloadUrl varchar(100))");
		old.execSQL("CREATE TABLE phoneinfo(_id INTEGER primary key, Name TEXT)");
		old.execSQL("INSERT INTO downloads(downloadUrl) VALUES('" + r.getDownloadUrl() + "')");
		old.setVersion(1);
		old.close();
		Cursor c = new DownloadSQLiteOpenHelper(a).getWritableDatabase().rawQuery("SELECT download_dir FROM downloads", null);
		assertTrue(c.moveToFirst());
		assertEquals(r.getDownload_dir(), c.getString(0));
		c.close();
	}
}
