/*
 * A Robolectric test of the older two-page app list. It fetches the list from the server and runs
 * the update check, then opens the activity. It checks the counters, each row's state label and
 * page switching. It also checks the row buttons for an installed app, for a finished download
 * that opens the installer, for a tap refused without network, and for a download cancelled by a
 * second tap. The packages installed at the start decide which rows read as installed or as
 * updated.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.rom.Phone;
import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.net.SuperThread;
import com.telrono.rom.threads.ShowApplicationUpdateAsyn;
import com.telrono.rom.util.ROMConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhuangjibibeiActivity_backupTest {

	ZhuangjibibeiActivity_backup a;

	/**
	 * Registers the package with the shadow PackageManager, so the app sees it installed at that
	 * version.
	 */
	static void install(String pkg, String version) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = version;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** The page (0 recommended, 1 must-have) and its row, laid out. */
	View row(int page, int i) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.vPager);
		for (int c = 0; c < vp.getChildCount(); c++) {
			ListView lv = (ListView) vp.getChildAt(c);
			// Pages are found by the ID of their first item, not by child index. For example, an
			// ID of 102 divides to 1 and so matches page 0.
			if (((Tuijian) lv.getAdapter().getItem(0)).getID() / 100 == page + 1) {
				// Idling the main looper lets pending list updates run. The exact 1600-pixel
				// measure and layout make the ListView create its child rows; without them
				// getChildAt would return null.
				shadowOf(Looper.getMainLooper()).idle();
				int s = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
				lv.measure(s, s);
				lv.layout(0, 0, 1600, 1600);
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + page);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsFromTheServerWithTheirStatesAndAppDownloads() throws Exception {
		Phone.setUp();
		install("com.example.browser", "2.1"); // recommended, current
		install("com.example.chat", "5.0"); // must-have, older than 5.2
		final boolean[] got = new boolean[1];
		// The handler sets the flag only for a message whose what is 20, the code this SuperThread
		// was given. The wait below therefore ends when that request reports back.
		new SuperThread(RuntimeEnvironment.getApplication(), 20, "http://www.store.example/api/getapps", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got[0] = m.what == 20;
			}
		}).start();
		Phone.waitFor(() -> got[0]);
		// The update check runs on its own thread and is joined, so its results are in place
		// before the activity binds its rows.
		Thread t = new ShowApplicationUpdateAsyn(RuntimeEnvironment.getApplication());
		t.start();
		t.join();

		a = Robolectric.buildActivity(ZhuangjibibeiActivity_backup.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.tv_tuijian_num).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bibei_num).getVisibility());
		// Only the must-have counter shows, and it reads 1, matching the single installed version
		// older than the server's.
		assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_bibei_num));
		assertEquals("已安装", text(row(0, 0), R.id.tv_percent));
		assertEquals("安装", text(row(0, 1), R.id.tv_percent));
		assertEquals("Chat Now", text(row(1, 0), R.id.tv_romname));
		assertEquals("有更新", text(row(1, 0), R.id.tv_percent));

		// Tapping the second tab header moves the pager to page 1.
		a.findViewById(R.id.text2).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());

		row(0, 0).findViewById(R.id.ll_download).performClick();
		assertEquals("您已安装了此应用", ShadowToast.getTextOfLatestToast());

		// Photo Box: downloaded, then the installer opens on the file
		row(0, 1).findViewById(R.id.ll_download).performClick();
		// The download completes off the main thread, and the completion toast naming the app is
		// the signal that the file is written.
		Phone.waitFor(() -> "Photo Box下载完成".equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(Environment.getExternalStorageDirectory(), "SHUAJIZHUSHOU/DOWNLOADS/xiangce_102_1_3com.example.photobox.apk");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(apk.getPath(), i.getData().getPath());
		// The stored total size must equal the length of the file on disk.
		assertEquals(apk.length(), ROMConfig.aTuijians.get(1).getTotalsize());

		// Music Go: no network, then a download cancelled at once
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		row(0, 2).findViewById(R.id.ll_download).performClick();
		assertEquals("无网络连接，请检查网络", ShadowToast.getTextOfLatestToast());
		// The refused tap leaves the item not marked as downloading.
		assertFalse(ROMConfig.aTuijians.get(2).isDownload());

		shadowOf(cm).setActiveNetworkInfo(net);
		final Tuijian music = ROMConfig.aTuijians.get(2);
		View b = row(0, 2).findViewById(R.id.ll_download);
		// The first tap starts the download and the second tap on the same button cancels it.
		b.performClick();
		b.performClick();
		assertEquals("Music Go已取消下载", ShadowToast.getTextOfLatestToast());
		Phone.waitFor(() -> !music.isDownload());
		// After the cancel, no installer opens and no APK file is left.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "SHUAJIZHUSHOU/DOWNLOADS/yinyue_103_3_0com.example.music.apk").exists());
	}
}
