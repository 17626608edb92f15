/*
 * Refreshes the download list of the DownloadListActivity it was built with, by telling that
 * activity's adapter its data changed whenever the broadcast arrives.
 */
package com.telrono.rom.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到"com.rom.download.receiver"时刷新下载列表
 */
public class DownloadStateReceiver extends BroadcastReceiver {
	private DownloadListActivity mActivity;

	public DownloadStateReceiver(DownloadListActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mActivity.adapter.notifyDataSetChanged();
	}
}
