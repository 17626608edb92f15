/*
 * Opens each custom dialog over a freshly started flash screen and checks that it shows and that
 * the views it looks up exist. The phone-model dialogs are checked for a filled brand spinner. The
 * last test overwrites AllMF_Json.txt in the app's files directory, first with no data and then
 * with a brand that has no models, and checks how the dialog behaves. Phone.setUp runs before each
 * test, and the host activity is built anew each time.
 */
package com.telrono.rom.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Spinner;

import com.telrono.rom.Phone;
import com.telrono.rom.Views;
import com.telrono.rom.activities.R;
import com.telrono.rom.activities.ShuajiActivity;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.dao.UpdateInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private Activity host;

	@Before
	public void setUp() {
		Phone.setUp();
		// setup() takes the activity through create, start and resume, so its window exists before
		// any dialog is attached to it.
		host = Robolectric.buildActivity(ShuajiActivity.class).setup().get();
	}

	@Test
	public void everyDialogOpensWithTheViewsItLooksUp() throws Exception {
		UpdateInfo update = new UpdateInfo();
		update.setVersion("2.0");
		update.setUpdateInfo("新版本");
		update.setNewVerDownload("http://down.romsite.example/apk/rom.apk");
		// Every dialog listed here shows itself from its constructor; the loop below depends on
		// that, asserting isShowing without ever calling show.
		Dialog[] dialogs = {
				new AboutDialog(host, R.style.mydialog),
				new DeleteDialog(host, R.style.mydialog, new RomInfo(), rom -> { }).setDialogMsg("A1 ROM"),
				new UpdateDialog(host, R.style.mydialog, update, false),
				new PinglunDialog(host, R.style.mydialog, "p1001", null),
				new ShuajiDialog(host, R.style.mydialog, "/sdcard/rom/p1001.zip"),
		};
		for (Dialog dialog : dialogs) {
			// The class name is the assertion message, so a failure names the dialog that did not
			// open.
			assertTrue(dialog.getClass().getSimpleName(), dialog.isShowing());
			Views.assertFound(dialog);
		}
		// MyToast shows its toast from the constructor, and the toast shadow records its text as
		// the latest one.
		new MyToast(host, R.string.shuajidialog_qingroot);
		assertEquals(host.getString(R.string.shuajidialog_qingroot), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneModelDialogsOpenWithTheBundledBrands() throws Exception {
		Dialog[] dialogs = {new ChooseJixingDialog(host, R.style.mydialog), new SetJixingDialog(host, R.style.mydialog)};
		for (Dialog dialog : dialogs) {
			// These two may not be showing yet when the constructor returns, so the test polls
			// isShowing instead of asserting it at once.
			Phone.waitFor(dialog::isShowing);
			Views.assertFound(dialog);
			Spinner brands = dialog.findViewById(R.id.sp_manufature);
			// A count above one shows that the spinner holds more than a single entry.
			assertTrue(brands.getCount() > 1);
		}
	}

	@Test
	public void phoneModelDialogSurvivesBadDataAndABrandWithoutModels() throws Exception {
		// An empty JSON object holds neither the mf brand map nor the pd model map that the second
		// file below supplies.
		Files.write(new File(host.getFilesDir(), "AllMF_Json.txt").toPath(), "{}".getBytes("UTF-8"));
		SetJixingDialog bad = new SetJixingDialog(host, R.style.mydialog);
		new AsyncTask<Void, Void, Void>() { // runs after the dialog's own task
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute().get();
		// Idling the main looper runs the main-thread callbacks queued by the dialog's task, after
		// which a dialog given no data must have closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(bad.isShowing());

		// Brands 1 and 2 are listed, but pd has models only under key "1", so the second brand, at
		// spinner position 1, has no model list.
		Files.write(new File(host.getFilesDir(), "AllMF_Json.txt").toPath(), ("{\"mf\":{\"1\":{\"Name\":\"甲\",\"ID\":1},\"2\":{\"Name\":\"乙\",\"ID\":2}},"
				+ "\"pd\":{\"1\":[{\"ManufacturerID\":1,\"Name\":\"m1\",\"ID\":11,\"RecoveryUrl\":\"\",\"RecoveryVersion\":\"\"}]}}").getBytes("UTF-8"));
		SetJixingDialog dialog = new SetJixingDialog(host, R.style.mydialog);
		Phone.waitFor(dialog::isShowing);
		((Spinner) dialog.findViewById(R.id.sp_manufature)).setSelection(1); // 乙 has no models
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming with a model-less brand still closes the dialog but stores no pid, so the
		// default -1 comes back from phone_info.
		dialog.findViewById(R.id.bt_dialog_delete).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(-1, host.getSharedPreferences("phone_info", 0).getInt("pid", -1));
	}
}
