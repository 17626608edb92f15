/*
 * Prepares the flashing tests. setUp runs Phone.setUp, sets the card's size, and starts
 * HomeActivity until DownloadInfoStorage holds phone info. It then stores the chosen pid and
 * deletes the su, sh and refuse files left by an earlier run. The other helpers copy served files
 * onto the card, swap the shadowed active network, read the logs and read a TextView's text. They
 * need setUp first, because setUp mounts the card they write to.
 */
package com.telrono.rom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.telrono.rom.activities.HomeActivity;
import com.telrono.rom.download.DownloadInfoStorage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The flash jobs' host part: the phone as the splash left it (phone list, "myphone"), pid chosen, su record cleared. */
public final class Flashing {

	/**
	 * If the SU_LOG or SH_LOG environment variable is unset, new File(null) throws
	 * NullPointerException when this class loads.
	 */
	public static final File SU_LOG = new File(System.getenv("SU_LOG"));
	public static final File SH_LOG = new File(System.getenv("SH_LOG"));
	public static final File REFUSE = new File(SU_LOG.getPath() + ".refuse");

	private Flashing() {
	}

	public static void setUp(int pid) throws Exception {
		Phone.setUp();
		// Overrides Phone.setUp's card figures, which had 600 free and available blocks, with 500
		// of 1000.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500); // the card's size
		Robolectric.buildActivity(HomeActivity.class).setup();
		final DownloadInfoStorage s = DownloadInfoStorage.getInstance(RuntimeEnvironment.getApplication());
		// Pumps the main looper until getPhoneinfo(4) returns an entry, so HomeActivity's
		// background loading has finished before the pid is set.
		Phone.waitFor(() -> s.getPhoneinfo(4) != null);
		RuntimeEnvironment.getApplication().getSharedPreferences("phone_info", 0).edit().putInt("pid", pid).commit();
		SU_LOG.delete();
		SH_LOG.delete();
		REFUSE.delete();
	}

	/** Downloads a file of the stand-in server onto the SD card, as a browser would. */
	public static String download(String url, String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f.getPath();
	}

	public static String rom(int id, String name) throws Exception {
		// Integer division picks the folder: id 1001 gives "p1/p1001.zip" under the rom download
		// path.
		return download("http://down.romsite.example/rom/p" + id / 1000 + "/p" + id + ".zip", name);
	}

	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type removes the active network, so ROMConfig.whatNet returns -1. Any other
		// type installs a connected network of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	public static List<String> log(File f) throws Exception {
		// A log file that does not exist reads as an empty list.
		return f.exists() ? Files.readAllLines(f.toPath()) : Collections.<String>emptyList();
	}

	public static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}
}
