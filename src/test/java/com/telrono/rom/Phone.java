package com.telrono.rom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.telrono.rom.stub.MarketServer;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part for the tests: the stand-in server, an SD card, phone A1 of the bundled list. */
public final class Phone {

	private Phone() {
	}

	public static void setUp() {
		MarketServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
