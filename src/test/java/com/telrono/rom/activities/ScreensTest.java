/*
 * Checks that each screen of the app builds through its lifecycle with the extras its callers put,
 * and that Views.assertFound passes on it; further tests cover the feedback list rows and the
 * bottom tab colours. Tab intents are read from MainTabActivity's fields after a real splash
 * start, so they carry what the tab host built. Other screens get hand-made intents with sample
 * Huodong, YijianFanKui and RomInfo extras.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import com.telrono.rom.Phone;
import com.telrono.rom.Views;
import com.telrono.rom.dao.Huodong;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.dao.YijianFanKui;
import com.telrono.rom.shares.ShareCommentPage;
import com.telrono.rom.ts.NotificationDetailsActivity;
import com.telrono.rom.activities.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	/**
	 * Explicit intent for a screen in the test application.
	 */
	private static Intent to(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static MainTabActivity openTabs() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Three seconds of looper time lets the splash start the tabs.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent tabs = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
	}

	@Test
	public void everyScreenOpensWithTheViewsItLooksUp() throws Exception {
		MainTabActivity main = openTabs();
		Views.assertFound(main);

		// Sample records passed as extras, filled enough for the screens that receive them to
		// bind.
		Huodong huodong = new Huodong();
		huodong.setID(1);
		huodong.setName("活动1");
		huodong.setStatus(1);
		huodong.setType(1);
		huodong.setStartDate("2014-05-01T00:00:00");
		huodong.setEndDate("2014-06-01T00:00:00");
		huodong.setImageUrl("http://img.romsite.example/ROMPic/huodong/1.png");
		YijianFanKui fankui = new YijianFanKui();
		fankui.setContent("意见");
		fankui.setReply("回复");
		RomInfo rom = new RomInfo();
		rom.setName("A1 Stock ROM r1");
		List<Intent> screens = new ArrayList<>();
		// The tabs, with the intents MainTabActivity built for them.
		for (String tab : new String[] {"mRomMarketIntent", "mDownloadIntent", "mShuajiIntent",
				"mZhuangjibibeiIntent", "mUsersettingIntent"}) {
			// The field names are looked up by reflection, so a renamed field fails here.
			screens.add(ReflectionHelpers.getField(main, tab));
		}
		// Screens opened from them, with the extras their callers put.
		screens.add(to(RomdetailsActivity.class).putExtra("id", 1001).putExtra("productid", "p1001"));
		screens.add(to(BigPictureActivity.class).putExtra("position", 0).putExtra("urls",
				new String[] {"http://img.romsite.example/1.png", "http://img.romsite.example/2.png"}));
		screens.add(to(ChooseRomActivity.class).putExtra("whatIntent", 30));
		screens.add(to(YxhzhddetailActivity.class).putExtra("huodong", huodong));
		screens.add(to(CanjiaActivity.class).putExtra("huodong", huodong));
		screens.add(to(YiJianActivity.class).putExtra("fankui", fankui));
		screens.add(to(ShareCommentPage.class).putExtra("rominfo", rom));
		for (Class<?> plain : new Class<?>[] {SjjcActivity.class, AboutActivity.class, YxhzhdsActivity.class,
				YijianfankuiActivity.class, FankuiActivity.class, ZhuangjibibeiActivity_backup.class,
				DownloadListActivity.class, DownloadListActivity_back.class,
				NotificationDetailsActivity.class, WXEntryActivity.class}) {
			screens.add(to(plain));
		}
		for (Intent intent : screens) {
			// The class comes from the intent's component, so one loop builds the tabs and the
			// other screens alike.
			Class<? extends Activity> screen =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// Idling the main looper runs posted work before the views are checked.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// The three named fields are passed to assertFound as exceptions to its check.
			Views.assertFound(activity, "nonetView", "no_modelView", "YijianfankuiActivity.ll_loadmore");
		}
	}

	@Test
	public void feedbackListBindsItsRows() throws Exception {
		YijianfankuiActivity screen = Robolectric.buildActivity(YijianfankuiActivity.class).setup().get();
		// The adapter field is read by reflection; its rows arrive later, hence the wait.
		ListAdapter rows = ReflectionHelpers.getField(screen, "commentsAdapter");
		Phone.waitFor(() -> rows.getCount() > 0);
		// The check runs on the object held as the first row's tag.
		Views.assertFound(rows.getView(0, null, null).getTag());
		Views.assertFound(screen.findViewById(R.id.lv_comments)); // RefressListView's header
	}

	@Test
	public void bottomTabsShowWhichIsChecked() {
		MainTabActivity main = openTabs();
		RadioButton market = main.findViewById(R.id.radio_button0);
		RadioButton download = main.findViewById(R.id.radio_button1);
		// Clicking the download tab checks it, and the current colour of its background must
		// differ from the unchecked market tab's.
		download.performClick();
		assertTrue(download.isChecked());
		int checked = ((ColorDrawable) download.getBackground().getCurrent()).getColor();
		int normal = ((ColorDrawable) market.getBackground().getCurrent()).getColor();
		assertNotEquals(normal, checked);
	}
}
