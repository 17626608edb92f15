package com.telrono.rom.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;

import com.telrono.rom.Phone;
import com.telrono.rom.Views;
import com.telrono.rom.activities.R;
import com.telrono.rom.activities.ShuajiActivity;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.dao.UpdateInfo;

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
		host = Robolectric.buildActivity(ShuajiActivity.class).setup().get();
	}

	@Test
	public void everyDialogOpensWithTheViewsItLooksUp() throws Exception {
		UpdateInfo update = new UpdateInfo();
		update.setVersion("2.0");
		update.setUpdateInfo("新版本");
		update.setNewVerDownload("http://down.romsite.example/apk/rom.apk");
		Dialog[] dialogs = {
				new AboutDialog(host, R.style.mydialog),
				new DeleteDialog(host, R.style.mydialog, new RomInfo(), rom -> { }).setDialogMsg("A1 ROM"),
				new UpdateDialog(host, R.style.mydialog, update, false),
				new PinglunDialog(host, R.style.mydialog, "p1001", null),
				new ShuajiDialog(host, R.style.mydialog, "/sdcard/rom/p1001.zip"),
		};
		for (Dialog dialog : dialogs) {
			assertTrue(dialog.getClass().getSimpleName(), dialog.isShowing());
			Views.assertFound(dialog);
		}
		new MyToast(host, R.string.shuajidialog_qingroot);
		assertEquals(host.getString(R.string.shuajidialog_qingroot), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneModelDialogsOpenWithTheBundledBrands() throws Exception {
		Dialog[] dialogs = {new ChooseJixingDialog(host, R.style.mydialog), new SetJixingDialog(host, R.style.mydialog)};
		for (Dialog dialog : dialogs) {
			Phone.waitFor(dialog::isShowing);
			Views.assertFound(dialog);
			Spinner brands = dialog.findViewById(R.id.sp_manufature);
			assertTrue(brands.getCount() > 1);
		}
	}
}
