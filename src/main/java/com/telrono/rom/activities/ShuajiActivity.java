/*
 * Shows the device's firmware version, manufacturer and model from the "myphone" preferences, the
 * live battery level and the used share of external storage, then lets the user pick a ROM zip and
 * start flashing it with ShuajiDialog. Picking goes through ChooseRomActivity under request code
 * 30. The chosen name and path come back in onActivityResult and are kept in select_name and
 * select_path, which the flash button checks before it opens the dialog. The battery receiver is
 * registered in setValues, called from onCreate, and released in onDestroy. Back uses a two-press
 * pattern driven by isExist and a delayed handler message.
 */
package com.telrono.rom.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.customview.ShuajiDialog;
import com.telrono.rom.dao.MyPhoneInfo;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.util.ROMConfig;

import java.io.File;

/**
 * 
 *       一键刷机主窗口
 */
public class ShuajiActivity extends ROMActivity implements View.OnClickListener {
	/**
	 * Holds this activity as the Context for listeners, toasts and intents created inside
	 * callbacks.
	 */
	private ShuajiActivity mActivity;
	private TextView tv_banben;
	private TextView tv_pinpai;
	private TextView tv_xinghao;
	private TextView dianchi;
	private TextView sdcard;
	private TextView tv_select_rom;
	private TextView sjjc;
	private ProgressBar pb_dianchi;
	private ProgressBar pb_sdcard;
	private Button bt_select_rom;
	private Button bt_yijianshuaji;

	private TextView tv_attention;

	/**
	 * Stays null until a ROM is chosen; the flash button accepts it only when it is non-empty and
	 * ends in ".zip".
	 */
	private String select_path;
	private String select_name;

	private MyPhoneInfo myPhoneInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijianshuaji);
		mActivity = this;
		// Device info is read once here, and setValues reads its getters, so this must run before
		// setValues.
		myPhoneInfo = new XSharedPreferences(mActivity, "myphone")
				.getMyPhoneInfo();
		// initViews must come first because setValues writes into the views it looks up.
		initViews();
		setValues();
	}

	private void initViews() {
		tv_banben = (TextView) findViewById(R.id.banben);
		tv_pinpai = (TextView) findViewById(R.id.pinpai);
		tv_xinghao = (TextView) findViewById(R.id.xinghao);
		dianchi = (TextView) findViewById(R.id.tv_dianchi);
		sdcard = (TextView) findViewById(R.id.tv_sdcard);
		sjjc = (TextView) findViewById(R.id.sjjc);
		tv_select_rom = (TextView) findViewById(R.id.tv_select_rom);
		pb_dianchi = (ProgressBar) findViewById(R.id.pb_dianchi);
		pb_sdcard = (ProgressBar) findViewById(R.id.pb_sdcard);
		bt_select_rom = (Button) findViewById(R.id.bt_select_rom);
		bt_yijianshuaji = (Button) findViewById(R.id.bt_yijianshuji);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		bt_select_rom.setOnClickListener(this);
		bt_yijianshuaji.setOnClickListener(this);
		tv_select_rom.setOnClickListener(this);
		sjjc.setOnClickListener(this);
	}

	private void setValues() {

		tv_banben.setText(myPhoneInfo.getDeviceFirmwareVersion());
		tv_pinpai.setText(myPhoneInfo.getDeviceManufacturer());
		tv_xinghao.setText(myPhoneInfo.getDeviceName());
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right after registration, not only on the next change.
		registerReceiver(mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		// Percentage of storage used, not free; it is 0 when no card is mounted.
		int card = getSdcardLeft();
		pb_sdcard.setProgress(card);
		sdcard.setText(card + "%");
		String path = Environment.getExternalStorageDirectory().toString();

		System.out.println("path:" + path);
		// Shows the storage root until onActivityResult replaces it with the chosen ROM's name.
		tv_select_rom.setText(path);
		String xinghao = getString(R.string.attention);
		// The attention string is a format template whose first placeholder takes the model name.
		tv_attention.setText(String.format(xinghao, myPhoneInfo.getDeviceName()));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is taken only when it comes back as RESULT_CANCELED with request code 30 and
		// non-null data; any other result leaves the previous selection in place.
		if (resultCode == RESULT_CANCELED && requestCode == 30 && data != null) {
			select_name = data.getStringExtra("name");
			select_path = data.getStringExtra("path");
			tv_select_rom.setText(select_name);
		}
	}

	/**
	 * 
	 * 当电池电量发生改变的时候动态更新电池电量视图
	 * 
	 */
	BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras default to level 0 and scale 100, which gives 0%.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Multiply before the integer division so the result is not truncated to 0: level
				// 45 with scale 50 gives 4500 / 50 = 90.
				int progress = level * 100 / scale;
				pb_dianchi.setProgress(progress);
				dianchi.setText(progress + "%");
			}
		}
	};

	/**
	 * True means the next Back press shows the exit toast; it is false during the 3-second window
	 * after that press.
	 */
	boolean isExist = true;
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent with a delay by showExist; it reopens the window so the next Back press shows
			// the toast again.
			case -1:
				isExist = true;
				break;

			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the default Back handling never runs for this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExist) {
				showExist();
			}else{
				stopAllDownload(mActivity);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExist() {
		isExist = false;
		// A second Back press within 3000 ms finds isExist false and calls stopAllDownload.
		mHandler.sendEmptyMessageDelayed(-1, 3000);
		showToast(this, R.string.exist);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_select_rom:
		case R.id.tv_select_rom:
			// The button and the path label both open the chooser, and 30 is passed as the
			// whatIntent extra as well as the request code.
			if (ROMConfig.isHaveSD()) {
				intent = new Intent(mActivity, ChooseRomActivity.class)
						.putExtra("whatIntent", 30);
				startActivityForResult(intent, 30);
			} else {
				showToast(mActivity, "无SD卡");
			}
			break;
		case R.id.bt_yijianshuji:
			// An empty, null or non-zip path shows a toast instead. endsWith is case-sensitive, so
			// "rom.zip" passes and "rom.ZIP" does not.
			if (!("".equals(select_path)) && select_path != null && select_path.endsWith(".zip")) {
				// The dialog gets the chosen path, and no reference to it is kept here.
				new ShuajiDialog(mActivity, R.style.mydialog, select_path);
			} else {
				showToast(mActivity, R.string.yijianshuaji_noshuajibao);
			}
			break;
		case R.id.sjjc:
			intent = new Intent(mActivity, SjjcActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in setValues.
		unregisterReceiver(mBatInfoReceiver);
	}

	/**
	 * 
	 * @return 返回当前Sdcard是否存在
	 * 
	 */
	public boolean isHaveSD() {
		// Only MEDIA_MOUNTED counts, so a card mounted read-only is treated as absent.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		return sdCardExist;
	}

	public long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize(); // 获取block的SIZE
		long availableBlocks = stat.getAvailableBlocks(); // 可使用的Block的数量
		// Both operands are long, so a large card does not overflow: 4096-byte blocks × 1,000,000
		// blocks = 4,096,000,000 bytes.
		return availableBlocks * blockSize;
	}

	public long getAllSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize(); // 获取block的SIZE
		// getBlockCount gives the total number of blocks, so this returns capacity, not free
		// space.
		long availableBlocks = stat.getBlockCount(); // 获取Block的总数量
		return availableBlocks * blockSize;
	}

	private int getSdcardLeft() {
		int temp = 0;
		if (isHaveSD()) {
			long av = getAvailaleSize();
			long all = getAllSize();
			// Used percent = (total − free) × 100 / total. With 8,000,000,000 total and
			// 2,000,000,000 free this gives 75.
			temp = (int) ((all - av) * 100 / all);
		} else {
			// With no card mounted, the user sees a toast and the result stays 0.
			showToast(mActivity, R.string.yijianshuaji_nosdcard);
		}
		return temp;
	}

}
