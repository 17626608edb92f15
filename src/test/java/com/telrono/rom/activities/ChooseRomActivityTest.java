/*
 * Tests the file picker in its two modes. Opened from ShuajiActivity, it lists folders and zip
 * files but hides dot folders and other files. It walks into folders and back out, and returns the
 * picked zip's path, after which the flash button opens ShuajiDialog. Opened from
 * UserSettingActivity, it lists folders only, and its confirm button saves the current folder as
 * "dir".
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.telrono.rom.Flashing;
import com.telrono.rom.flashrom.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseRomActivityTest {
	File sd;

	@Before
	public void setUp() throws Exception {
		Flashing.setUp(1);
		sd = Environment.getExternalStorageDirectory();
		// One zip is nested under roms/ and the other sits at the card's top level. An empty
		// folder, a hidden folder and a text file are added to test filtering.
		Flashing.rom(1001, "roms/p1001.zip");
		Flashing.rom(1002, "top.zip");
		new File(sd, "roms/old").mkdirs();
		new File(sd, ".hidden").mkdirs();
		new File(sd, "notes.txt").createNewFile();
	}

	/**
	 * The names are sorted so the comparisons do not depend on the adapter's order.
	 */
	static List<String> names(ListView l) {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			n.add(((FileEntity) l.getAdapter().getItem(i)).getName());
		Collections.sort(n);
		return n;
	}

	/**
	 * Clicks every row with that name, passing its position and a null view.
	 */
	static void click(ListView l, String name) {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (((FileEntity) l.getAdapter().getItem(i)).getName().equals(name))
				l.performItemClick(null, i, i);
	}

	@Test
	public void picksAZipThroughFoldersAndFlashesOnlyAZip() {
		ShuajiActivity shuaji = Robolectric.buildActivity(ShuajiActivity.class).setup().get();
		shuaji.findViewById(R.id.bt_yijianshuji).performClick();
		// With no ROM chosen yet, the flash button only shows a toast.
		assertEquals(shuaji.getString(R.string.yijianshuaji_noshuajibao), ShadowToast.getTextOfLatestToast());

		shuaji.findViewById(R.id.bt_select_rom).performClick();
		Intent pick = shadowOf(shuaji).getNextStartedActivity();
		ChooseRomActivity c = Robolectric.buildActivity(ChooseRomActivity.class, pick).setup().get();
		ListView list = c.findViewById(R.id.listView1);
		assertEquals(View.GONE, c.findViewById(R.id.ll_select).getVisibility());
		assertTrue(names(list).containsAll(List.of("roms", "top.zip")));
		assertTrue(!names(list).contains("notes.txt") && !names(list).contains(".hidden"));

		click(list, "roms");
		assertEquals(List.of("old", "p1001.zip"), names(list));
		click(list, "old");
		// Opening the empty "old" folder shows this toast.
		assertEquals("此目录下无任何刷机包", ShadowToast.getTextOfLatestToast());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back moves up one folder per press. At the card's top level the picker stays open rather
		// than finishing.
		c.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(List.of("old", "p1001.zip"), names(list));
		c.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(names(list).contains("top.zip") && !c.isFinishing());
		click(list, "roms");
		click(list, "p1001.zip");
		assertTrue(c.isFinishing());
		Intent picked = shadowOf(c).getResultIntent();
		assertEquals(new File(sd, "roms/p1001.zip").getPath(), picked.getStringExtra("path"));

		// Hands the picker's result back to ShuajiActivity, so the label shows the file name and
		// the flash button now opens the dialog.
		shadowOf(shuaji).receiveResult(pick, shadowOf(c).getResultCode(), picked);
		assertEquals("p1001.zip", Flashing.text(shuaji, R.id.tv_select_rom));
		shuaji.findViewById(R.id.bt_yijianshuji).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.telrono.rom.customview.ShuajiDialog);
	}

	@Test
	public void fromSettingsListsFoldersOnlyAndStoresTheDownloadDir() {
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_setdir).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		ChooseRomActivity c = Robolectric.buildActivity(ChooseRomActivity.class, pick).setup().get();
		ListView list = c.findViewById(R.id.listView1);
		// The confirm bar is visible only in folder mode, where zip files are left out.
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll_select).getVisibility());
		assertTrue(names(list).contains("roms") && !names(list).contains("top.zip"));
		click(list, "roms");
		assertEquals(List.of("old"), names(list));
		// In folder mode, bt_dialog_delete is the button that confirms the current folder.
		c.findViewById(R.id.bt_dialog_delete).performClick();
		assertTrue(c.isFinishing());
		assertEquals(new File(sd, "roms").getPath(),
				c.getSharedPreferences("phone_info", 0).getString("dir", null));
	}
}
