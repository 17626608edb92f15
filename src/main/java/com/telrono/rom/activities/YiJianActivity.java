/*
 * Shows one feedback item, passed as the Serializable extra "fankui": its content and, if there is
 * one, its reply. The activity closes through the back button or a left-to-right swipe longer than
 * finish_x.
 */
package com.telrono.rom.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.YijianFanKui;

/**
 *       消息详情
 */
public class YiJianActivity extends ROMActivity implements View.OnClickListener {
	private Button bt_share_back;

	private YijianFanKui yijianFanKui;
	/**
	 * X coordinate of the last ACTION_DOWN, used to measure the swipe when the finger lifts.
	 */
	float x = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijian);

		// The extra must be present, because its content is read below without a null check.
		yijianFanKui = (YijianFanKui) getIntent().getSerializableExtra("fankui");

		TextView tv_yijian = (TextView) findViewById(R.id.tv_yijian);
		TextView tv_chanpinjingli = (TextView) findViewById(R.id.tv_chanpinjingli);
		TextView textv = (TextView) findViewById(R.id.textv);
		bt_share_back = (Button) findViewById(R.id.bt_share_back);

		bt_share_back.setOnClickListener(this);
		tv_yijian.setText(yijianFanKui.getContent());
		String reply = yijianFanKui.getReply();
		// A null or empty reply hides both the reply text and its label textv.
		if (reply != null && !"".equals(reply)) {
			tv_chanpinjingli.setText(yijianFanKui.getReply());
		}else{
			tv_chanpinjingli.setVisibility(View.GONE);
			textv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_share_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent sees each touch before child views do, so the swipe works anywhere on
		// the screen.
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float x_up = ev.getX();
			// Only a rightward move counts: down at 100 and up at 400 gives 300, which finishes
			// when finish_x is below 300.
			if (x_up - x > finish_x) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		}
		// The event is always passed on, so taps on the back button still reach it.
		return super.dispatchTouchEvent(ev);
	}

}
