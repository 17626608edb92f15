/*
 * Robolectric tests drive the user-settings screen through its views. setUp seeds the phone_info
 * and myphone preferences and resets ROMConfig's static fields; each test then builds the activity
 * with start(), clicks rows and checks labels, toasts, dialogs, started intents and broadcasts.
 * Version checks are answered by the stub MarketServer, whose shared "update" map the tests change
 * only under its lock and put back in finally blocks, so later tests again see version 1.0 and no
 * forced update.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.telrono.rom.Phone;
import com.telrono.rom.customview.SetJixingDialog;
import com.telrono.rom.customview.UpdateDialog;
import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.stub.MarketServer;
import com.telrono.rom.threads.ApkDownloadThread;
import com.telrono.rom.util.ROMConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {
	Application app;
	SharedPreferences phone;
	/**
	 * External storage root; the folder label shows the stored "dir" relative to it, so dir equal
	 * to sd reads "/" and sd + "/rom" reads "/rom".
	 */
	String sd;
	UserSettingActivity a;

	@Before
	public void setUp() {
		Phone.setUp();
		app = RuntimeEnvironment.getApplication();
		sd = Environment.getExternalStorageDirectory().getPath();
		phone = app.getSharedPreferences("phone_info", 0);
		// Brand Alpha, model A2 and pid 2 are what the set-model dialog must preselect; pid
		// changes when another model is confirmed.
		phone.edit().putString("xinghao", "A2").putString("pinpai", "Alpha").putInt("pid", 2).putString("dir", sd).commit();
		// ReqClientVersion is the installed version that the update check compares with the
		// server's "Version" (1.0 against 1.0 means up to date).
		app.getSharedPreferences("myphone", 0).edit().putString("ReqClientVersion", "1.0").putString("ReqClient", "baidu").commit();
		// ROMConfig fields are static and outlive one test in the same process, so they are reset
		// here; an empty aTuijians list makes the must-install row answer with the data-fail
		// toast.
		ROMConfig.aTuijians = new ArrayList<Tuijian>();
		ROMConfig.UpdateBibei = 0;
		ROMConfig.UpdateTuijian = 0;
	}

	void start() {
		a = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	Intent started() {
		return shadowOf(a).getNextStartedActivity();
	}

	Dialog dialog(Class<?> type) throws Exception {
		// Both type and isShowing are checked because the dialog appears only after background
		// work, and until then getLatestDialog can still return an earlier, dismissed dialog.
		Phone.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void settingsShowLabelsSetModelFolderTogglesAndEntries() throws Exception {
		// EnableActivities makes the events row visible, and the badge shows UpdateBibei plus
		// UpdateTuijian, here 2 + 1 = 3.
		app.getSharedPreferences("update", 0).edit().putBoolean("EnableActivities", true).commit();
		ROMConfig.UpdateBibei = 2;
		ROMConfig.UpdateTuijian = 1;
		start();
		assertEquals("(当前：A2)", text(R.id.tv_current_model));
		assertEquals("(当前：/)", text(R.id.tv_current_dir));
		assertEquals("3", text(R.id.tv_update_apk_num));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llyjhd).getVisibility());

		// set model: the bundled list, stored brand and model preselected; a new phone is broadcast
		click(R.id.rl_setjixing);
		Dialog d = dialog(SetJixingDialog.class);
		Spinner mf = d.findViewById(R.id.sp_manufature), model = d.findViewById(R.id.sp_model);
		// The spinners are filled after the dialog shows, so the test waits for the model adapter
		// before it reads the preselection.
		Phone.waitFor(() -> model.getAdapter() != null);
		assertEquals("Alpha", mf.getSelectedItem());
		assertEquals("A2", model.getSelectedItem());
		model.setSelection(0);
		// The selection listener sets the dialog's xinghao field later, so the test waits for it
		// before confirming; otherwise A2 would still be saved.
		Phone.waitFor(() -> "A1".equals(ReflectionHelpers.getField(d, "xinghao")));
		d.findViewById(R.id.bt_dialog_delete).performClick();
		Phone.waitFor(() -> !d.isShowing());
		assertEquals("A1", phone.getString("xinghao", ""));
		assertEquals(1, phone.getInt("pid", -1));
		// The most recent broadcast is the one sent for the model just saved.
		Intent b = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.rom.rommarket.receiver", b.getAction());
		assertEquals(22, b.getIntExtra("type", 0));
		assertEquals(1, b.getIntExtra("pid", 0));
		assertEquals("(当前：A1)", text(R.id.tv_current_model));

		// the list saved from the server (AllMF_Json.txt) wins over the bundled one
		try (FileOutputStream o = app.openFileOutput("AllMF_Json.txt", Context.MODE_PRIVATE)) {
			// One manufacturer (ID 7) with one product (ID 9, Z1), so Z1 is preselected and
			// confirming stores pid 9.
			o.write(("{\"mf\":{\"1\":{\"ID\":7,\"Name\":\"Zeta\"}},\"pd\":{\"1\":[{\"ID\":9,\"ManufacturerID\":7,"
					+ "\"Name\":\"Z1\",\"RecoveryUrl\":\"\",\"RecoveryVersion\":\"1\"}]}}").getBytes("UTF-8"));
		}
		click(R.id.rl_setjixing);
		Dialog d2 = dialog(SetJixingDialog.class);
		Spinner model2 = d2.findViewById(R.id.sp_model);
		Phone.waitFor(() -> model2.getAdapter() != null);
		assertEquals("Z1", model2.getSelectedItem());
		d2.findViewById(R.id.bt_dialog_delete).performClick();
		assertEquals(9, phone.getInt("pid", -1));

		// download folder: the chooser for a folder (31), the label follows the stored dir
		click(R.id.rl_setdir);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(31, r.requestCode);
		assertEquals(ChooseRomActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(31, r.intent.getIntExtra("whatIntent", 0));
		// The chooser itself is not run; the test writes the new dir and then returns RESULT_OK,
		// which makes the activity re-read the label from preferences.
		phone.edit().putString("dir", sd + "/rom").commit();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertEquals("(当前：/rom)", text(R.id.tv_current_dir));

		// push on and off, zip check off
		click(R.id.bt_tuisong);
		assertTrue(PushManager.isPushEnabled(a));
		assertTrue(phone.getBoolean("isPush", false));
		assertEquals(a.getString(R.string.usersetting_kaiqituisong), ShadowToast.getTextOfLatestToast());
		click(R.id.bt_tuisong);
		assertFalse(PushManager.isPushEnabled(a));
		assertFalse(phone.getBoolean("isPush", true));
		click(R.id.bt_shuajibao);
		assertFalse(phone.getBoolean("NotCheckZip", true));
		assertEquals(a.getString(R.string.usersetting_guanbijiance), ShadowToast.getTextOfLatestToast());

		// entries
		ROMConfig.aTuijians.add(new Tuijian());
		click(R.id.rl_zhuangjibibei);
		assertEquals(ZhuangjibibeiActivity.class.getName(), started().getComponent().getClassName());
		click(R.id.rl_huodong);
		assertEquals(YxhzhdsActivity.class.getName(), started().getComponent().getClassName());
		click(R.id.rl_fankui);
		assertEquals(YijianfankuiActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void settingsRefuseWithoutNetworkOrSdAndHideEvents() {
		start();
		// Without EnableActivities and with both update counters at 0, the events row and the
		// badge are hidden.
		assertEquals(View.GONE, a.findViewById(R.id.llyjhd).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_update_apk_num).getVisibility());
		click(R.id.rl_zhuangjibibei);
		assertEquals(a.getString(R.string.getdatafail), ShadowToast.getTextOfLatestToast());

		// A null active network makes every network-bound action answer with the checknet toast
		// and change nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.bt_tuisong);
		assertEquals(a.getString(R.string.checknet), ShadowToast.getTextOfLatestToast());
		assertFalse(PushManager.isPushEnabled(a));
		assertFalse(phone.getBoolean("isPush", false));
		// Reset so the next assertion cannot pass on the earlier toast with the same text.
		ShadowToast.reset();
		click(R.id.rl_zhuangjibibei);
		assertEquals(a.getString(R.string.checknet), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(R.id.rl_fankui);
		assertEquals(a.getString(R.string.checknet), ShadowToast.getTextOfLatestToast());

		// With storage removed, the folder row shows a toast and starts no chooser.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.rl_setdir);
		assertEquals(a.getString(R.string.yijianshuaji_nosdcard), ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> update() {
		return (Map<String, Object>) MarketServer.data.get("update");
	}

	@Test
	public void checkUpdateSaysLatestOrDownloadsTheNewVersionThenOffersToInstall() throws Exception {
		start();
		click(R.id.rl_banben);
		// Server Version 1.0 equals the installed 1.0, so only the up-to-date toast appears.
		Phone.waitFor(() -> a.getString(R.string.usersetting_zuixinbanben).equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(sd, "SHUAJIZHUSHOU/DOWNLOADS/market-1.1.apk");
		// Deleted so the download starts from nothing and the size check measures this run.
		apk.delete();
		synchronized (MarketServer.data) {
			update().put("Version", "1.1");
		}
		try {
			click(R.id.rl_banben);
			Dialog d = dialog(UpdateDialog.class);
			assertTrue(((TextView) d.findViewById(R.id.tv_dialog_romname)).getText().toString().contains("Bug fixes"));
			assertTrue(shadowOf(d).isCancelableOnTouchOutside());
			d.findViewById(R.id.bt_dialog_delete).performClick();
			TextView install = d.findViewById(R.id.bt_dialog_delete);
			// The same button becomes the install button when the download completes.
			Phone.waitFor(() -> "立即安装".equals(install.getText().toString()));
			assertEquals("market-1.1.apk下载完成", ShadowToast.getTextOfLatestToast());
			assertEquals(100, ((ProgressBar) d.findViewById(R.id.pb_update)).getProgress());
			assertTrue(apk.length() > 8192);
			install.performClick();
			Intent i = started();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("application/vnd.android.package-archive", i.getType());
			assertEquals(apk.getPath(), i.getData().getPath());
			assertFalse(d.isShowing());

			// cancel while the server has not answered yet: the download stops, nothing is completed
			apk.delete();
			click(R.id.rl_banben);
			Dialog d2 = dialog(UpdateDialog.class);
			// Holding the server's lock keeps it from answering, so both clicks land before any
			// data arrives; after release the thread ends and the file stays empty.
			synchronized (MarketServer.data) {
				d2.findViewById(R.id.bt_dialog_delete).performClick();
					d2.findViewById(R.id.bt_dialog_cancel).performClick();
			}
			assertFalse(d2.isShowing());
			// Waits until no ApkDownloadThread is alive, so the empty-file check sees the final
			// state.
			Phone.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ApkDownloadThread));
			assertEquals(0, apk.length());
			assertEquals("取消下载", ((TextView) d2.findViewById(R.id.bt_dialog_cancel)).getText());

			// forced: the dialog does not close on a touch outside
			synchronized (MarketServer.data) {
				update().put("Forced", true);
			}
			click(R.id.rl_banben);
			Dialog d3 = dialog(UpdateDialog.class);
			assertFalse(shadowOf(d3).isCancelableOnTouchOutside());
		} finally {
			synchronized (MarketServer.data) {
				update().put("Version", "1.0");
				update().put("Forced", false);
			}
		}
	}

	@Test
	public void checkUpdateComparesVersionsPartByPart() throws Exception {
		// Installed 1.9: both 1.10 (10 > 9) and 1.9.1 (one extra part) must count as newer, which
		// a plain string comparison would get wrong for 1.10.
		app.getSharedPreferences("myphone", 0).edit().putString("ReqClientVersion", "1.9").commit();
		start();
		for (String v : new String[] { "1.10", "1.9.1" }) {
			synchronized (MarketServer.data) {
				update().put("Version", v);
			}
			click(R.id.rl_banben);
			// Dismissing makes the next round's dialog() wait for a new dialog, not pass on this
			// one.
			dialog(UpdateDialog.class).dismiss();
		}
	}

	@Test
	public void checkUpdateReportsServerAndDataErrors() throws Exception {
		start();
		Object saved;
		synchronized (MarketServer.data) {
			// With no "update" entry the request fails (net_error); with an empty map the answer
			// lacks its fields (data_error) and no update dialog opens.
			saved = MarketServer.data.remove("update");
		}
		try {
			click(R.id.rl_banben);
			Phone.waitFor(() -> a.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
			synchronized (MarketServer.data) {
				MarketServer.data.put("update", new java.util.HashMap<String, Object>());
			}
			click(R.id.rl_banben);
			Phone.waitFor(() -> a.getString(R.string.data_error).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		} finally {
			synchronized (MarketServer.data) {
				MarketServer.data.put("update", saved);
			}
		}
	}
}
