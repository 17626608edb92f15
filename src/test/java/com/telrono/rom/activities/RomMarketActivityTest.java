/*
 * Robolectric tests for the ROM market tab, reached the way the app reaches it: splash, then
 * MainTabActivity, then the intent that MainTabActivity keeps in mRomMarketIntent. Answers come
 * from MarketServer, whose static data map tests edit under its lock and whose counts map records
 * calls. ROMConfig's static lists of recommended and essential apps outlive a test, so setUp
 * clears them. Answers arrive away from the main thread, so tests poll with Phone.waitFor and call
 * settle() to make sure the getapps answer has landed, leaving no late answer to change the list
 * after the assertions.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrono.rom.Phone;
import com.telrono.rom.customview.ChooseJixingDialog;
import com.telrono.rom.customview.UpdateDialog;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.stub.MarketServer;
import com.telrono.rom.util.ROMConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RomMarketActivityTest {
	/**
	 * Device id given to the TelephonyManager; the server's checkupdate count is keyed by it.
	 */
	static final String DEVICE = "355000000000001";
	Application app;

	@Before
	public void setUp() {
		Phone.setUp();
		app = RuntimeEnvironment.getApplication();
		// Set before any activity is built, so every request made during start-up carries this id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
		// These static lists survive between tests; emptying them is what lets settle() wait for a
		// size of exactly 4.
		ROMConfig.aTuijians.clear();
		ROMConfig.aBibeis.clear();
	}

	/**
	 * The stand-in's data as market.json has it, no counts (tests here change both), and no
	 * database singletons kept from an earlier test's application.
	 */
	/** Splash, then the tabs, then the market tab's own intent, as the app joins them. */
	static RomMarketActivity openMarket() {
		// Three seconds of looper time lets the splash fire its delayed start, whose intent
		// carries the model extras the tabs need.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent tabs = shadowOf(home).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
		// The market intent is read from the tabs activity's field, so the extras used are the
		// ones the tab host put, not a hand-made copy.
		Intent market = ReflectionHelpers.getField(main, "mRomMarketIntent");
		return Robolectric.buildActivity(RomMarketActivity.class, market).setup().get();
	}

	/**
	 * Collects the loaded rows' ids in list order, for comparing with List.of.
	 */
	static List<Integer> ids(RomMarketActivity m) {
		List<Integer> l = new ArrayList<Integer>();
		for (RomInfo r : m.mRomInfos)
			l.add(r.getId());
		return l;
	}

	/** Waits until the start-up calls answered (getapps came back), so no list answer is still on its way. */
	static void settle() throws Exception {
		// Four entries is the size of the getapps answer; this wait works only because setUp
		// emptied the list.
		Phone.waitFor(() -> ROMConfig.aTuijians.size() == 4);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> server(String key) {
		// Returns the nested map held inside data, so a caller's put changes what the server
		// answers; writers hold the data lock.
		return (Map<String, Object>) MarketServer.data.get(key);
	}

	@Test
	public void firstStartMatchesTheModelAndListsOnlyThatPhonesRoms() throws Exception {
		// The reported model is changed before the splash reads it; A2 is on the phone list, so
		// matching succeeds without asking the user.
		ShadowBuild.setModel("A2");
		RomMarketActivity m = openMarket();
		// At least two rows, then settle, so no later answer can change the list before it is
		// compared.
		Phone.waitFor(() -> m.mRomInfos.size() >= 2);
		settle();
		assertEquals(List.of(2001, 2002), ids(m));
		SharedPreferences p = app.getSharedPreferences("phone_info", 0);
		// The match is stored in phone_info: pid 2 for A2, the model under xinghao, and isFirst
		// set.
		assertEquals(2, p.getInt("pid", 0));
		assertEquals("A2", p.getString("xinghao", null));
		assertTrue(p.getBoolean("isFirst", false));
	}

	@Test
	public void noMatchAsksForThePhoneAndListsThePickedOne() throws Exception {
		// Neither Z9 nor zeta is on the phone list, so the market shows ChooseJixingDialog and
		// loads no rows until a phone is picked.
		ShadowBuild.setModel("Z9");
		ShadowBuild.setManufacturer("zeta");
		RomMarketActivity m = openMarket();
		Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseJixingDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(m.mRomInfos.isEmpty());
		((Spinner) d.findViewById(R.id.sp_manufature)).setSelection(1); // Borea
		// The model spinner fills after the manufacturer changes; waiting until it shows B7
		// ensures the click below applies that model.
		Phone.waitFor(() -> "B7".equals(((Spinner) d.findViewById(R.id.sp_model)).getSelectedItem()));
		// Clicking bt_dialog_delete applies the pick, after which the rows for pid 3 are loaded.
		d.findViewById(R.id.bt_dialog_delete).performClick();
		Phone.waitFor(() -> m.mRomInfos.size() > 0);
		settle();
		assertEquals(List.of(3001), ids(m));
		assertEquals(3, app.getSharedPreferences("phone_info", 0).getInt("pid", 0));
	}

	@Test
	public void listRowsPageToTheLastRefreshAndComeFromTheCache() throws Exception {
		RomMarketActivity m = openMarket();
		// Page 1 holds ten rows; the server's list has thirteen, so page 2 has three.
		Phone.waitFor(() -> m.mRomInfos.size() == 10);
		settle();
		assertEquals(1001, (int) ids(m).get(0));
		// A null convertView makes the adapter inflate a fresh row, so the bound texts can be read
		// without scrolling.
		View row = m.romInfoAdapter.getView(0, null, m.lv_rommarket);
		assertEquals("A1 Stock ROM r1", text(row, R.id.tv_romname));
		// The size is matched by pattern, since its number comes from the row's data; the
		// full-width space belongs to the displayed text.
		assertTrue(text(row, R.id.tv_rominfo).matches("UI类型：Stock　大小：\\d+KB"));
		assertEquals("日期：2014-05-09", text(row, R.id.tv_romversion));
		assertEquals("下载", text(row, R.id.tv_percent));
		// Every dialog shown so far is checked, so an update prompt from any start-up call would
		// fail here.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof UpdateDialog); // server version 1.0 is not newer

		// pull to refresh reloads page 1 from the server
		synchronized (MarketServer.data) {
			((List<Map<String, Object>>) (Object) MarketServer.data.get("roms")).get(0).put("Name", "Renamed");
		}
		for (int i = 0; i < 2; i++) { // the first drag scrolls to the top, the second pulls the header
			// Each gesture is a down, a move of 890 pixels downwards and an up, all fed straight
			// to the list's onTouchEvent; one second of looper time then lets the list act on it.
			long t = SystemClock.uptimeMillis();
			m.lv_rommarket.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			m.lv_rommarket.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 900, 0));
			m.lv_rommarket.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// Both size and name are required: a refresh replaces page 1 instead of appending to it,
		// so the count stays ten.
		Phone.waitFor(() -> m.mRomInfos.size() == 10 && "Renamed".equals(m.mRomInfos.get(0).getName()));

		// scrolled to the end: page 2 of 2, then nothing more and no footer
		scrollToEnd(m);
		// Thirteen is ten plus the three rows of page 2.
		Phone.waitFor(() -> m.mRomInfos.size() == 13);
		assertEquals(0, m.lv_rommarket.getFooterViewsCount());
		// A further scroll to the end must request nothing: after idling, the count is still
		// thirteen.
		scrollToEnd(m);
		ShadowLooper.idleMainLooper();
		assertEquals(13, m.mRomInfos.size());

		// a tapped row opens its details
		m.lv_rommarket.performItemClick(null, 1 + 12, 0);
		// Position 1 + 12 skips the one header row and lands on the thirteenth row, so the started
		// intent is for id 1013 and its product id.
		Intent details = shadowOf(m).getNextStartedActivity();
		assertEquals(RomdetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1013, details.getIntExtra("id", 0));
		assertEquals("p1013", details.getStringExtra("productid"));

		// the next start takes page 1 from the database, not from the server
		synchronized (MarketServer.data) {
			((List<Map<String, Object>>) (Object) MarketServer.data.get("roms")).get(0).put("Name", "Server only");
		}
		// Emptied again, so settle() waits for this start's getapps answer and not the previous
		// one.
		ROMConfig.aTuijians.clear();
		RomMarketActivity again = openMarket();
		Phone.waitFor(() -> again.mRomInfos.size() > 0);
		settle();
		// Ten rows with the refreshed name show page 1 came from stored rows, since the server now
		// answers a different name.
		assertEquals(10, again.mRomInfos.size());
		assertEquals("Renamed", again.mRomInfos.get(0).getName());
	}

	static String text(View v, int id) {
		// Reads the text of a TextView found by id inside a row or screen.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void scrollToEnd(RomMarketActivity m) {
		// Selecting the last position brings the end into view; the idle lets layout run before
		// the idle scroll state is delivered by hand, since no real fling happens.
		m.lv_rommarket.setSelection(m.lv_rommarket.getCount() - 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		m.mOnScrollListener.onScrollStateChanged(m.lv_rommarket, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void noNetworkShowsTheNoNetViewAndItsButtonRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the market must show nonetView instead of asking the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		RomMarketActivity m = openMarket();
		// The field is read by reflection on every poll; the checks below run once it is null.
		Phone.waitFor(() -> ReflectionHelpers.getField(m, "no_modelView") == null);
		assertSame(m.contentFrame, m.nonetView.getParent());
		assertTrue(m.mRomInfos.isEmpty());
		// A retry while still offline only shows the toast and leaves the view attached.
		m.nonetView.findViewById(R.id.bt_fresh).performClick();
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertSame(m.contentFrame, m.nonetView.getParent());

		shadowOf(cm).setActiveNetworkInfo(net);
		// With the network back, a retry detaches the view and the first ten rows load.
		m.nonetView.findViewById(R.id.bt_fresh).performClick();
		assertNull(m.nonetView.getParent());
		Phone.waitFor(() -> m.mRomInfos.size() == 10);
	}

	@Test
	public void retryTappedBeforeTheMatchingEndsDoesNotCrash() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		RomMarketActivity m = openMarket(); // the no-net view is up, no list request made yet
		// The network returns while the matching begun in onCreate may still be pending, so the
		// retry races it; the test passes if page 1 still arrives.
		shadowOf(cm).setActiveNetworkInfo(net);
		m.nonetView.findViewById(R.id.bt_fresh).performClick();
		Phone.waitFor(() -> m.mRomInfos.size() == 10);
	}

	@Test
	public void startUpCallsShowTheAdCheckTheUpdateAndCountApps() throws Exception {
		synchronized (MarketServer.data) {
			// A server version of 9.9 is newer than the app's, so start-up shows UpdateDialog.
			server("update").put("Version", "9.9");
		}
		PackageInfo browser = new PackageInfo();
		browser.packageName = "com.example.browser";
		browser.versionName = "1.0"; // server has 2.1: updatable
		PackageInfo chat = new PackageInfo();
		chat.packageName = "com.example.chat";
		chat.versionName = "5.2"; // same as the server
		// Installed packages let the updatable-apps check compare local and server versions.
		shadowOf(app.getPackageManager()).installPackage(browser);
		shadowOf(app.getPackageManager()).installPackage(chat);
		RomMarketActivity m = openMarket();
		settle();
		Phone.waitFor(() -> m.findViewById(R.id.ivgg).getVisibility() == View.VISIBLE);
		Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(app.getSharedPreferences("myphone", 0).getString("pbckey", "").isEmpty());
		synchronized (MarketServer.counts) {
			// The update check is called exactly once for this device id during the start.
			assertEquals(1, (int) MarketServer.counts.get("checkupdate:" + DEVICE));
		}
		// getapps lists, then ShowApplicationUpdateAsyn's counts (updatable first)
		Phone.waitFor(() -> ROMConfig.UpdateTuijian == 1 && ROMConfig.aTuijians.get(0).isUpdate());
		// The updatable browser is sorted to the front of the recommended list; all four
		// essentials are kept and none counts as updatable.
		assertEquals("com.example.browser", ROMConfig.aTuijians.get(0).getProductID());
		assertEquals(4, ROMConfig.aBibeis.size());
		assertEquals(0, ROMConfig.UpdateBibei);
		// the stored counts were 0, so the phone list was fetched again and the counts kept
		SharedPreferences update = app.getSharedPreferences("update", 0);
		// PhoneCount 4 and ManufacturerCount 3 are stored again, and the phone list file exists in
		// the files directory.
		Phone.waitFor(() -> update.getInt("PhoneCount", 0) == 4);
		assertEquals(3, update.getInt("ManufacturerCount", 0));
		assertTrue(new File(app.getFilesDir(), "AllMF_Json.txt").exists());

		// the ad is Type 2: its APK is downloaded, then offered to install
		m.findViewById(R.id.ivgg).performClick();
		// peekNextStartedActivity does not consume the intent, so the get below still receives it.
		Phone.waitFor(() -> {
			Intent i = shadowOf(m).peekNextStartedActivity();
			return i != null && "application/vnd.android.package-archive".equals(i.getType());
		});
		// The downloaded APK lies under SHUAJIZHUSHOU/guanggao, named after the ad's package.
		assertTrue(shadowOf(m).getNextStartedActivity().getData().getPath().endsWith("SHUAJIZHUSHOU/guanggao/com.example.adgame.apk"));

		// the set-phone broadcast (type 22) reloads the list for the new phone
		app.sendBroadcast(new Intent("com.rom.rommarket.receiver").putExtra("type", 22).putExtra("pid", 3));
		// The type 22 broadcast with pid 3 makes the market reload for that phone: one row, ROM
		// 3001, and a toast.
		Phone.waitFor(() -> m.mRomInfos.size() == 1);
		assertEquals(List.of(3001), ids(m));
		assertEquals("机型已更改，正在重新加载数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forcedUpdateShowsItsDialogAndAUrlAdOpensTheUrl() throws Exception {
		synchronized (MarketServer.data) {
			// With a forced update, the dialog sets isForced; with a Type 1 ad that has a URL,
			// tapping the ad opens that URL with ACTION_VIEW instead of downloading.
			server("update").put("Forced", true);
			server("guanggao").put("Type", 1);
			server("guanggao").put("Url", "http://www.romsite.example/romdetail/p1001");
		}
		RomMarketActivity m = openMarket();
		settle();
		Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		assertTrue(m.isForced);
		Phone.waitFor(() -> m.findViewById(R.id.ivgg).getVisibility() == View.VISIBLE);
		m.findViewById(R.id.ivgg).performClick();
		Intent view = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.romsite.example/romdetail/p1001", view.getDataString());
	}
}
