/*
 * Robolectric tests for the ROM details screen, opened with the id and productid extras that a
 * market row puts. open() builds the activity and polls until its page info is set; the tests then
 * work the screen through its public fields. They cover the description that collapses at 200
 * characters, the preview gallery leading to BigPictureActivity, sharing, a download that starts a
 * service and disables the button on the next open, and the paged comment list.
 */
package com.telrono.rom.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telrono.rom.Phone;
import com.telrono.rom.dao.Comments;
import com.telrono.rom.stub.MarketServer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RomdetailsActivityTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	/** The intent a tapped market row builds (RomMarketActivityTest checks the row builds it). */
	public static RomdetailsActivity open(int id, String productid) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RomdetailsActivity.class)
				.putExtra("id", id).putExtra("productid", productid);
		RomdetailsActivity d = Robolectric.buildActivity(RomdetailsActivity.class, i).setup().get();
		// Returns only once mPageInfo is non-null, so every caller starts from a loaded page.
		Phone.waitFor(() -> d.mPageInfo != null);
		return d;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void detailsShowTheRomPreviewsDescriptionDownloadAndShare() throws Exception {
		// Twenty-five segments of about a dozen characters give over 300 characters, well past the
		// 200 cut.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 25; i++)
			text.append("Line ").append(i).append(" of it");
		String full = text.toString();
		// The first roms entry, id 1001, gets the long description under the data lock.
		synchronized (MarketServer.data) {
			((List<Map<String, Object>>) MarketServer.data.get("roms")).get(0).put("Description", full);
		}
		RomdetailsActivity d = open(1001, "p1001");
		Phone.waitFor(() -> d.mRomInfo != null);
		assertEquals("A1 Stock ROM r1", d.tv_romname.getText().toString());
		assertTrue(d.tv_rominfo.getText().toString().matches("UI类型：Stock　大小：\\d+KB"));
		assertEquals("安卓版本：4.2.2", d.tv_romversion.getText().toString());
		// The star rating is checked by the drawable resource it was created from.
		assertEquals(R.drawable.s1, shadowOf(d.iv_star.getDrawable()).getCreatedFromResId());

		// description cut at 200, the row and its 更多 button expand and collapse it
		assertTrue(full.length() > 200);
		// Collapsed text is the first 200 characters plus three dots; the row and the button
		// toggle the same state, so each pair of clicks returns to it.
		assertEquals(full.substring(0, 200) + "...", d.tv_romsay.getText().toString());
		assertEquals(View.VISIBLE, d.bt_scanmore.getVisibility());
		d.ll_scanmore.performClick();
		assertEquals(full, d.tv_romsay.getText().toString());
		d.ll_scanmore.performClick();
		assertEquals(full.substring(0, 200) + "...", d.tv_romsay.getText().toString());
		d.bt_scanmore.performClick();
		assertEquals(full, d.tv_romsay.getText().toString());
		// While expanded, the button shows the upward arrow.
		assertEquals(R.drawable.toparrow, shadowOf(d.bt_scanmore.getBackground()).getCreatedFromResId());
		d.bt_scanmore.performClick();
		assertEquals(full.substring(0, 200) + "...", d.tv_romsay.getText().toString());

		// four previews; the tapped one opens the big pictures at that one
		assertEquals(4, d.app_detail_image_gallery.getChildCount());
		// Tapping the third preview passes every URL plus position 2, and the pager opens at that
		// item.
		d.app_detail_image_gallery.getChildAt(2).performClick();
		Intent big = shadowOf(d).getNextStartedActivity();
		String[] urls = big.getStringArrayExtra("urls");
		assertEquals("http://img.romsite.example/ROMPic/c1/1001/PreviewImages/1001_3.png", urls[2]);
		BigPictureActivity b = Robolectric.buildActivity(BigPictureActivity.class, big).setup().get();
		ViewPager pager = b.findViewById(R.id.vPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());

		// share: the stand-in answers failure, so no success message
		d.bt_share.performClick();
		// Only the absence of the success toast is checked.
		assertNotEquals("分享成功！", ShadowToast.getTextOfLatestToast());

		// download starts the service for this ROM's zip; the button shows it is downloading
		assertTrue(d.ll_download.isEnabled());
		d.ll_download.performClick();
		// The service intent carries the zip URL built from the product id.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://down.romsite.example/rom/p1/p1001.zip", service.getStringExtra("URL"));
		assertEquals("下载中", d.tv_percent.getText().toString());
		assertEquals(R.drawable.bt_download_unable_big, shadowOf(d.iv_download.getBackground()).getCreatedFromResId());
		// and the ROM, now queued, opens with its download button disabled
		RomdetailsActivity again = open(1001, "p1001");
		Phone.waitFor(() -> again.mRomInfo != null);
		assertFalse(again.ll_download.isEnabled());
	}

	@Test
	public void commentsPageWithLoadMoreAndShowTheEmptyText() throws Exception {
		RomdetailsActivity d = open(1001, "p1001");
		// Page 1 has ten comments and a load-more footer.
		assertEquals(10, d.commentsAdapter.getCount());
		assertEquals(1, d.lv_comments.getFooterViewsCount());
		d.bt_loadmore.performClick();
		// Waits for page 2 and for the button to be visible again before the second click.
		Phone.waitFor(() -> d.commentsAdapter.getCount() >= 20 && d.bt_loadmore.getVisibility() == View.VISIBLE);
		d.bt_loadmore.performClick();
		// Page 3 is the last one: the footer is removed and the total is 23.
		Phone.waitFor(() -> d.lv_comments.getFooterViewsCount() == 0);
		assertEquals(23, d.commentsAdapter.getCount());
		// Every content is unique, so no page was appended twice.
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 23; i++)
			assertTrue(seen.add(((Comments) d.commentsAdapter.getItem(i)).getContent()));

		// ROM 1003 has no comments: the adapter is empty and tView shows the empty text.
		RomdetailsActivity none = open(1003, "p1003");
		assertEquals(0, none.commentsAdapter.getCount());
		assertEquals("暂无评论", none.tView.getText().toString());
		assertEquals(View.VISIBLE, none.tView.getVisibility());
	}
}
