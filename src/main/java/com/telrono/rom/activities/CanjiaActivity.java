/*
 * Shows one activity entry passed in as the serializable "huodong" extra and lets the user join it
 * by entering a phone number and a name. If the entry is already joined, the input fields and
 * bottom bar are hidden and the user's stored record is fetched instead, with a progress dialog
 * shown until huodongHandler gets a reply. A join request is posted through PostThread, and its
 * answer reaches mHandler, which sets result 1 on success or 0 on failure and then closes the
 * screen. Each request passes its thread a message code, and its handler acts on that same code as
 * the what value.
 */
package com.telrono.rom.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrono.rom.dao.HuoDongUser;
import com.telrono.rom.dao.Huodong;
import com.telrono.rom.net.PostThread;
import com.telrono.rom.net.SuperThread;
import com.telrono.rom.rsa.RsaHelper;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.util.AsyncImageLoader;
import com.telrono.rom.util.ROMConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CanjiaActivity extends ROMActivity implements View.OnClickListener {
	private TextView zhuti, zhongjiang, tips;
	private TextView date;
	private TextView num, status, tv_shouji, tv_xingming, miaoshu;
	private ImageView icon;
	private Button queding, quxiao, back;
	private EditText xingming, shouji;
	private Huodong huodong;
	private HuoDongUser huoDongUser;
	/**
	 * Filled from the input fields in onClick and read by canjiaHuodong, so they must be set
	 * before a join request is built.
	 */
	private String UserName, Phone;
	private Context mActivity;
	private XSharedPreferences pref;
	private LinearLayout ll_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canjia);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		mActivity = this;
		pref = new XSharedPreferences(mActivity, "myphone");
		huodong = (Huodong) getIntent().getSerializableExtra("huodong");
		zhuti = (TextView) findViewById(R.id.hdzhuti);
		zhongjiang = (TextView) findViewById(R.id.zhongjiang);
		date = (TextView) findViewById(R.id.hddate);
		tips = (TextView) findViewById(R.id.tips);
		num = (TextView) findViewById(R.id.hdnum);
		status = (TextView) findViewById(R.id.hdstatus);
		tv_shouji = (TextView) findViewById(R.id.tv_shouji);
		tv_xingming = (TextView) findViewById(R.id.tv_xingming);
		miaoshu = (TextView) findViewById(R.id.miaoshu);
		icon = (ImageView) findViewById(R.id.iv_hdicon);
		quxiao = (Button) findViewById(R.id.canjia);
		queding = (Button) findViewById(R.id.anzhuang);
		back = (Button) findViewById(R.id.bt_share_back);
		xingming = (EditText) findViewById(R.id.xingming);
		shouji = (EditText) findViewById(R.id.shouji);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		back.setOnClickListener(this);
		queding.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		setValues();
	}

	private void setValues() {
		// Without the "huodong" extra the screen keeps its empty layout.
		if (huodong != null) {
			zhuti.setText("活动主题: " + huodong.getName());
			date.setText("活动日期: " + ROMConfig.formateHuodongZhongwen(huodong.getStartDate()) + "-" + ROMConfig.formateHuodongZhongwen(huodong.getEndDate()));
			num.setText("参与人数: " + huodong.getPeople());
			// Status 0 means not started (black), 1 means running (green) and 2 means ended (red);
			// any other value leaves the label untouched.
			switch (huodong.getStatus()) {
			case 0:
				status.setText("未开始");
				status.setTextColor(Color.BLACK);
				break;
			case 1:
				status.setText("进行中");
				status.setTextColor(mActivity.getResources().getColor(R.color.green));
				break;
			case 2:
				status.setText("已结束");
				status.setTextColor(Color.RED);
				break;
			}
			String imageUrl = huodong.getImageUrl();
			// The icon is set at once from a returned bitmap, or later from the callback when
			// loading finishes.
			Bitmap bitmap = AsyncImageLoader.getInstance().loadDrawable(mActivity, imageUrl, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(String aUrl, Bitmap imageDrawable) {
					if (imageDrawable != null) {
						if (!imageDrawable.isRecycled()) {
							icon.setImageBitmap(imageDrawable);
						}
					}
				}
			}, false);
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					icon.setImageBitmap(bitmap);
				}
			}

			// An already-joined entry switches to read-only mode: plain text labels replace the
			// edit fields, and the join controls are hidden.
			if (huodong.isJoinThis()) {
				showProgress(mActivity, "正在加载数据...");
				getHuodongUser();
				goneView(shouji);
				goneView(xingming);
				showView(tv_shouji);
				showView(tv_xingming);
				goneView(ll_bottom);
				goneView(tips);
			}

		}
	}

	private void getHuodongUser() {
		StringBuilder sBuilder = new StringBuilder("http://api.example/Data.ashx?action=gethuodonguser");
		// The query carries the entry id and this device's id from preferences.
		sBuilder.append("&HuoDongID=").append(huodong.getID()).append("&DeviceID=").append(pref.getDeviceid());
		new SuperThread(mActivity, 36, sBuilder.toString(), huodongHandler).start();
	}

	private Handler huodongHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 4 and 6 all count as failure; any other code, such as 5, does nothing and
			// leaves the progress dialog up.
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				dismissProgress();
				showToast(mActivity, "查看活动失败");
				break;
			case 36: {
				huoDongUser = (HuoDongUser) msg.obj;
				tv_shouji.setText(huoDongUser.getPhone());
				tv_xingming.setText(huoDongUser.getUserName());
				// Prize state 0 waits for the draw and 2 means no prize; 1, 3 and 4 are wins
				// (plain, prize delivered, prize not delivered), and only wins show the
				// description text.
				switch (huoDongUser.getZhongJiang()) {
				case 0:
					zhongjiang.setText("等待开奖");
					zhongjiang.setTextColor(Color.BLACK);
					break;
				case 1:
					zhongjiang.setText("中奖了");
					zhongjiang.setTextColor(mActivity.getResources().getColor(R.color.green));
					miaoshu.setText(huoDongUser.getDescription());
					break;
				case 2:
					zhongjiang.setText("未中奖");
					zhongjiang.setTextColor(Color.RED);
					break;
				case 3:
					zhongjiang.setText("中奖了,奖品已发放");
					zhongjiang.setTextColor(mActivity.getResources().getColor(R.color.green));
					miaoshu.setText(huoDongUser.getDescription());
					break;
				case 4:
					zhongjiang.setText("中奖了，奖品未发放");
					zhongjiang.setTextColor(mActivity.getResources().getColor(R.color.green));
					miaoshu.setText(huoDongUser.getDescription());
					break;
				}
				// The dialog is dismissed after the labels are filled, whatever the prize state.
				dismissProgress();
			}
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				showToast(mActivity, "参加活动失败");
				setResult(0);
				finish();
				break;
			case 34: {
				String result = (String) msg.obj;
				// Only the exact string "true" counts as success; any other reply, for example
				// "True" or "false", is a failure with result 0.
				if (result.equals("true")) {
					showToast(mActivity, "参见活动成功");
					setResult(1);
				} else {
					showToast(mActivity, "参加活动失败");
					setResult(0);
				}
				// Every reply handled here closes the screen, so the caller sees result 1 only
				// after a confirmed join.
				finish();
			}
				break;
			}
		}
	};

	private void canjiaHuodong() {
		if (huodong == null) {
			return;
		}
		StringBuilder sBuilder = new StringBuilder("http://api.example/Data.ashx?action=createhuodonguser");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// XCheck carries the device id encrypted by RsaHelper with the key returned by getPbckey
		// from preferences.
		params.add(new BasicNameValuePair("XCheck", RsaHelper.encryptDataFromStr(pref.getDeviceid(), pref.getPbckey())));
		// Numeric ids are turned into strings by concatenating an empty string.
		params.add(new BasicNameValuePair("HuoDongID", huodong.getID() + ""));
		params.add(new BasicNameValuePair("Phone", Phone));
		params.add(new BasicNameValuePair("SiteID", huodong.getSiteID() + ""));
		params.add(new BasicNameValuePair("UserName", UserName));
		params.add(new BasicNameValuePair("ProductID", huodong.getProductID()));
		new PostThread(mActivity, 34, sBuilder.toString(), mHandler, params).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_share_back:
			finish();
			break;
		// The button held in quxiao has the canjia id and simply closes the screen.
		case R.id.canjia:
			finish();
			break;
		case R.id.anzhuang:
			if (huodong == null) {
				return;
			}
			// A second join on an already-joined entry is ignored without a message.
			if (huodong.isJoinThis()) {
				return;
			}
			// Input is trimmed first, so a field holding only spaces is treated as empty; the
			// phone is checked before the name.
			Phone = shouji.getText().toString().trim();
			if (Phone == null || Phone.equals("")) {
				showToast(mActivity, "请输入手机号");
				return;
			}
			UserName = xingming.getText().toString().trim();
			if (UserName == null || UserName.equals("")) {
				showToast(mActivity, "请输入姓名");
				return;
			}
			canjiaHuodong();
			break;
		}

	}

	/**
	 * X position where the current touch went down.
	 */
	float x = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float x_up = event.getX();
			// A release more than finish_x to the right of the press closes the screen with a
			// slide animation.
			if (x_up - x > finish_x) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
