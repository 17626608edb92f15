package com.telrono.rom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.telrono.rom.activities.download.DownLoadHelper;
import com.telrono.rom.download.DownloadDB;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.stub.MarketServer;
import com.telrono.rom.util.ROMConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host's part for the tests: the stand-in server, an SD card, phone A1 of the bundled list. */
public final class Phone {

	private Phone() {
	}

	public static void setUp() {
		// Each test is a fresh install in a new process: drop the singletons that an earlier test of
		// the same JVM left holding its (now deleted) database, and start from the server's own data.
		ReflectionHelpers.setStaticField(DownloadInfoStorage.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DownloadDB.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DownLoadHelper.class, "mHelper", null);
		ReflectionHelpers.setStaticField(DownLoadHelper.class, "mEnqueueManager", null);
		MarketServer.start();
		try {
			String json = new String(Files.readAllBytes(Paths.get("stubs/market.json")), "UTF-8");
			ReflectionHelpers.callStaticMethod(MarketServer.class, "load", ClassParameter.from(String.class, json));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		synchronized (MarketServer.counts) {
			MarketServer.counts.clear();
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 600);
		ShadowBuild.setManufacturer("alpha");
		ShadowBuild.setModel("A1");
		ShadowBuild.setDevice("a1");
		ShadowBuild.setProduct("a1");
		ShadowBuild.setBoard("alpha");
	}

	/**
	 * A fresh SD card at a path like a phone's, with the folders and download "dir" that HomeActivity
	 * sets up on the first start.
	 */
	public static Path sdCard() throws IOException {
		Path sd = Files.createTempDirectory("sdcard");
		ShadowEnvironment.setExternalStorageDirectory(sd);
		ROMConfig.creatDir();
		RuntimeEnvironment.getApplication().getSharedPreferences("phone_info", 0).edit()
				.putString("dir", DownloadUtils.getInstance().getDefaultDownloadPath()).commit();
		return sd;
	}

	public static void delete(Path dir) throws IOException {
		Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
	}

	/** Runs the main looper until the condition holds (background threads post to it), or fails. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("condition not reached in 20 s");
	}
}
