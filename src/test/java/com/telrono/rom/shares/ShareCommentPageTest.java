/*
 * Drives ShareCommentPage, opened with one RomInfo, through its three sign-in buttons and its send
 * button. With nothing saved, every sign-in fails. Sina and QQ fail at once with a toast. Tencent
 * Weibo goes through a web-page result and then a failed token exchange, so no bound mark shows
 * and sending is refused. When QQ and Sina tokens are saved first, their marks show, tapping a
 * bound button unbinds it, and sending to what is left closes the page.
 */
package com.telrono.rom.shares;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.telrono.rom.Phone;
import com.telrono.rom.activities.R;
import com.telrono.rom.dao.RomInfo;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareCommentPageTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	static ShareCommentPage open() {
		RomInfo rom = new RomInfo();
		rom.setName("Stock A1");
		rom.setProductId("p1001");
		// The name and product id feed the prefilled share text checked below: the name, a tab, a
		// detail link ending in the product id, a tab, then a site tag.
		return Robolectric.buildActivity(ShareCommentPage.class, new Intent().putExtra("rominfo", rom)).setup().get();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void signInToEachPlatformFailsSoNothingIsSent() throws Exception {
		final ShareCommentPage a = open();
		assertEquals("Stock A1\thttp://www.share-site.example/romdetail/p1001\t(@示例官网)",
				((EditText) a.findViewById(R.id.et_sharecontent)).getText().toString());

		a.findViewById(R.id.bt_xinlang).performClick();
		assertEquals("新浪微博授权失败", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.bt_qqkongjian).performClick();
		assertEquals("QQ授权失败", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.bt_tengxun).performClick();
		// waitFor runs the main looper until the start of the sign-in page has been recorded.
		Phone.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult web = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OAuthV1AuthorizeWebView.class.getName(), web.intent.getComponent().getClassName());
		assertEquals(1, web.requestCode);
		// Returning RESULT_CANCELED from the page leaves Tencent Weibo unbound, so a second tap
		// starts the page again.
		shadowOf(a).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
		// signed in on the page, but the token exchange fails: the request token is not kept
		a.findViewById(R.id.bt_tengxun).performClick();
		Phone.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		OAuthV1 signed = new OAuthV1("null");
		signed.setOauthToken("request-token");
		signed.setOauthTokenSecret("request-secret");
		// Result code 1 with an "oauth" extra holding a request token acts as a signed-in page;
		// the token exchange after it fails, so "tx_token" stays empty.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("oauth", signed));
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("腾讯微博授权"));
		assertEquals("腾讯微博授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", a.getSharedPreferences("share_data", 0).getString("tx_token", ""));
		for (int id : new int[] { R.id.iv_xinlang, R.id.iv_qqkongjian, R.id.iv_tengxun })
			assertEquals(View.GONE, shown(a, id));

		a.findViewById(R.id.bt_share).performClick();
		assertEquals("您未选择任何分享方式", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void boundPlatformsShowAndUnbind() throws Exception {
		XSharedPreferences qq = new XSharedPreferences(RuntimeEnvironment.getApplication(), "QQAuth");
		qq.putString("openid", "qq-open-id");
		qq.putString("access_token", "qq-token");
		qq.putLong("expires_in", 0L);
		// With "3600" the token's expiry is now plus 3600 × 1000 ms, so isSessionValid holds and
		// the page counts Sina as bound.
		AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), new Oauth2AccessToken("wb-token", "3600"));
		ShareCommentPage a = open();
		assertEquals(View.VISIBLE, shown(a, R.id.iv_qqkongjian));
		assertEquals(View.VISIBLE, shown(a, R.id.iv_xinlang));
		// No Tencent Weibo token was saved, so its mark stays hidden.
		assertEquals(View.GONE, shown(a, R.id.iv_tengxun));

		// On a bound platform the button unbinds instead of signing in.
		a.findViewById(R.id.bt_xinlang).performClick();
		assertEquals("已取消绑定", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shown(a, R.id.iv_xinlang));

		// sending to the one left: the page closes and the QQ stand-in reports the failure
		a.findViewById(R.id.bt_share).performClick();
		// The page finishes as soon as send is tapped; the QQ failure toast arrives later, so the
		// test waits for it.
		assertTrue(a.isFinishing());
		Phone.waitFor(() -> "QQ空间分享失败".equals(ShadowToast.getTextOfLatestToast()));

		// A new page reads the saved QQ token again, so QQ still shows as bound and this tap
		// unbinds it.
		a = open();
		a.findViewById(R.id.bt_qqkongjian).performClick();
		assertEquals("已取消绑定", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shown(a, R.id.iv_qqkongjian));
		assertEquals("", qq.getString("openid"));
	}
}
