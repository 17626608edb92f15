/*
 * A feedback form that checks three text fields and posts them to the server on a background
 * PostThread. The PostThread replies through mHandler. A reply of "true" hands a YijianFanKui
 * record back to the caller with result code 1 and closes the screen. A rightward fling, measured
 * against finish_x, also closes it.
 */
package com.telrono.rom.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telrono.rom.dao.YijianFanKui;
import com.telrono.rom.flashrom.FileUtil;
import com.telrono.rom.net.PostThread;
import com.telrono.rom.shares.XSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FankuiActivity extends ROMActivity implements View.OnClickListener
{
	private GestureDetector gestureDetector;
	float x = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun);
		mActivity = this;
		findViews();
		gestureDetector = new GestureDetector(new GuideViewTouch());
	}

	/**
	 * 手势
	 */
	class GuideViewTouch extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
		{
			boolean rtn = false;
			// Only the horizontal distance counts, and velocity is ignored. For example, a fling
			// from x=50 to x=400 gives 350, which is compared with finish_x.
			if (end.getX() - start.getX() >= FankuiActivity.this.finish_x)
			{
				FankuiActivity.this.finish();
				FankuiActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				rtn = true;
			}
			return rtn;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Every touch goes to the detector before the child views, so a fling over the text fields
		// still closes the screen. The detector's result is ignored, so the children still get
		// every event.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private FankuiActivity mActivity;
	private Button bt_share_back;
	EditText et_contact;
	EditText et_content;
	EditText et_title;
	Button bt_commit;

	private void findViews()
	{
		et_contact = (EditText) findViewById(R.id.et_contact);
		et_content = (EditText) findViewById(R.id.et_content);
		et_title = (EditText) findViewById(R.id.et_title);
		bt_share_back = (Button) findViewById(R.id.bt_share_back);
		bt_share_back.setOnClickListener(this);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(this);

		String content = getString(R.string.pinglun_content);
		// Pre-fills the content field from a format string, filled with the device name stored in
		// the "myphone" preferences.
		et_content.setText(String.format(content, new XSharedPreferences(mActivity, "myphone").getMyPhoneInfo().getDeviceName()));
	}

	String title;
	String content;
	String contact;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bt_share_back:
				finish();
				break;
			case R.id.bt_commit:
				title = et_title.getText().toString().trim();
				content = et_content.getText().toString().trim();
				contact = et_contact.getText().toString().trim();
				// The fields are checked in the order title, contact, content. The first empty one
				// shows its toast and stops the submit. Text is trimmed first, so input of only
				// spaces counts as empty.
				if ("".equals(title))
				{
					showToast(mActivity, R.string.pinglun_biaotibukong);
					break;
				}
				if ("".equals(contact))
				{
					showToast(mActivity, R.string.pinglun_lianxirenbukong);
					break;
				}
				if ("".equals(content))
				{
					showToast(mActivity, R.string.pinglun_fankuineirongbukong);
					break;
				}
				showProgress(mActivity, R.string.pinglun_zhengzaitijiaofkyj);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("title", title));
				pairs.add(new BasicNameValuePair("content", content));
				pairs.add(new BasicNameValuePair("contact", contact));
				String aUrl = getUrlNoParam("FeedBackPost_Phone");
				new PostThread(mActivity, 28, aUrl, mHandler, pairs).start();
				break;

			default:
				break;
		}
	}

	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dismissProgress();
			String result = (String) msg.obj;
			// parseBoolean is true only for "true" in any letter case. A null reply or any other
			// text takes the failure branch.
			boolean rtn = Boolean.parseBoolean(result);
			if (rtn)
			{
				showToast(mActivity, R.string.pinglun_tijiaochenggong);
				YijianFanKui aData = new YijianFanKui();
				aData.setCreateDate_Json(FileUtil.getStandardDateTime());
				// These values come from the fields saved when submit was pressed, not from the
				// current contents of the EditTexts.
				aData.setContact(contact);
				aData.setContent(content);
				aData.setName(title);
				setResult(1, new Intent().putExtra("yijian", aData));
				finish();
			}
			else
			{
				showToast(mActivity, R.string.pinglun_tijiaoshibai);
			}
		};
	};
}
