/*
 * Exercises the flash dialog through the flash screen, with Flashing.setUp preparing the phone for
 * each test and Flashing.log reading back the su and sh commands issued. A test picks a zip as the
 * ROM chooser would return it and presses flash to open the dialog. It then lets the dialog check
 * the package, root and SD card and fetch the recovery image, confirms, and compares the recorded
 * commands. Other tests cover refusals, the mobile-network prompt, forced recovery updates and the
 * root-tool download.
 */
package com.telrono.rom.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.telrono.rom.Flashing;
import com.telrono.rom.Phone;
import com.telrono.rom.activities.R;
import com.telrono.rom.activities.ShuajiActivity;
import com.telrono.rom.activities.UserSettingActivity;
import com.telrono.rom.stub.MarketServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShuajiDialogTest {
	/**
	 * The app's files directory as it appears inside the expected commands; these are compared
	 * literally, while the script path is built from getFilesDir.
	 */
	static final String FILES = "/data/data/com.telrono.rom.activities/files";
	ShuajiActivity shuaji;
	/**
	 * External-storage folder where the recovery images and the root tool apk are expected to
	 * land.
	 */
	File downloads;

	@Before
	public void setUp() throws Exception {
		// The forced-update test calls setUp(4) again to switch to a different phone.
		Flashing.setUp(1);
		downloads = new File(Environment.getExternalStorageDirectory(), "SHUAJIZHUSHOU/DOWNLOADS");
	}

	/** Picks the zip on the flash screen as ChooseRomActivity returns it, presses flash and shows the dialog. */
	ShuajiDialog open(String path) {
		pick(path);
		return press();
	}

	void pick(String path) {
		// A new flash screen each time, so press acts on the same activity that just received the
		// picked path.
		shuaji = Robolectric.buildActivity(ShuajiActivity.class).setup().get();
		shuaji.findViewById(R.id.bt_select_rom).performClick();
		Intent pick = shadowOf(shuaji).getNextStartedActivity();
		// Delivers the path and file name as the chooser's result to the intent the select button
		// started.
		shadowOf(shuaji).receiveResult(pick, 0, new Intent().putExtra("path", path).putExtra("name", new File(path).getName()));
	}

	ShuajiDialog press() {
		shuaji.findViewById(R.id.bt_yijianshuji).performClick();
		// The click shows the dialog synchronously, so the latest dialog is the one just opened.
		return (ShuajiDialog) ShadowDialog.getLatestDialog();
	}

	static String text(ShuajiDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static List<String> watch(ShuajiDialog d) {
		final List<String> seen = new ArrayList<String>();
		((TextView) d.findViewById(R.id.tv_download)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				seen.add(s.toString());
			}
		});
		return seen;
	}

	void flash(ShuajiDialog d) {
		// bt_dialog_delete confirms flashing; idling then runs the main-thread steps the click
		// queued.
		d.findViewById(R.id.bt_dialog_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String tip(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	void waitRecovery(final ShuajiDialog d) throws Exception {
		// Recovery counts as ready once tv_wenjian shows the download-success text.
		Phone.waitFor(() -> text(d, R.id.tv_wenjian).equals(tip(R.string.shuajidialog_xiazairecoverychenggong)));
	}

	void waitFlashed(final ShuajiDialog d) throws Exception {
		// Flashing has ended once the progress dialog exists and is no longer showing; the null
		// check keeps the poll from passing before it is created.
		Phone.waitFor(() -> d.progressDialog != null && !d.progressDialog.isShowing());
	}

	@Test
	public void flashRunsRecoveryRomScriptBackupAndRebootThroughSu() throws Exception {
		// On Wi-Fi the recovery image downloads without asking, in contrast to the mobile-network
		// test below.
		Flashing.network(ConnectivityManager.TYPE_WIFI);
		String zip = Flashing.rom(1001, "p1001.zip");
		ShuajiDialog d = open(zip);
		waitRecovery(d);
		// No su command is issued before the user confirms.
		assertTrue(Flashing.log(Flashing.SU_LOG).isEmpty());
		flash(d);
		waitFlashed(d);
		String files = shuaji.getFilesDir().getPath();
		// Expected su order: flash recovery from A1.img, make the script executable, give
		// /cache/recovery to the app's uid, remount and install selectsu with mode 4755, run the
		// script, reboot into recovery.
		assertEquals(List.of("echo flash recovery " + new File(downloads, "A1.img").getPath(),
				"chmod 700 " + files + "/rommanager.sh",
				FILES + "/busybox chown " + shuaji.getApplicationInfo().uid + " /cache/recovery && chmod 700 /cache/recovery",
				FILES + "/busybox mount -r -w -o remount null",
				FILES + "/busybox mkdir -p /system/bin",
				FILES + "/busybox cp " + FILES + "/selectsu /system/bin/selectsu",
				FILES + "/busybox chmod 4755 /system/bin/selectsu",
				FILES + "/rommanager.sh",
				"echo reboot recovery"), Flashing.log(Flashing.SU_LOG));
		// The script creates /cache/recovery and writes an --update_package line for
		// /sdcard/p1001.zip into its command file.
		assertEquals("#!/system/bin/sh\nmkdir -p /cache/recovery\necho '--update_package=/sdcard/p1001.zip' > /cache/recovery/command\n",
				new String(Files.readAllBytes(new File(files, "rommanager.sh").toPath()), "UTF-8"));
		String sh = String.join("\n", Flashing.log(Flashing.SH_LOG));
		String apk = shuaji.getPackageManager().getApplicationInfo("com.telrono.rom.activities", 0).publicSourceDir;
		// The sh log must show the installed apk copied into /cache/recovery and a tar.gz of the
		// app's data made there.
		assertTrue(sh, sh.contains(FILES + "/busybox cat '" + apk + "' > '/cache/recovery/com.telrono.rom.activities.apk'\n"));
		assertTrue(sh, sh.contains("busybox tar -zcvf /cache/recovery/com.telrono.rom.activities.tar.gz"));
		// No real /cache/recovery appears on the machine running the test.
		assertFalse(new File("/cache/recovery").exists());
	}

	@Test
	public void aFailedApkCopyMakesNoDataArchive() throws Exception {
		Flashing.network(ConnectivityManager.TYPE_WIFI);
		ShuajiDialog d = open(Flashing.rom(1001, "p1001.zip"));
		waitRecovery(d);
		// A file named after the sh log plus .fail makes the apk copy fail; finally deletes it so
		// later tests run normally.
		File fail = new File(Flashing.SH_LOG.getPath() + ".fail");
		try {
			fail.createNewFile();
			flash(d);
			waitFlashed(d);
		} finally {
			fail.delete();
		}
		String sh = String.join("\n", Flashing.log(Flashing.SH_LOG));
		// The copy was attempted, but no tar followed it.
		assertTrue(sh, sh.contains("/busybox cat '") && !sh.contains("busybox tar"));
	}

	@Test
	public void readsTheWholeBuildPropOfAMatchingRom() throws Exception {
		// 1500 lines of "#\n" put the device keys 3000 bytes into build.prop, so the check must
		// read the whole entry to find them.
		String prop = "#\n".repeat(1500) + "ro.product.device=a1\nro.build.product=a1\nro.product.board=alpha\n";
		// The same prop is tried as system/build.prop and as vendor/build.prop; the entry name is
		// the failure message.
		for (String entry : new String[] { "system/build.prop", "vendor/build.prop" }) {
			File zip = new File(Environment.getExternalStorageDirectory(), "big.zip");
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				// The zip holds an empty updater-script entry next to the build.prop.
				out.putNextEntry(new ZipEntry("META-INF/com/google/android/updater-script"));
				out.putNextEntry(new ZipEntry(entry));
				out.write(prop.getBytes("UTF-8"));
			}
			ShuajiDialog d = open(zip.getPath());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(entry, tip(R.string.shuajidialog_zhengquedeshujibao), text(d, R.id.tv_shuajibao));
		}
	}

	@Test
	public void refusesPackagesThatFailTheChecks() throws Exception {
		// Each case pairs a package with the toast it must raise: a path with Chinese characters,
		// a path with a space, an apk saved as tool.zip, and ROMs 1012 and 1013.
		Object[][] cases = { { Flashing.rom(1001, "刷机/p1001.zip"), R.string.shuajidialog_baodelujingbunengzhongwen },
				{ Flashing.rom(1001, "my roms/p1001.zip"), R.string.shuajidialog_baodelujingbunengkongge },
				{ Flashing.download("http://down.romsite.example/apk/com.example.roottool.apk", "tool.zip"),
						R.string.shuajidialog_bushishuajibao },
				{ Flashing.rom(1012, "p1012.zip"), R.string.shuajidialog_bushihecijixing },
				{ Flashing.rom(1013, "p1013.zip"), R.string.shuajidialog_cuowubao } };
		for (Object[] c : cases) {
			// Resetting toasts each round means showedToast sees only this package's messages.
			ShadowToast.reset();
			ShuajiDialog d = open((String) c[0]);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue((String) c[0], ShadowToast.showedToast(tip((Integer) c[1])));
			assertEquals(tip(R.string.shuajidialog_shujibaoyanzhengbutongguo), text(d, R.id.tv_shuajibao));
			// tv_jianceshuajibao stays visible after a failed check.
			assertEquals(View.VISIBLE, d.findViewById(R.id.tv_jianceshuajibao).getVisibility());
			flash(d);
			// Confirming a refused package only shows a toast; line by line, none of the five
			// cases reaches su.
			assertEquals(tip(R.string.shuajidialog_shuajibaobukeyong), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(Flashing.log(Flashing.SU_LOG).isEmpty());
	}

	@Test
	public void refusesWithoutRootOrSdCard() throws Exception {
		String zip = Flashing.rom(1001, "p1001.zip");
		// While Flashing.REFUSE exists, the root row reports an unrooted phone and confirming asks
		// for root.
		Files.createFile(Flashing.REFUSE.toPath());
		ShuajiDialog d = open(zip);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tip(R.string.shuajidialog_shoujiweiroot), text(d, R.id.tv_root));
		flash(d);
		assertEquals(tip(R.string.shuajidialog_qingroot), ShadowToast.getTextOfLatestToast());

		Flashing.REFUSE.delete();
		// With root restored, a new screen picks the same zip; the SD card is removed between
		// picking and pressing, so the dialog finds it missing.
		pick(zip);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		d = press();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tip(R.string.shuajidialog_shoujiyiroot), text(d, R.id.tv_root));
		assertEquals(tip(R.string.shuajidialog_sdcardbucunzai), text(d, R.id.tv_sdcard));
		flash(d);
		assertEquals(tip(R.string.shuajidialog_meiyousdcard), ShadowToast.getTextOfLatestToast());
		assertTrue(Flashing.log(Flashing.SU_LOG).isEmpty());
	}

	@Test
	public void zipCheckOffHidesTheRowAndFlashesAnyZip() throws Exception {
		Flashing.network(ConnectivityManager.TYPE_WIFI);
		String zip = Flashing.download("http://down.romsite.example/apk/com.example.roottool.apk", "tool.zip");
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		// bt_shuajibao on the settings screen switches the package check off for later dialogs,
		// which then hide the check row.
		settings.findViewById(R.id.bt_shuajibao).performClick();
		ShuajiDialog d = open(zip);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, d.findViewById(R.id.ll_shuajibao).getVisibility());
		waitRecovery(d);
		flash(d);
		waitFlashed(d);
		// Even a zip that is not a ROM reaches the reboot.
		assertTrue(Flashing.log(Flashing.SU_LOG).contains("echo reboot recovery"));
	}

	@Test
	public void onMobileNetworkAsksBeforeDownloadingRecoveryAndCanCancel() throws Exception {
		Flashing.network(ConnectivityManager.TYPE_MOBILE);
		ShuajiDialog d = open(Flashing.rom(1001, "p1001.zip"));
		shadowOf(Looper.getMainLooper()).idle();
		// On a mobile network the dialog asks before downloading recovery.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tip(R.string.shuajidialog_shiyongshoujiwangluo), shadowOf(ask).getMessage().toString());
		// The neutral button cancels, so no image is written.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tip(R.string.shuajidialog_yiquxiaoxiazairecovery), text(d, R.id.tv_wenjian));
		assertFalse(new File(downloads, "A1.img").exists());

		d.findViewById(R.id.iv_gengxin).performClick(); // switched on again: asks again
		shadowOf(Looper.getMainLooper()).idle();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// The watcher is attached before confirming, so no progress text is missed.
		List<String> progress = watch(d);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitRecovery(d);
		assertTrue(progress.toString(), progress.contains("0%") && progress.contains("100%"));
		// The downloaded recovery image is expected to be 8192 bytes.
		assertEquals(8192, new File(downloads, "A1.img").length());

		d = open(Flashing.rom(1001, "p1001.zip")); // the question dismissed with back: the switch still turns off
		shadowOf(Looper.getMainLooper()).idle();
		// cancel() is what the back key does; the following switch click still turns recovery off
		// and asks nothing.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		d.findViewById(R.id.iv_gengxin).performClick();
		assertEquals(tip(R.string.shuajidialog_yiquxiaoxiazairecovery), text(d, R.id.tv_wenjian));
	}

	@Test
	public void onWifiDownloadsRecoveryAndShowsAFailure() throws Exception {
		Flashing.network(ConnectivityManager.TYPE_WIFI);
		// A directory sitting at the image path makes writing the file fail.
		new File(downloads, "A1.img").mkdirs(); // the image cannot be written
		ShuajiDialog d = open(Flashing.rom(1001, "p1001.zip"));
		Phone.waitFor(() -> text(d, R.id.tv_wenjian).equals(tip(R.string.shuajidialog_xiazairecoveryshibai)));
		// The download progress bar hides after the failure.
		assertEquals(View.GONE, d.findViewById(R.id.pb_gengxin).getVisibility());

		// The first click turns the switch off and the second turns it on again, restarting the
		// download; the watcher sits between them, so only the retry's progress is recorded.
		d.findViewById(R.id.iv_gengxin).performClick();
		List<String> progress = watch(d);
		d.findViewById(R.id.iv_gengxin).performClick();
		waitRecovery(d);
		assertTrue(progress.toString(), progress.contains("0%") && progress.contains("100%"));
		assertEquals(8192, new File(downloads, "A1.img").length());
	}

	@Test
	public void forcedRecoveryUpdateBlocksFlashingUntilDownloaded() throws Exception {
		// Resets to a phone whose recovery update is forced and which has no commands of its own,
		// as the su checks at the end show.
		Flashing.setUp(4);
		Flashing.network(ConnectivityManager.TYPE_MOBILE);
		ShuajiDialog d = open(Flashing.rom(1001, "p1001.zip"));
		shadowOf(Looper.getMainLooper()).idle();
		// Declining the mobile download leaves the forced image missing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		flash(d);
		// Flashing stays blocked while the forced recovery image is missing.
		assertEquals(tip(R.string.shuajidialog_qiangzhigengxin), ShadowToast.getTextOfLatestToast());
		// With network type -1, the refusal toast switches to its second form.
		Flashing.network(-1);
		flash(d);
		assertEquals(tip(R.string.shuajidialog_qiangzhigengxinandwangluo), ShadowToast.getTextOfLatestToast());
		assertTrue(Flashing.log(Flashing.SU_LOG).isEmpty());

		Flashing.network(ConnectivityManager.TYPE_MOBILE);
		d.findViewById(R.id.iv_gengxin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.findViewById(R.id.iv_gengxin).performClick(); // a forced update cannot be switched off
		assertEquals(tip(R.string.shuajidialog_qiangzhigengxin), ShadowToast.getTextOfLatestToast());
		waitRecovery(d);
		flash(d);
		waitFlashed(d); // this phone has no commands of its own: flash_image and reboot recovery
		List<String> su = Flashing.log(Flashing.SU_LOG);
		// The first su command flashes C3.img with the app's flash_image, and the last reboots
		// with the app's reboot.
		assertEquals(FILES + "/flash_image recovery " + new File(downloads, "C3.img").getPath(), su.get(0));
		assertEquals(FILES + "/reboot recovery ;", su.get(su.size() - 1));
	}

	@Test
	public void rootToolLinkDownloadsRootToolAndOpensItsInstaller() throws Exception {
		String url;
		synchronized (MarketServer.data) {
			// Takes the root tool URL from the server's update entry and stores it under RootTool
			// in phone_info before the dialog opens.
			url = (String) ((Map<?, ?>) MarketServer.data.get("update")).get("RootTool");
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("phone_info", 0).edit().putString("RootTool", url).commit();
		ShuajiDialog d = open(Flashing.rom(1001, "p1001.zip"));
		shadowOf(Looper.getMainLooper()).idle();
		d.findViewById(R.id.bt_roottool).performClick();
		// The progress bar shows while the apk downloads.
		assertEquals(View.VISIBLE, d.findViewById(R.id.pb_roottool).getVisibility());
		// Polls until the dialog starts the installer activity.
		Phone.waitFor(() -> shadowOf(shuaji).peekNextStartedActivity() != null);
		Intent install = shadowOf(shuaji).getNextStartedActivity();
		File apk = new File(downloads, "com.example.roottool.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
		assertEquals("com.example.roottool.apk下载成功", ShadowToast.getTextOfLatestToast());
	}
}
