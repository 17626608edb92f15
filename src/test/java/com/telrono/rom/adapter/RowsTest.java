/*
 * Robolectric tests of list-row binding and image loading. One test builds a row from each
 * adapter, each with a single sample item, and passes the tag each row keeps to Views.assertFound.
 * The other tests load images that have no file extension or no SD card to save to. They also
 * check that a recycled event row shows the placeholder rather than the previous item's picture.
 * Each test starts with Phone.setUp.
 */
package com.telrono.rom.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.telrono.rom.Phone;
import com.telrono.rom.Views;
import com.telrono.rom.activities.R;
import com.telrono.rom.activities.download.DownLoadActivity;
import com.telrono.rom.activities.download.DownLoadAdapter;
import com.telrono.rom.activities.download.DownLoadItem;
import com.telrono.rom.application.CrashApplication;
import com.telrono.rom.dao.Comments;
import com.telrono.rom.dao.Huodong;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.dao.ZjUser;
import com.telrono.rom.flashrom.FileEntity;
import com.telrono.rom.flashrom.FileListAdapter;
import com.telrono.rom.util.AsyncBigImageLoader;
import com.telrono.rom.util.AsyncImageLoader;
import com.telrono.rom.util.AsyncTuijianImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RowsTest {

	@Test
	public void everyAdapterBindsARowWithTheViewsItLooksUp() throws Exception {
		Phone.setUp();
		// The download screen supplies the context for every adapter and the mDownLoadEnqueue that
		// DownLoadAdapter takes.
		DownLoadActivity screen = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		ListView list = new ListView(screen);

		RomInfo rom = new RomInfo();
		rom.setName("A1 Stock ROM r1");
		rom.setProductId("p1001");
		rom.setDownloadUrl("http://down.romsite.example/rom/p1/p1001.zip");
		Comments comment = new Comments();
		comment.setUserName("用户");
		comment.setContent("好用");
		Huodong huodong = new Huodong();
		huodong.setName("活动1");
		huodong.setStartDate("2014-05-01T00:00:00");
		huodong.setEndDate("2014-06-01T00:00:00");
		huodong.setImageUrl("http://img.romsite.example/ROMPic/huodong/1.png");
		ZjUser winner = new ZjUser();
		winner.setContent("中奖");
		winner.setCreateDate("2014-05-13T12:00:00");
		Tuijian app = new Tuijian();
		app.setName("应用");
		app.setNewVersion("1.0");
		app.setNamePinYin("yingyong");
		app.setImageUrl("http://img.romsite.example/ROMPic/tuijian/101.png");
		app.setDownloadUrl("http://down.romsite.example/apk/101.apk");
		DownLoadItem item = new DownLoadItem();
		item.setName("A1 Stock ROM r1");
		item.setType("rom");
		item.setID(1);
		item.setStatus(2); // paused: its row text is the rom_info string with type and size
		item.setTotalByte(65 * 1024);
		// The item is also put into the application's download map under its ID 1.
		CrashApplication.getDownLoadItem().put(1, item);
		FileEntity zip = new FileEntity();
		zip.setName("p1001.zip");
		zip.setIconResId(R.drawable.zip);

		BaseAdapter[] adapters = {
				new RomInfoAdapter(screen, Arrays.asList(rom)),
				new DownloadAdapter(screen, Arrays.asList(rom), r -> { }),
				new CommentsAdapter(screen, Arrays.asList(comment)),
				new HuodongAdapter(Arrays.asList(huodong), screen),
				new ZjUserAdapter(Arrays.asList(winner), screen),
				new TuijianAdapter(Arrays.asList(app), screen),
				new DownLoadAdapter(screen, Arrays.asList(item), screen.mDownLoadEnqueue),
				new FileListAdapter(screen, new ArrayList<>(Arrays.asList(zip)), list),
		};
		for (BaseAdapter adapter : adapters) {
			// getView with a null convertView inflates a new row each time, so every adapter
			// builds its tag from scratch.
			Views.assertFound(adapter.getView(0, null, list).getTag());
		}
		TextView info = adapters[6].getView(0, null, list).findViewById(R.id.tv_rominfo);
		// 65 KB is 66560 bytes, which divided by 1048576 gives 0.0635 and prints as 0.06M.
		assertEquals("类型：rom　大小：0.06M", info.getText().toString());
	}

	@Test
	public void imagesLoadWithNoExtensionOrNoSdCard() throws Exception {
		Phone.setUp();
		Context c = RuntimeEnvironment.getApplication();
		// Clearing the singleton makes the next getInstance build a new loader, with no state left
		// from earlier tests.
		ReflectionHelpers.setStaticField(AsyncTuijianImageLoader.class, "mInstance", null);
		// For a URL whose last part has no extension, loadDrawable returns null at once.
		assertNull(AsyncBigImageLoader.getInstance().loadDrawable(c, "http://img.romsite.example/ROMPic/c1/1001/1001", (u, b) -> { }));
		// no SD card: the icon is not saved, but it still reaches its row
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Bitmap[] got = new Bitmap[1];
		// The callback must still receive a bitmap even though the removed storage means nothing
		// can be saved.
		AsyncTuijianImageLoader.getInstance().loadDrawable(c, "http://img.romsite.example/AppIcon/102.png", (u, b) -> got[0] = b, false, "102.png");
		Phone.waitFor(() -> got[0] != null);
	}

	@Test
	public void aReusedEventRowShowsThePlaceholderTillItsOwnPictureLoads() throws Exception {
		Phone.setUp();
		Huodong[] h = { new Huodong(), new Huodong() };
		for (int i = 0; i < 2; i++) {
			h[i].setStartDate("2014-05-01T00:00:00");
			h[i].setEndDate("2014-06-01T00:00:00");
			h[i].setImageUrl("http://img.romsite.example/ROMPic/huodong/x" + i + ".png"); // x0 saved, x1 not on the server
		}
		// The PNG is written at the loader's cache path for the first URL, so that item's picture
		// can come from disk.
		File png = new File(AsyncImageLoader.getInstance().filePath(h[0].getImageUrl()));
		png.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		HuodongAdapter adapter = new HuodongAdapter(Arrays.asList(h), RuntimeEnvironment.getApplication());
		// Row 1 is bound into row 0's view, which had the cached picture. It must show the
		// rom_200_200 placeholder because its own picture does not load.
		ImageView icon = adapter.getView(1, adapter.getView(0, null, null), null).findViewById(R.id.iv_hdicon);
		assertEquals(R.drawable.rom_200_200, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The cached PNG is removed after the check.
		png.delete();
	}
}
