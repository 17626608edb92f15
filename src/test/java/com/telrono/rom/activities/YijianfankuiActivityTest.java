/*
 * Robolectric tests for the feedback list and the screens it opens. setUp stores DeviceName A1,
 * builds the list and waits for the first page. The tests then page by scrolling, pull down to
 * refresh with raw touch events, open entries in YiJianActivity, and fill in the FankuiActivity
 * form through its checks, a server failure and a success. The stub server's "feedback" list is
 * shared, so changes to it are made under its lock and undone in finally blocks.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.rom.Phone;
import com.telrono.rom.stub.MarketServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class YijianfankuiActivityTest {
	YijianfankuiActivity a;
	ListView lv;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		RuntimeEnvironment.getApplication().getSharedPreferences("myphone", 0).edit().putString("DeviceName", "A1").commit();
		a = Robolectric.buildActivity(YijianfankuiActivity.class).setup().get();
		lv = a.findViewById(R.id.lv_comments);
		Phone.waitFor(() -> lv.getCount() == 22); // head, 20 entries, loading footer
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> feedback() {
		return (List<Map<String, Object>>) MarketServer.data.get("feedback");
	}

	String row(int i, int id) {
		// Builds a fresh row view from the adapter; position 0 is the head, so entry n sits at row
		// n.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	YiJianActivity item(int position) {
		// The click passes a null view; the started intent is then used to build the entry screen.
		lv.performItemClick(null, position, position);
		return Robolectric.buildActivity(YiJianActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	void touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
	}

	@Test
	public void feedbackListPagesRefreshesAndOpensAnEntryWithItsReplyOrNone() throws Exception {
		assertEquals("Feedback 1", row(1, R.id.tv_time_user));
		assertTrue(row(1, R.id.tv_content).matches("2014-06-\\d\\d \\d\\d:\\d\\d"));
		lv.setSelection(lv.getCount() - 1);
		// Idling the looper lays out the new selection; the scroll listener is then called
		// directly with SCROLL_STATE_IDLE, the event that asks for the next page.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(lv, "mOnScrollListener").onScrollStateChanged(lv,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// With 25 entries on the server: the head plus 25 rows makes 26.
		Phone.waitFor(() -> lv.getCount() == 26); // the last page drops the footer
		assertEquals("Feedback 25", row(25, R.id.tv_time_user));

		// Entry 1 has no reply, so both reply views are gone; entry 2 has one, and they show.
		YiJianActivity none = item(1);
		assertEquals("Question 1 about flashing", ((TextView) none.findViewById(R.id.tv_yijian)).getText());
		assertEquals(View.GONE, none.findViewById(R.id.textv).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.tv_chanpinjingli).getVisibility());
		YiJianActivity reply = item(2);
		assertEquals("Reply 2: please try again", ((TextView) reply.findViewById(R.id.tv_chanpinjingli)).getText().toString().trim());
		assertEquals(View.VISIBLE, reply.findViewById(R.id.textv).getVisibility());

		// pull down from the top: the first page again, as the server has it now
		Map<String, Object> fresh = new LinkedHashMap<String, Object>(feedback().get(0));
		fresh.put("Name", "Fresh");
		synchronized (MarketServer.data) {
			feedback().add(0, fresh);
		}
		try {
			for (int i = 0; i < 30 && lv.getFirstVisiblePosition() > 0; i++) // back to the top, the hidden head first
				lv.scrollListBy(-lv.getHeight());
			// Dragging from y 1 to y 400 while the list is at the top triggers the refresh; the
			// count falls back to 22 because only the first page is reloaded.
			touch(MotionEvent.ACTION_DOWN, 1);
			touch(MotionEvent.ACTION_MOVE, 400);
			touch(MotionEvent.ACTION_UP, 400);
			Phone.waitFor(() -> lv.getCount() == 22);
			assertEquals("Fresh", row(1, R.id.tv_time_user));
		} finally {
			synchronized (MarketServer.data) {
				feedback().remove(fresh);
			}
		}
	}

	@Test
	public void newFeedbackNeedsTitleContactContentInOrderFailsWithItsMessageOrGoesOnTop() throws Exception {
		a.findViewById(R.id.tv_fankui).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(0, r.requestCode);
		FankuiActivity f = Robolectric.buildActivity(FankuiActivity.class, r.intent).setup().get();
		EditText title = f.findViewById(R.id.et_title), contact = f.findViewById(R.id.et_contact), content = f.findViewById(R.id.et_content);
		// The content field comes pre-filled with the stored DeviceName.
		assertEquals("机型：A1\n问题描述：", content.getText().toString());
		// A content of only a space must still fail the content check; each commit reports the
		// first empty field in order (title, contact, content), and the test then fills that
		// field.
		content.setText(" ");
		int[][] steps = { { R.id.et_title, R.string.pinglun_biaotibukong }, { R.id.et_contact, R.string.pinglun_lianxirenbukong },
				{ R.id.et_content, R.string.pinglun_fankuineirongbukong } };
		for (int[] s : steps) {
			f.findViewById(R.id.bt_commit).performClick();
			assertEquals(f.getString(s[1]), ShadowToast.getTextOfLatestToast());
			((EditText) f.findViewById(s[0])).setText("New " + s[0]);
		}
		Object saved;
		synchronized (MarketServer.data) {
			saved = MarketServer.data.remove("feedback"); // the server fails (HTTP 500): its message, the form stays
		}
		try {
			f.findViewById(R.id.bt_commit).performClick();
			Phone.waitFor(() -> f.getString(R.string.pinglun_tijiaoshibai).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(f.isFinishing());
			synchronized (MarketServer.data) {
				MarketServer.data.put("feedback", saved);
			}
			f.findViewById(R.id.bt_commit).performClick();
			Phone.waitFor(f::isFinishing);
			assertEquals(f.getString(R.string.pinglun_tijiaochenggong), ShadowToast.getTextOfLatestToast());
			synchronized (MarketServer.data) {
				// The posted entry is placed first in the server's list.
				assertEquals("New " + R.id.et_title + "|" + contact.getText() + "|" + content.getText(),
						feedback().get(0).get("Name") + "|" + feedback().get(0).get("Contact") + "|" + feedback().get(0).get("Content"));
			}
			assertEquals(1, shadowOf(f).getResultCode());
			// Handing result code 1 back to the list reloads it, so the new title appears at row
			// 1.
			shadowOf(a).receiveResult(r.intent, 1, shadowOf(f).getResultIntent());
			assertEquals(title.getText().toString(), row(1, R.id.tv_time_user));
		} finally {
			synchronized (MarketServer.data) {
				MarketServer.data.put("feedback", saved);
				// Removes every entry this test posted, all of which are named with the "New "
				// prefix.
				feedback().removeIf(m -> String.valueOf(m.get("Name")).startsWith("New "));
			}
		}
	}
}
