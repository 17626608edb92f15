/*
 * Shows an about screen with three logo images decoded from drawable resources and a version label
 * read from the "myphone" preferences; tapping an image opens a web page through an ACTION_VIEW
 * intent. onCreate builds everything through initViews, and onDestroy recycles the bitmaps that
 * initViews decoded and kept in fields. The back button or a rightward swipe caught in
 * dispatchTouchEvent closes the screen.
 */
package com.telrono.rom.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrono.rom.shares.XSharedPreferences;

import java.io.IOException;
import java.io.InputStream;

public class AboutActivity extends ROMActivity implements View.OnClickListener {
	private TextView tv_version;
	private ImageView iv_guanwang;
	private ImageView iv_hezuo;
	private ImageView iv_weibo;
	private Button bt_back;
	/**
	 * Decoded bitmaps are kept in fields, not only set on the views, so onDestroy can recycle
	 * them.
	 */
	private Bitmap bitmap;
	private Bitmap hezuobitmap;
	private Bitmap weiboBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check and the nulling skip bitmaps that were never decoded or are already
		// recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (hezuobitmap != null && !hezuobitmap.isRecycled()) {
			hezuobitmap.recycle();
			hezuobitmap = null;
		}
		if (weiboBitmap != null && !weiboBitmap.isRecycled()) {
			weiboBitmap.recycle();
			weiboBitmap = null;
		}
	}

	private void initViews() {
		tv_version = (TextView) findViewById(R.id.tv_version);
		iv_guanwang = (ImageView) findViewById(R.id.iv_guanwang);
		bt_back = (Button) findViewById(R.id.bt_share_back);
		iv_hezuo = (ImageView) findViewById(R.id.hezuo);
		iv_weibo = (ImageView) findViewById(R.id.weibo);
		// Each drawable is opened as a raw stream, decoded, shown, then closed; a failing close is
		// ignored because the bitmap is already decoded.
		InputStream inStream = getResources().openRawResource(R.drawable.about_logo);
		bitmap = BitmapFactory.decodeStream(inStream);
		iv_guanwang.setImageBitmap(bitmap);
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
			}
		}
		inStream = getResources().openRawResource(R.drawable.romzhijia);
		hezuobitmap = BitmapFactory.decodeStream(inStream);
		iv_hezuo.setImageBitmap(hezuobitmap);
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
			}
		}
		inStream = getResources().openRawResource(R.drawable.weibo);
		weiboBitmap = BitmapFactory.decodeStream(inStream);
		iv_weibo.setImageBitmap(weiboBitmap);
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
			}
		}
		bt_back.setOnClickListener(this);
		iv_guanwang.setOnClickListener(this);
		iv_hezuo.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		XSharedPreferences pref = new XSharedPreferences(this, "myphone");
		// The label reads "v " followed by the client version stored in the "myphone" preferences.
		tv_version.setText("v " + pref.getMyPhoneInfoReqClientVersion());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_share_back) {
			finish();
		} else {
			// Each image maps to a string resource holding its web address; a view id not listed
			// here leaves url null, and the click does nothing.
			String url = null;
			if (id == R.id.iv_guanwang) {
				url = getResources().getString(R.string.aboutdialog_guanwang);
			} else if (id == R.id.weibo) {
				url = getResources().getString(R.string.aboutdialog_weibo);
			} else if (id == R.id.hezuo) {
				url = getResources().getString(R.string.aboutdialog_romzhijia);
			}
			if (url != null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}

	}

	/**
	 * X position where the current touch went down, compared against on release.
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
			// A release farther right than finish_x from the press counts as a swipe: pressing at
			// 100 and lifting at 400 travels 300, which closes the screen if finish_x is below
			// 300.
			if (x_up - x > finish_x) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		default:
			break;
		}
		// The event is still passed on, so buttons and images receive their normal touches.
		return super.dispatchTouchEvent(event);
	}

}
