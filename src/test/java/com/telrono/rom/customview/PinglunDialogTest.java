/*
 * Drives the comment dialog of the ROM details screen against the local MarketServer. Small
 * helpers open the dialog and fill its two fields, post it and wait for the answer toast, and read
 * the server's newest stored comment. The tests cover star scoring, refusal of blank fields before
 * sending, each server error including a stopped server, and a GET made with no handler.
 */
package com.telrono.rom.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.telrono.rom.Phone;
import com.telrono.rom.activities.R;
import com.telrono.rom.activities.RomdetailsActivity;
import com.telrono.rom.activities.RomdetailsActivityTest;
import com.telrono.rom.dao.Comments;
import com.telrono.rom.net.HttpLogical;
import com.telrono.rom.net.PostThread;
import com.telrono.rom.stub.MarketServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PinglunDialogTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	/** Taps the details screen's comment button and fills the dialog it shows. */
	static PinglunDialog dialog(RomdetailsActivity d, String name, String text) {
		// The click must show a PinglunDialog synchronously, because the shadow's latest dialog is
		// cast right after it.
		d.findViewById(R.id.bt_commit).performClick();
		PinglunDialog p = (PinglunDialog) ShadowDialog.getLatestDialog();
		assertTrue(p.isShowing());
		((EditText) p.findViewById(R.id.et_username)).setText(name);
		((EditText) p.findViewById(R.id.et_evaluate_content)).setText(text);
		return p;
	}

	static void post(PinglunDialog p, String answer) throws Exception {
		// On click, the posting toast shows and the dialog closes at once; the answer toast comes
		// later from the background request, so it is polled, not asserted.
		p.findViewById(R.id.bt_commit).performClick();
		assertEquals("正在发表评论…", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isShowing());
		Phone.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	static ListView list(RomdetailsActivity d) {
		return (ListView) d.findViewById(R.id.lv_comments);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> newest() {
		// Takes the same lock on MarketServer.data as the other readers in these tests; index 0 is
		// where the newest comment is expected.
		synchronized (MarketServer.data) {
			return ((List<Map<String, Object>>) MarketServer.data.get("comments")).get(0);
		}
	}

	@Test
	public void postedCommentWithItsStarsShowsFirstInTheList() throws Exception {
		RomdetailsActivity d = RomdetailsActivityTest.open(1002, "p1002");
		// Product p1002 starts with two comments from the server.
		assertEquals(2, list(d).getAdapter().getCount());
		PinglunDialog p = dialog(d, "tester", "Flashed fine");
		// A freshly opened dialog starts at three stars.
		assertEquals(3, p.score);
		int[] stars = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		// Each star button i sets the score to i + 1, so button3 gives 3 and button5 gives 5.
		for (int i = 0; i < 5; i++) {
			p.findViewById(stars[i]).performClick();
			assertEquals(i + 1, p.score);
		}
		// Clicking button4 last leaves the score at 4, which the server must store as Star 4.
		p.findViewById(R.id.button4).performClick();
		post(p, "评论成功");
		assertEquals("p1002", newest().get("ProductID"));
		// Star is read through Number because the parsed value may come back as any numeric type.
		assertEquals(4L, ((Number) newest().get("Star")).longValue());
		assertEquals("tester", newest().get("UserName"));
		// After a successful post the list holds three entries, with the new comment first.
		assertEquals(3, list(d).getAdapter().getCount());
		assertEquals("Flashed fine", ((Comments) list(d).getAdapter().getItem(0)).getContent());
	}

	@Test
	public void emptyNameOrTextIsRefusedAndTheDialogStays() throws Exception {
		RomdetailsActivity d = RomdetailsActivityTest.open(1002, "p1002");
		// A name of only spaces is refused just like an empty one.
		PinglunDialog p = dialog(d, "  ", "Some text");
		p.findViewById(R.id.bt_commit).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.et_username)).setText("tester");
		((EditText) p.findViewById(R.id.et_evaluate_content)).setText(" ");
		p.findViewById(R.id.bt_commit).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// Neither refusal closes the dialog.
		assertTrue(p.isShowing());
	}

	@Test
	public void eachServerErrorShowsItsMessage() throws Exception {
		RomdetailsActivity d = RomdetailsActivityTest.open(1002, "p1002");
		post(dialog(d, "tester", "Twice"), "评论成功");
		// The server refuses a second comment from the same user on the same ROM.
		post(dialog(d, "tester", "Twice"), "您已经评论过这个ROM了"); // error_add
		PinglunDialog p = dialog(d, "tester", "Zero stars");
		// Setting the field directly gives a score of 0, below the one to five that the star
		// buttons can produce.
		p.score = 0;
		post(p, "星级超出范围"); // error_star

		// The server does not know product p9999 and answers with its argument error.
		RomdetailsActivity unknown = RomdetailsActivityTest.open(9999, "p9999");
		post(dialog(unknown, "tester", "Where is it"), "参数错误，评论失败"); // error_arge

		// Stopping the server and clearing its static field makes the next post fail on the
		// network; MarketServer.start in finally brings it back for later tests.
		HttpServer server = ReflectionHelpers.getStaticField(MarketServer.class, "server");
		server.stop(0);
		ReflectionHelpers.setStaticField(MarketServer.class, "server", null);
		try {
			int shown = ShadowToast.shownToastCount();
			post(dialog(d, "tester", "Offline"), "网络错误，请稍后重试");
			// Joining every PostThread ensures all requests have ended before toasts are counted,
			// so a late extra error toast would still be caught.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof PostThread)
					t.join();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("the posting note and one error", shown + 2, ShadowToast.shownToastCount());
		} finally {
			MarketServer.start();
		}
		// Only the first post added a comment; every refused or failed post left the list at
		// three.
		assertEquals(3, list(d).getAdapter().getCount());
	}

	@Test
	public void aGetWithNoCallbackEndsQuietly() {
		// Passes if the call returns without throwing; there is nothing else to assert.
		new HttpLogical().HttpGet(35, "http://www.store.example/api/GetRsaKey", null);
	}
}
