package com.telrono.rom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.telrono.rom.activities.HomeActivity;
import com.telrono.rom.activities.MainTabActivity;
import com.telrono.rom.stub.MarketServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app from its launcher activity as the phone would (README: "Start the app") and saves a
 * PNG of each screen it reaches under target/screens/. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The host's part: the stand-in market server, an SD card, a phone of the bundled list.
		MarketServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBuild.setManufacturer("alpha");
		ShadowBuild.setModel("A1");

		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		save(home, "1-splash");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent tabs = shadowOf(home).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
		save(main, "2-tabs");

		// Robolectric does not embed a TabActivity's content: start the market tab with its intent.
		Intent market = ReflectionHelpers.getField(main, "mRomMarketIntent");
		Class<? extends Activity> marketClass =
				Class.forName(market.getComponent().getClassName()).asSubclass(Activity.class);
		Activity list = Robolectric.buildActivity(marketClass, market).setup().get();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		save(list, "3-market");
	}

	private static void save(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/screens/" + name + ".png");
	}
}
