package com.telrono.rom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.telrono.rom.download.DownloadDB;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.stub.MarketServer;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The host's part for the tests: the stand-in server, an SD card, phone A1 of the bundled list. */
public final class Phone {

	private Phone() {
	}

	public static void setUp() {
		// Each test is a fresh install in a new process: drop the database singletons that an earlier
		// test of the same JVM left holding its (now deleted) database.
		ReflectionHelpers.setStaticField(DownloadInfoStorage.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DownloadDB.class, "mInstance", null);
		MarketServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 600);
		ShadowBuild.setManufacturer("alpha");
		ShadowBuild.setModel("A1");
		ShadowBuild.setDevice("a1");
		ShadowBuild.setProduct("a1");
		ShadowBuild.setBoard("alpha");
	}

	/** Runs the main looper until the condition holds (background threads post to it), or fails. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("condition not reached in 10 s");
	}
}
