/*
 * Sets the activity's exitArmed flag back to true when a message with what equal to -1 arrives;
 * every other message is ignored.
 */
package com.telrono.rom.activities;

import android.os.Handler;
import android.os.Message;

/**
 * 消息-1时重新允许按两次返回键退出
 */
public class ExitHandler extends Handler {
	private DownloadListActivity mActivity;

	public ExitHandler(DownloadListActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == -1) {
			mActivity.exitArmed = true;
		}
	}
}
