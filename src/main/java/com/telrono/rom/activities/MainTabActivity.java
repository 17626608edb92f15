/*
 * Hosts five tabs (market, download, shuaji, zhuangjibibei and usersetting), each backed by its
 * own activity intent, and switches between them from a RadioGroup whose button ids map to tab
 * tags. The market tab gets the isfirst and pid, or model and MANUFACTURER, extras forwarded from
 * the splash. A badge shows the download count, set from storage at start and refreshed from
 * EnqueueManager whenever the download-count broadcast arrives. Both receivers are registered in
 * onCreate and unregistered in onDestroy.
 */
package com.telrono.rom.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.telrono.rom.activities.download.DownLoadActivity;
import com.telrono.rom.activities.download.DownLoadHelper;
import com.telrono.rom.activities.download.db.EnqueueManager;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.util.ROMConfig;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Used by mDownLoadReceiver to count downloads; created before the receivers are registered.
	 */
	private EnqueueManager mDownLoadEnqueue;
	private TabHost mTabHost;
	private RadioGroup mainTab;

	private Intent mRomMarketIntent;
	private Intent mDownloadIntent;
	private Intent mShuajiIntent;
	private Intent mUsersettingIntent;
	private Intent mZhuangjibibeiIntent;

	private static final String TAB_TAG_market = "tab_tag_market";
	private static final String TAB_TAG_download = "tab_tag_download";
	private static final String TAB_TAG_shuaji = "tab_tag_shuaji";
	private static final String TAB_TAG_zhuangjibibei = "tab_tag_zhuangjibibei";
	private static final String TAB_TAG_usersetting = "tab_tag_usersetting";
	/**
	 * Download count badge; it is INVISIBLE, so it keeps its layout space, when the count is 0.
	 */
	public TextView tv_download_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDownLoadEnqueue = new EnqueueManager(getContentResolver());

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);

		// These are registered before findViews sets tv_download_num, which is fine because
		// onReceive runs on the main thread and cannot run until onCreate returns.
		registerReceiver(mBroadcastReceiver, new IntentFilter("com.rom.project.receiver"));
		registerReceiver(mDownLoadReceiver, new IntentFilter("com.rom.downloadnum.receiver"));
		
		
		findViews();
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);

		prepareIntent();
		setupIntent();

	}

	private void findViews(){
		tv_download_num = (TextView) findViewById(R.id.tv_download_num);
		// The first badge value comes from DownloadInfoStorage, while later updates come from
		// EnqueueManager.
		int num = DownloadInfoStorage.getInstance(this).getCount();
		tv_download_num.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
		tv_download_num.setText(num+"");
		
		DownLoadHelper.getInstance(this).notifyDownloadNumChanged();
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			if (type != -1) {
				switch (type) {
				case 24:
					int updateCount = ROMConfig.UpdateBibei + ROMConfig.UpdateTuijian;
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Recounts on any broadcast with the download-count action; the intent's extras are not read.
	 */
	BroadcastReceiver mDownLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int count = mDownLoadEnqueue.queryDownLoadCount();
			tv_download_num.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
			tv_download_num.setText(count+"");
		}
	};

	private void prepareIntent() {
		mRomMarketIntent = new Intent(this, RomMarketActivity.class);
		
		Intent intent = getIntent();
		// When the extras are missing, isfirst defaults to true and pid to 0, so only pid 0 is
		// forwarded to the market tab.
		boolean isfirst = intent.getBooleanExtra("isfirst", true);
		int pid = intent.getIntExtra("pid", 0);
		if (isfirst) {
			mRomMarketIntent.putExtra("pid", pid);
		} else {
			mRomMarketIntent.putExtra("model", intent.getStringExtra("model"));
			mRomMarketIntent.putExtra("MANUFACTURER", intent.getStringExtra("MANUFACTURER"));
		}
		mRomMarketIntent.putExtra("isfirst", isfirst);

		mDownloadIntent = new Intent(this, DownLoadActivity.class);
		mShuajiIntent = new Intent(this, ShuajiActivity.class);

		mUsersettingIntent = new Intent(this, UserSettingActivity.class);
		mZhuangjibibeiIntent = new Intent(this, ZhuangjibibeiActivity.class);
	}

	private void setupIntent() {
		mTabHost = getTabHost();

		// The order of addTab sets the tab indices; market, added first, is the tab shown at
		// start.
		mTabHost.addTab(buildTabSpec(TAB_TAG_market, R.string.market, R.drawable.ico_market, mRomMarketIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_download, R.string.download, R.drawable.ico_down, mDownloadIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_shuaji, R.string.shuajidialog_yijianshuaji, R.drawable.ico_phone, mShuajiIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_zhuangjibibei, R.string.main_zhuangjibibei, R.drawable.ico_phone, mZhuangjibibeiIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_usersetting, R.string.usersetting, R.drawable.ico_set, mUsersettingIntent));

	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio button id maps to one tag above; any other id leaves the current tab
		// unchanged.
		switch (checkedId) {
		case R.id.radio_button0:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_market);
			break;
		case R.id.radio_button1:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_download);
			break;

		case R.id.radio_button2:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_shuaji);
			break;
			
		case R.id.radio_button3:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_zhuangjibibei);
			break;

		case R.id.radio_button4:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_usersetting);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Must match the two registerReceiver calls in onCreate, since unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mDownLoadReceiver);
		super.onDestroy();
	}

}
