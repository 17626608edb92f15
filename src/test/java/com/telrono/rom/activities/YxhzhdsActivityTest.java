/*
 * Robolectric tests for the events screen (an events tab and a winners tab), the event detail and
 * the join form. setUp stores the key text fetched from the GetRsaKey URL as pbckey, together with
 * a device ID. open(id) builds the list, waits for the first ten events, taps one and returns the
 * loaded detail, which the tests drive through download, launch, link and join cases. Shared
 * stub-server data is changed under its lock and put back in finally blocks.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.rom.Phone;
import com.telrono.rom.stub.MarketServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class YxhzhdsActivityTest {
	static final String DATE = "\\d{4}年\\d{2}月\\d{2}日";
	Application app;
	YxhzhdsActivity list;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		app = RuntimeEnvironment.getApplication();
		try (InputStream in = new URL("http://www.store.example/api/GetRsaKey").openStream()) {
			device("355000000000009").putString("pbckey", new String(in.readAllBytes(), "UTF-8")).commit();
		}
	}

	/**
	 * Returns an uncommitted editor so callers can add fields; each caller must commit.
	 */
	SharedPreferences.Editor device(String id) {
		return app.getSharedPreferences("myphone", 0).edit().putString("DeviceUniqueID", id);
	}

	ListView tab(int i) {
		// The activity's private views list holds the tab lists: index 0 events, 1 winners.
		return (ListView) ReflectionHelpers.<List<View>>getField(list, "views").get(i);
	}

	static Adapter data(ListView lv) {
		// The lists carry a loading footer, so getAdapter returns a HeaderViewListAdapter; the
		// wrapped adapter counts only data rows.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(lv, "mOnScrollListener").onScrollStateChanged(lv,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The events list, then the detail of event `id` (1-10) as a tap on its row opens it, loaded. */
	ActivityController<YxhzhddetailActivity> open(int id) throws Exception {
		list = Robolectric.buildActivity(YxhzhdsActivity.class).setup().get();
		Phone.waitFor(() -> data(tab(0)).getCount() == 10);
		// Rows start at event 1 with no header, so event id sits at position id - 1.
		tab(0).performItemClick(null, id - 1, id - 1);
		ActivityController<YxhzhddetailActivity> c = Robolectric.buildActivity(YxhzhddetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		Phone.waitFor(() -> c.get().findViewById(R.id.ll_canjia).getVisibility() == View.VISIBLE);
		return c;
	}

	void install(String pkg) {
		// A launcher activity with a MAIN/LAUNCHER filter makes the package count as installed for
		// the detail screen.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(c, f);
	}

	@Test
	public void eventsListPagesWithStatusColoursAndWinnersLoadOnFirstShow() throws Exception {
		list = Robolectric.buildActivity(YxhzhdsActivity.class).setup().get();
		ListView hd = tab(0), zj = tab(1);
		Phone.waitFor(() -> data(hd).getCount() == 10);
		// Events 1, 2 and 3 are in progress, not started and ended, shown green, black and red.
		String[] status = { "进行中", "未开始", "已结束" };
		int[] colour = { app.getResources().getColor(R.color.green), Color.BLACK, Color.RED };
		for (int i = 0; i < 3; i++) {
			View row = data(hd).getView(i, null, hd);
			assertEquals("活动主题: Event " + (i + 1), ((TextView) row.findViewById(R.id.hdzhuti)).getText());
			assertTrue(((TextView) row.findViewById(R.id.hddate)).getText().toString().matches("活动日期: " + DATE + "-" + DATE));
			assertEquals(status[i], ((TextView) row.findViewById(R.id.hdstatus)).getText());
			assertEquals(colour[i], ((TextView) row.findViewById(R.id.hdstatus)).getCurrentTextColor());
		}
		// The winners tab stays empty until it is first shown.
		assertEquals(0, data(zj).getCount());
		scrollToEnd(hd);
		Phone.waitFor(() -> data(hd).getCount() == 12);
		// Once the last page has loaded, the list count equals the 12 data rows, so the footer is
		// gone.
		assertEquals(12, hd.getCount());

		list.findViewById(R.id.rb1).performClick();
		Phone.waitFor(() -> data(zj).getCount() == 10);
		View row = data(zj).getView(0, null, zj);
		assertEquals("138****0011 won a phone card", ((TextView) row.findViewById(R.id.zjcontent)).getText());
		assertTrue(((TextView) row.findViewById(R.id.zjdate)).getText().toString().matches(DATE));
		scrollToEnd(zj);
		Phone.waitFor(() -> data(zj).getCount() == 12);
		assertEquals(12, zj.getCount());
	}

	@Test
	public void eventDetailInstallTypeDownloadsOrOpensTheAppAndLinkTypeOpensItsUrl() throws Exception {
		ActivityController<YxhzhddetailActivity> c = open(1);
		YxhzhddetailActivity d = c.get();
		assertTrue(shadowOf((WebView) d.findViewById(R.id.hdcontent)).getLastLoadDataWithBaseURL().data.contains("<h3>Event 1</h3>"));
		assertEquals("参加活动", text(d, R.id.canjia));
		assertEquals("安装应用", text(d, R.id.anzhuang));
		// Deleted so the download is fresh and the size check measures this run.
		File apk = new File(Environment.getExternalStorageDirectory(), "SHUAJIZHUSHOU/huodong/com.example.game1.apk");
		apk.delete();
		d.findViewById(R.id.anzhuang).performClick();
		Phone.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(apk.getPath(), i.getData().getPath());
		assertTrue(apk.length() > 8192);

		install("com.example.game1");
		// Pausing and resuming re-checks whether the app is installed, which switches the button
		// to open the app.
		c.pause().resume();
		assertEquals("打开应用", text(d, R.id.anzhuang));
		d.findViewById(R.id.anzhuang).performClick();
		assertEquals("com.example.game1", shadowOf(d).getNextStartedActivity().getComponent().getPackageName());
		// Opening the app is reported to the server, which counts it under "appopen:" plus the
		// package name.
		Phone.waitFor(() -> {
			synchronized (MarketServer.counts) {
				return MarketServer.counts.get("appopen:com.example.game1") != null;
			}
		});

		// Event 4 is a link-type event: its button opens the event URL in a view intent.
		YxhzhddetailActivity link = open(4).get();
		assertEquals("打开", text(link, R.id.anzhuang));
		link.findViewById(R.id.anzhuang).performClick();
		i = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.share-site.example/huodong/4", i.getDataString());
	}

	@Test
	public void eachListHasItsOwnLoadingFooter() {
		synchronized (MarketServer.data) { // no answer yet: each list shows only its footer
			list = Robolectric.buildActivity(YxhzhdsActivity.class).setup().get();
			// A view has only one parent, so each list's only child having that list as its parent
			// shows it is a footer view of its own.
			assertSame(tab(0), tab(0).getChildAt(0).getParent());
			assertSame(tab(1), tab(1).getChildAt(0).getParent());
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aFailedAppDownloadIsReported() throws Exception {
		synchronized (MarketServer.data) {
			((List<Map<String, Object>>) MarketServer.data.get("huodongs")).get(0).put("Url", "http://down.romsite.example/apk/none.apk");
		}
		YxhzhddetailActivity d = open(1).get();
		d.findViewById(R.id.anzhuang).performClick();
		Phone.waitFor(() -> "none.apk下载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eventsRefuseToJoinNotStartedEndedOrNotInstalledAndReportServerErrors() throws Exception {
		// Event 2 has not started, event 3 has ended, and event 1's app is not installed; each
		// refusal shows its toast and starts nothing.
		String[][] cases = { { "2", "活动还未开始，不能参加活动" }, { "3", "活动已结束，不能参加活动" }, { "1", "您还未安装应用,不能参加活动" } };
		for (String[] k : cases) {
			YxhzhddetailActivity d = open(Integer.parseInt(k[0])).get();
			d.findViewById(R.id.canjia).performClick();
			assertEquals(k[1], ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(d).getNextStartedActivity());
		}
		Object saved;
		synchronized (MarketServer.data) {
			// Without "huodongs" the list request fails: a toast, and the events list stays empty
			// with no footer.
			saved = MarketServer.data.remove("huodongs");
		}
		try {
			list = Robolectric.buildActivity(YxhzhdsActivity.class).setup().get();
			Phone.waitFor(() -> "获取活动列表失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, tab(0).getCount());
		} finally {
			synchronized (MarketServer.data) {
				MarketServer.data.put("huodongs", saved);
			}
		}
	}

	@Test
	public void joinFormNeedsPhoneAndNamePostsAndMarksTheDetail() throws Exception {
		device("355000000000007").commit();
		YxhzhddetailActivity d = open(4).get();
		d.findViewById(R.id.canjia).performClick();
		IntentForResult r = shadowOf(d).getNextStartedActivityForResult();
		CanjiaActivity j = Robolectric.buildActivity(CanjiaActivity.class, r.intent).setup().get();
		j.findViewById(R.id.anzhuang).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) j.findViewById(R.id.shouji)).setText(" 13900000007 ");
		j.findViewById(R.id.anzhuang).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) j.findViewById(R.id.xingming)).setText("Li");
		j.findViewById(R.id.anzhuang).performClick();
		Phone.waitFor(j::isFinishing);
		assertEquals(1, shadowOf(j).getResultCode());
		assertEquals("参见活动成功", ShadowToast.getTextOfLatestToast());
		synchronized (MarketServer.data) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> users = (List<Map<String, Object>>) MarketServer.data.get("huodongusers");
			Map<String, Object> u = users.get(users.size() - 1);
			assertEquals("355000000000007 13900000007 Li 4", u.get("DeviceID") + " " + u.get("Phone") + " " + u.get("UserName") + " " + u.get("HuoDongID"));
		}

		// the server refuses a second entry of the same device
		CanjiaActivity again = Robolectric.buildActivity(CanjiaActivity.class, r.intent).setup().get();
		((EditText) again.findViewById(R.id.shouji)).setText("13900000007");
		((EditText) again.findViewById(R.id.xingming)).setText("Li");
		again.findViewById(R.id.anzhuang).performClick();
		Phone.waitFor(again::isFinishing);
		assertEquals(0, shadowOf(again).getResultCode());
		assertEquals("参加活动失败", ShadowToast.getTextOfLatestToast());

		// Result 1 from the form marks the detail as joined, so its button switches to checking
		// the prize.
		shadowOf(d).receiveResult(r.intent, 1, null);
		assertEquals("查看中奖", text(d, R.id.canjia));
	}

	@Test
	public void joinedDeviceSeesItsEntryAndPrizeStatus() throws Exception {
		// Device ...001 already has entries for events 3 (won) and 6 (not won); game3 is installed
		// so the detail treats event 3's app as present.
		device("355000000000001").commit();
		install("com.example.game3");
		String[][] cases = { { "3", "中奖了", "Prize: 10 yuan phone card" }, { "6", "未中奖", "" } };
		for (String[] k : cases) {
			YxhzhddetailActivity d = open(Integer.parseInt(k[0])).get();
			assertEquals("查看中奖", text(d, R.id.canjia));
			d.findViewById(R.id.canjia).performClick();
			CanjiaActivity j = Robolectric.buildActivity(CanjiaActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
			Phone.waitFor(() -> text(j, R.id.zhongjiang).equals(k[1]));
			assertEquals("13800000001", text(j, R.id.tv_shouji));
			assertEquals(k[2], text(j, R.id.miaoshu));
			// For a joined device the form only shows the entry, so its bottom area with the
			// submit button is hidden.
			assertEquals(View.GONE, j.findViewById(R.id.ll_bottom).getVisibility());
		}
	}
}
