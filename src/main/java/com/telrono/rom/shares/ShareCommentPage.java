/*
 * Lets the user edit a default share text for the ROM passed in the launching intent and post it
 * to each of three services that holds stored credentials: Weibo, Tencent Weibo and QQ Zone.
 * Credentials live in AccessTokenKeeper for Weibo, in the "share_data" preferences for Tencent
 * Weibo and in the "QQAuth" preferences for QQ Zone. The is...On checks read them to decide which
 * icons show and which services Shared posts to. Tapping a service button either starts its
 * authorization or, when already bound, clears its credentials and hides its icon. Sending copies
 * the text, posts from a worker thread and closes the page, and results appear later as toasts
 * through showTip.
 */
package com.telrono.rom.shares;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.utils.QHttpClient;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.telrono.rom.activities.R;
import com.telrono.rom.activities.ROMActivity;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.util.ROMConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为分享分页
 * 
 */

@SuppressLint("HandlerLeak")
public class ShareCommentPage extends ROMActivity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * 分享落地页面成员变量
	 * */
	private Button bt_share_back, bt_share, bt_xinlang, bt_tengxun,
			bt_qqkongjian;

	/**
	 * Holds the editable share text; its trimmed content is copied into shareContent only when the
	 * send button is pressed.
	 */
	private EditText et_sharecontent;
	/**
	 * The visibility of these indicators is the selection state: onClick refuses to send when all
	 * three are GONE, and showIcon and goneIcon toggle them.
	 */
	private ImageView iv_xinlang, iv_tengxun, iv_qqkongjian;

	/**
	 * 三方应用的成员变量
	 * */

	private ShareCommentPage mActivity;

	/**
	 * 腾讯微博的变量
	 * */
	private String oauthToken = null;
	/**
	 * Both are overwritten from the "share_data" preferences on every tengxunAuth or isTengxunOn
	 * call, so they only cache the last read.
	 */
	private String oauthTokenSecret = null;
	/**
	 * Posts Tencent Weibo statuses, signed with whatever credentials oAuth holds at call time.
	 */
	private TAPI tapi = new TAPI("1.0");
	/**
	 * Tencent Weibo OAuth 1.0 state shared across threads: initView sets the consumer key and
	 * secret, the is/auth checks copy stored tokens into it, and the request-token thread and
	 * onActivityResult replace it entirely.
	 */
	private OAuthV1 oAuth;
	/**
	 * Shown while a request token is fetched, and dismissed by mHandler after the authorization
	 * page is started.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 新浪微博的变量
	 * */

	public Oauth2AccessToken accessToken;
	// 微博Weibo对象
	private Weibo mWeibo;
	
	/**
	 * ROM对象
	 * */
	private RomInfo mRomInfo;
	
	/**
	 * 要分享的内容
	 */
	private String shareContent;

	/**
	 * ScrollView变量
	 */
	private ScrollView sv_shared;
	
	/**
	 * 腾讯动态对象
	 */
	private Tencent mTencent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_send);
		initView();
		
	}

	/**
	 * 初始化UI
	 */
	private void initView() {

		// Anonymous listeners and threads reach the activity through mActivity, and dealIcons
		// reads preferences through it, so it must be set first.
		mActivity = this;

		bt_share_back = (Button) findViewById(R.id.bt_share_back);
		bt_qqkongjian = (Button) findViewById(R.id.bt_qqkongjian);
		bt_share = (Button) findViewById(R.id.bt_share);
		bt_tengxun = (Button) findViewById(R.id.bt_tengxun);
		bt_xinlang = (Button) findViewById(R.id.bt_xinlang);
		et_sharecontent = (EditText) findViewById(R.id.et_sharecontent);

		iv_xinlang = (ImageView) findViewById(R.id.iv_xinlang);
		iv_tengxun = (ImageView) findViewById(R.id.iv_tengxun);
		iv_qqkongjian = (ImageView) findViewById(R.id.iv_qqkongjian);
		sv_shared = (ScrollView) findViewById(R.id.sv_shared);

		sv_shared.setOnTouchListener(this);
		bt_share_back.setOnClickListener(this);
		bt_xinlang.setOnClickListener(this);
		bt_tengxun.setOnClickListener(this);
		bt_qqkongjian.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		
		// The intent must carry a serializable RomInfo under "rominfo", because the default text
		// is built from its name, a detail link ending in its product id, and a tag, all separated
		// by tabs.
		mRomInfo = (RomInfo) getIntent().getSerializableExtra("rominfo");
		// 默认分享内容
		et_sharecontent.setText(mRomInfo.getName() + "\thttp://www.share-site.example/romdetail/" + mRomInfo.getProductId() + "\t(@示例官网)");
		
		// Only the consumer key and secret are known here; token and secret are filled in later
		// from preferences or from the authorization flow.
		oAuth = new OAuthV1("null");
		oAuth.setOauthConsumerKey(ROMConfig.OauthConsumerKey);
		oAuth.setOauthConsumerSecret(ROMConfig.OauthConsumerKeySecret);
        // Shuts down the shared OAuthV1Client HTTP client and installs a fresh one before any
        // Tencent Weibo request from this page.
        OAuthV1Client.getQHttpClient().shutdownConnection();
        OAuthV1Client.setQHttpClient(new QHttpClient());
		
        // Must exist before dealIcons, because isQqOn calls mTencent.logout when the stored QQ
        // login has expired.
        mTencent = Tencent.createInstance(ROMConfig.QQzoneID, this);
		dealIcons();
		
	}
	
	/**
	 * 此方法为处理现实图标
	 */
	private void dealIcons() {

		// Only turns icons on; a service whose check fails is left as it is, not hidden.
		if (isQqOn()) {
			showIcon(R.id.bt_qqkongjian);
		}

		if (isTengxunOn()) {
			showIcon(R.id.bt_tengxun);
		}

		if (isWeiboOn()) {
			showIcon(R.id.bt_xinlang);
		}
	}

	/**
	 * 解除三方分享的授权绑定
	 */
	private void cancelAuthBind(int viewId) {

		// Each branch blanks what the matching check reads, so after a call isQqOn or isTengxunOn
		// returns false for that service.
		if (viewId == R.id.bt_xinlang) {
			AccessTokenKeeper.clear(this);
		} else if (viewId == R.id.bt_qqkongjian) {
			// 腾讯QQ
			XSharedPreferences xPreferences = new XSharedPreferences(this, "QQAuth");
			// An empty openid is what isQqOn treats as unbound; expires_in also goes back to 0.
			xPreferences.putString("access_token", "");
			xPreferences.putString("openid", "");
			xPreferences.putLong("expires_in", 0L);
		} else if (viewId == R.id.bt_tengxun) {
			// 腾讯微博
			XSharedPreferences xPreferences = new XSharedPreferences(mActivity, "share_data");
			// An empty tx_token makes both isTengxunOn and tengxunAuth treat Tencent Weibo as
			// unbound.
			xPreferences.putString("tx_token", "");
			xPreferences.putString("tx_token_secret", "");
			xPreferences.putString("openid", "");
		}

		// Shown for any viewId, including one that matched no branch.
		Toast.makeText(getApplicationContext(), "已取消绑定", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 此方法为实现分享
	 */
	private void Shared() {

		// Runs on the worker thread started by onClick. Each service is checked again against
		// stored credentials, not against the icons, and the three posts are independent, so a
		// failure in one does not stop the others.
		if (isWeiboOn()) {
			// 分享到新浪微博
			accessToken = AccessTokenKeeper.readAccessToken(mActivity);			
			String msg = shareContent;

			StatusesAPI statusesAPI = new StatusesAPI(accessToken);

			// Asynchronous: the callbacks report through showTip, which posts to the UI thread, so
			// they can arrive after the page has finished.
			statusesAPI.update(msg, "0.0", "0.0",new RequestListener() {

						@Override
						public void onIOException(IOException arg0) {
							showTip("新浪微博分享失败");
						}

						@Override
						public void onError(WeiboException arg0) {
							showTip("新浪微博分享失败");
						}

						@Override
						public void onComplete(String arg0) {
							showTip("新浪微博分享成功");
						}
					});
		}

		if (isQqOn()) {

			String title = mRomInfo.getName();
			// The same detail link as the default text, used both as the share url and as fromurl.
			String url = "http://www.share-site.example/romdetail/" + mRomInfo.getProductId();
			String summary = mRomInfo.getEditorSay();
			String img = ROMConfig.ROM_PICTURE + mRomInfo.getImageUrl();

			// 分享到QQ空间
			final Bundle parmas = new Bundle();

			parmas.putString("title", title);
			parmas.putString("url", url);
			parmas.putString("comment",
					shareContent);
			parmas.putString("summary", summary);
			parmas.putString("images", img);
			parmas.putString("site", "示例官网");
			parmas.putString("fromurl", url);

			// Reads the values written by saveAuth; expires_in is an absolute millisecond time
			// there and is handed to the SDK as its decimal string.
			XSharedPreferences xPreferences = new XSharedPreferences(mActivity, "QQAuth");
			String openid = xPreferences.getString("openid");
			long expires_in = xPreferences.getLong("expires_in");
			String access_token = xPreferences.getString("access_token");

			mTencent.setOpenId(openid);
			mTencent.setAccessToken(access_token, expires_in+"");

			// The trailing null is the state object that comes back as arg1 in every callback
			// below.
			mTencent.requestAsync("share/add_share",	parmas,"POST",  new IRequestListener() {

						@Override
						public void onUnknowException(Exception arg0,Object arg1) {
							showTip("QQ空间分享失败");
						}

						@Override
						public void onSocketTimeoutException(SocketTimeoutException arg0,Object arg1) {
							showTip("QQ空间分享失败");
						}

						@Override
						public void onNetworkUnavailableException(
								NetworkUnavailableException arg0,
								Object arg1) {
							showTip("QQ空间分享失败");
						}

						@Override
						public void onMalformedURLException(
								MalformedURLException arg0, Object arg1) {
							showTip("QQ空间分享失败");
						}

						@Override
						public void onJSONException(JSONException arg0,
								Object arg1) {
							showTip("QQ空间分享失败");
						}

						@Override
						public void onIOException(IOException arg0,
								Object arg1) {
							showTip("QQ空间分享失败");
						}

						@Override
						public void onHttpStatusException(
								HttpStatusException arg0, Object arg1) {
							showTip("QQ空间分享失败");
						}

						@Override
						public void onConnectTimeoutException(
								ConnectTimeoutException arg0, Object arg1) {
							showTip("QQ空间分享失败");
						}

						@Override
						public void onComplete(JSONObject arg0, Object arg1) {
							showTip("QQ空间分享成功");
						}
					}, null);

		}

		// Unlike the other two posts, this one blocks the worker thread; oAuth already holds the
		// token because isTengxunOn just copied it in.
		if (isTengxunOn()) {
			// 分享到腾讯微博
			try {
				String string = tapi.add(oAuth, "json", shareContent,"127.0.0.1");
				// Any exception from the request or from parsing the reply ends in the failure
				// toast below.
				doTencentWeibo(string);

			} catch (Exception e) {
				e.printStackTrace();
				showTip("腾讯微博分享失败");
			}
		}
	}
	
	public void sendInfo() {
	}
	
	/**
	 * 解析腾讯微博分享结果并提示
	 */
	private void doTencentWeibo(String data) throws Exception {
		// Success needs ret equal to 0 and msg exactly "ok". A null or missing msg becomes "" and
		// counts as failure, so {"ret":0,"msg":"ok"} succeeds and {"ret":0} fails. A missing ret
		// throws JSONException to the caller.
		JSONObject jsonObject = new JSONObject(data);
		int resultcode = jsonObject.getInt("ret");
		String msg;
		if (jsonObject.isNull("msg")) {
			msg = "";
		} else {
			msg = jsonObject.getString("msg");
		}
		if (resultcode == 0 && !"".equals(msg) && msg.equals("ok")) {
			showTip("腾讯微博分享成功");
		} else {
			showTip("腾讯微博分享失败");
		}
	}

	private String buildTransaction(final String type) {

		// Appends the current epoch milliseconds to type, or returns the milliseconds alone when
		// type is null; for example, "text" at 1000 ms gives "text1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only request code 1, the page started by mHandler, together with result code 1, is
		// treated as a finished Tencent Weibo authorization.
		if (requestCode == 1 && resultCode == 1) {

			if (data != null) {
				// The page returns the authorized OAuthV1 under "oauth", replacing the instance
				// built in initView.
				oAuth = (OAuthV1) data.getExtras().getSerializable("oauth");

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Exchanges the authorized request token for an access token off the
							// main thread; only an exchanged token is persisted.
							oAuth = OAuthV1Client.accessToken(oAuth);
						} catch (Exception e) {
							e.printStackTrace();
							showTip("腾讯微博授权失败");
							return;
						}

						// Saved under the same keys that isTengxunOn and tengxunAuth read, so
						// Tencent Weibo counts as bound from the next check on.
						XSharedPreferences xPreferences = new XSharedPreferences(mActivity, "share_data");
						xPreferences.putString("tx_token", oAuth.getOauthToken());
						xPreferences.putString("tx_token_secret",oAuth.getOauthTokenSecret());
						// The icon change is a view update, so it is posted to the UI thread;
						// showTip already posts itself.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showIcon(R.id.bt_tengxun);
							}
						});
						showTip("腾讯微博授权成功");
					}
				}).start();
			}
		}
		System.out.println("true");

		// Every result, whatever its code, is also passed to the Tencent open SDK so that the
		// login started in doLogin can complete.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_share_back:
			
			finish();
			break;

		case R.id.bt_share:// 发送分享内容

			// The icons, not the stored credentials, decide whether there is anything to send.
			if (iv_qqkongjian.getVisibility() == View.GONE
					&& iv_tengxun.getVisibility() == View.GONE
					&& iv_xinlang.getVisibility() == View.GONE) {
				Toast.makeText(mActivity, "您未选择任何分享方式", Toast.LENGTH_SHORT).show();
			}else{
				// Copied before the thread starts, so the worker never touches the EditText.
				shareContent = et_sharecontent.getText().toString().trim();
				new Thread(new Runnable() {//此线程用于分享

							@Override
							public void run() {
								Shared();// 此方法为实现分享

							}
						}).start();
				// The page closes at once; the results of the share arrive later as toasts.
				finish();
			}
			break;

		case R.id.bt_xinlang:

			// weiboAuth starts authorization and returns false when no valid token exists, so a
			// tap binds an unbound service and unbinds a bound one.
			if (weiboAuth()) {// 已经允许微博三方登录分享
				cancelAuthBind(R.id.bt_xinlang);
				goneIcon(R.id.bt_xinlang);
			}
			break;

		case R.id.bt_tengxun:

			// The same toggle for Tencent Weibo: tengxunAuth opens authorization and returns false
			// when no token pair is stored.
			if (tengxunAuth()) {// 已经允许腾讯微博三方登录分享
				cancelAuthBind(R.id.bt_tengxun);
				goneIcon(R.id.bt_tengxun);
			}

			break;

		case R.id.bt_qqkongjian:

			// QQ Zone checks and logs in separately, because doLogin reports through a listener
			// instead of a return value.
			if (isQqOn()) {// 已经允许QQ开放平台三方登录分享
				cancelAuthBind(R.id.bt_qqkongjian);
				goneIcon(R.id.bt_qqkongjian);
			} else {
				doLogin();// 进行QQ登录
			}
			break;
		}

	}

	/**
	 * 新浪微博是否已经过期与是否已经授权，未授权时打开授权
	 */
	private boolean weiboAuth() {

		// Valid means the SDK reports a live session and the token is non-empty. Otherwise the
		// authorization dialog opens and AuthDialogListener stores its result later.
		boolean isSu = true;

		accessToken = AccessTokenKeeper.readAccessToken(mActivity);
		if (!accessToken.isSessionValid() || (accessToken.getToken().equals(""))) {
			mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com");
			mWeibo.authorize(mActivity, new AuthDialogListener());
			isSu = false;
		}

		return isSu;
	}
	
	/**
	 * 新浪微博是否已经过期与是否已经授权
	 */
	private boolean isWeiboOn() {

		// The same validity test as weiboAuth but without starting authorization; reading also
		// refreshes the accessToken field.
		boolean isSuccess = true;

		accessToken = AccessTokenKeeper.readAccessToken(mActivity);
		if (!accessToken.isSessionValid()
				|| (accessToken.getToken().equals(""))) {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * QQ开放平台是否已经授权
	 */
	private boolean isQqOn() {

		// An empty openid means unbound. A stored expires_in of 0 counts as never expiring; any
		// other value is the deadline from saveAuth. For example, a deadline of 10000 at a clock
		// of 4000 leaves 6 s and returns true, while the reverse gives -6, logs the SDK out and
		// returns false.
		boolean isSuccess = false;

		XSharedPreferences xPreferences = new XSharedPreferences(mActivity, "QQAuth");

		String openid = xPreferences.getString("openid");
		if (!"".equals(openid)) {
			long save_expires_in = xPreferences.getLong("expires_in");
			if (save_expires_in == 0) {
				isSuccess = true;
			} else {
				long current_time = System.currentTimeMillis();
				// Integer division rounds toward zero, so a deadline less than a second away gives
				// 0 and counts as expired.
				long expires_in = (save_expires_in - current_time) / 1000;
				if (expires_in <= 0) {
					mTencent.logout(mActivity);
				} else {// 已经登陆并且没有过期
					isSuccess = true;
				}
			}
		}

		return isSuccess;
	}

	/**
	 * QQ登录
	 */
	private void doLogin() {

		// The scope comes from ROMConfig; the listener fires once onActivityResult forwards the
		// login result to mTencent.
		mTencent.login(mActivity, ROMConfig.QQSCOPE, new IUiListener() {

					@Override
					public void onError(UiError arg0) {
						showTip("QQ授权失败");
					}

					@Override
					public void onComplete(JSONObject arg0) {
						showTip("QQ授权成功");
						// Credentials are saved before the icon changes, so a later isQqOn or
						// Shared sees them.
						saveAuth(arg0);
						showIcon(R.id.bt_qqkongjian);
						bt_qqkongjian.setBackgroundResource(R.drawable.user_open);
					}

					@Override
					public void onCancel() {
						showTip("QQ授权取消");
					}
				});
	}

	/**
	 * 保存QQ的授权与过期时间
	 */
	private void saveAuth(JSONObject arg0) {

		XSharedPreferences xPreferences = new XSharedPreferences(mActivity, "QQAuth");

		try {
			xPreferences.putString("access_token", arg0.getString("access_token"));
			xPreferences.putString("openid", arg0.getString("openid"));
			// Turns the relative expires_in seconds into an absolute millisecond deadline, for
			// example "7200" received at time T gives T + 7200000. A missing key throws
			// JSONException, and keys already written stay written.
			xPreferences.putLong("expires_in", System.currentTimeMillis()+ Long.parseLong(arg0.getString("expires_in")) * 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 腾讯微博授权跟解绑
	 */
	public boolean tengxunAuth() {
		
		// With a stored token pair, copies it into oAuth and returns true. Otherwise it shows a
		// progress dialog, fetches a request token on a worker thread, lets mHandler open the
		// authorization page, and returns false at once.
		boolean isAuth = true;
		
		SharedPreferences preferences = mActivity.getSharedPreferences("share_data", Context.MODE_PRIVATE);
		oauthToken = preferences.getString("tx_token", "");
		oauthTokenSecret = preferences.getString("tx_token_secret", "");
		if (oauthToken == null || oauthToken.equals("")
				|| oauthTokenSecret.equals("") || oauthTokenSecret == null) {
			progressDialog = ProgressDialog.show(mActivity, "", "正在打开授权页面",	true, true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// mHandler is signalled only after a request token has been obtained; on
						// an exception only the stack trace is printed.
						oAuth = OAuthV1Client.requestToken(oAuth);
						mHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			isAuth = false;
		} else {
			oAuth.setOauthToken(oauthToken);
			oAuth.setOauthTokenSecret(oauthTokenSecret);
		}
		
		return isAuth;
	}
	
	/**
	 * 腾讯微博是否已经授权
	 */
	public boolean isTengxunOn() {
		
		// The same test as tengxunAuth without starting authorization; copying the token into
		// oAuth is a side effect that Shared relies on before posting.
		boolean isAuth = false;
		
		SharedPreferences preferences = mActivity.getSharedPreferences("share_data", Context.MODE_PRIVATE);
		oauthToken = preferences.getString("tx_token", "");
		oauthTokenSecret = preferences.getString("tx_token_secret", "");
		if (oauthToken == null || oauthToken.equals("")
				|| oauthTokenSecret.equals("") || oauthTokenSecret == null) {
				
		} else {
			oAuth.setOauthToken(oauthToken);
			oAuth.setOauthTokenSecret(oauthTokenSecret);
			isAuth = true;
		}
		
		return isAuth;
	}

	/**
	 * Built during construction on the UI thread, so handleMessage runs there. Any message opens
	 * the authorization web view with the request-token oAuth and request code 1, which
	 * onActivityResult matches.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(mActivity, OAuthV1AuthorizeWebView.class);
			intent.putExtra("oauth", oAuth);
			
			mActivity.startActivityForResult(intent, 1);
			progressDialog.dismiss();
		}
	};

	/**
	 * 根据控件的ID显示相对应的三方分享
	 */
	private void showIcon(int viewID) {
		// Marks a service as selected: its indicator becomes visible and its button switches to
		// the open background.
		if (viewID == R.id.bt_qqkongjian) {
			iv_qqkongjian.setVisibility(View.VISIBLE);
			bt_qqkongjian.setBackgroundResource(R.drawable.user_open);
		} else if (viewID == R.id.bt_tengxun) {
			iv_tengxun.setVisibility(View.VISIBLE);
			bt_tengxun.setBackgroundResource(R.drawable.user_open);
		} else if (viewID == R.id.bt_xinlang) {
			iv_xinlang.setVisibility(View.VISIBLE);
			bt_xinlang.setBackgroundResource(R.drawable.user_open);
		}
	}

	/**
	 * 根据控件的ID取消显示相对应的三方分享
	 */
	private void goneIcon(int viewID) {

		// The inverse of showIcon: it hides the indicator and switches the button to the closed
		// background.
		if (viewID == R.id.bt_qqkongjian) {
			iv_qqkongjian.setVisibility(View.GONE);
			bt_qqkongjian.setBackgroundResource(R.drawable.user_close);
		} else if (viewID == R.id.bt_tengxun) {
			iv_tengxun.setVisibility(View.GONE);
			bt_tengxun.setBackgroundResource(R.drawable.user_close);
		} else if (viewID == R.id.bt_xinlang) {
			iv_xinlang.setVisibility(View.GONE);
			bt_xinlang.setBackgroundResource(R.drawable.user_close);
		}
	}

	/**
	 * 用于在UI线程弹出的对话框
	 * <p>
	 */
	private void showTip(final String tip) {
		// Callable from worker threads and SDK callbacks, because the toast is always posted to
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 手指在屏幕触摸的X坐标
	 */
	float x = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// x is shared with onTouch; a rightward swipe whose up point is more than finish_x
			// past the down point closes the page with a slide animation.
			x = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float x_up = event.getX();
			if (x_up - x > finish_x) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		}

		// Returning true keeps receiving the gesture so that ACTION_UP arrives after ACTION_DOWN.
		return true;
	}

	/**
	 * 为ScrollView设置滑动
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The ScrollView would otherwise consume the swipe, so the same check runs here. It
		// returns false so that scrolling still works.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float x_up = event.getX();
			if (x_up - x > finish_x) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		}
		return false;
	}

	/**
	 *
	 * WeiboAuthListener
	 * <p>
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			showTip("新浪微博授权取消");
		}

		@Override
		public void onComplete(Bundle values) {
			// Builds a token from the dialog's access_token and expires_in strings and stores it
			// through AccessTokenKeeper, so isWeiboOn and Shared find it.
			String token = values.getString("access_token");// 获取到TOKEN
			String expires_in = values.getString("expires_in");// 获取到过期时间
			accessToken = new Oauth2AccessToken(token, expires_in);
			AccessTokenKeeper.keepAccessToken(mActivity, accessToken);// 保存TOKEN

			showIcon(R.id.bt_xinlang);// 显示图标
			showTip("新浪微博授权成功");
		}

		@Override
		public void onError(WeiboDialogError e) {
			showTip("新浪微博授权失败");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showTip("新浪微博授权失败");
		}

	}
}
