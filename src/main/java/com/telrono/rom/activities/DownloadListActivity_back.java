/*
 * Shows the shared static download list and updates its rows in place as downloads progress. A
 * static handler takes progress messages (what 0) and completion messages (what 1). It finds the
 * row by list position and writes to a widget only when the widget's tag equals the item's
 * download URL. After a completion, the next waiting task is started. Broadcasts re-bind the list,
 * a click expands one item at a time, and a delete removes the task's file and its stored record.
 */
package com.telrono.rom.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrono.rom.adapter.DownloadAdapter;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.download.DownloadLenthImpl;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.interfaces.OnDelete;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity_back extends ROMActivity implements AdapterView.OnItemClickListener, OnDelete
{
	private static Context mContext;
	private DownloadAdapter mDownloadAdapter;
	public static List<RomInfo> downRomInfos = new ArrayList<RomInfo>();

	private static ListView lv_download;

	private static boolean isLeave = true;
	/**
	 * A what 0 message carries a Bundle with "rominfo", "progress" and "percent", and it is
	 * dropped while the activity is not resumed. A what 1 message carries the RomInfo itself and
	 * is handled whether or not the activity is showing.
	 */
	public static Handler updateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					if (!isLeave)
					{
						Bundle bundle = (Bundle) msg.obj;
						update((RomInfo) bundle.getSerializable("rominfo"), bundle.getInt("progress"), bundle.getString("percent"));
						bundle.clear();
					}
					break;

				case 1:
					complete((RomInfo) msg.obj);
					break;
			}
		};
	};

	/**
	 * 更新
	 * 
	 * @param rominfo
	 */
	private static void update(RomInfo rominfo, int progress, String percent)
	{
		if (lv_download != null)
		{
			int size = downRomInfos.size();
			for (int i = 0; i < size; i++)
			{
				if (rominfo.equals(downRomInfos.get(i)))
				{
					int lvVisibleFirstIndex = lv_download.getFirstVisiblePosition();
					// Converts the list index into a child index of the ListView. For example,
					// item 7 with first visible position 5 is child 2. Items scrolled above the
					// top give a negative index and are skipped.
					int index = i - lvVisibleFirstIndex;
					if (index >= 0)
					{
						View v = lv_download.getChildAt(index);
						if (v != null)
						{
							String downloadUrl = rominfo.getDownloadUrl();
							ProgressBar pb_download = (ProgressBar) v.findViewById(R.id.pb_download);
							// The tag check keeps a recycled row that now shows a different item
							// from receiving this item's progress.
							if (((String) pb_download.getTag()).equals(downloadUrl))
							{
								pb_download.setProgress(progress);
							}

							TextView tv_percent = (TextView) v.findViewById(R.id.tv_percent);
							if (((String) tv_percent.getTag()).equals(downloadUrl))
							{
								// Any progress of 100 or more is shown as exactly "100%" instead
								// of the supplied percent text.
								if (progress >= 100)
								{
									tv_percent.setText("100%");
								}
								else
								{
									tv_percent.setText(percent);
								}
							}

						}
					}
				}
			}
		}
	}

	private static void complete(RomInfo rominfo)
	{
		if (lv_download != null)
		{
			int size = downRomInfos.size();
			for (int i = 0; i < size; i++)
			{
				if (rominfo.equals(downRomInfos.get(i)))
				{
					int lvVisibleFirstIndex = lv_download.getFirstVisiblePosition();
					int index = i - lvVisibleFirstIndex;
					// A negative or off-screen index makes getChildAt return null, so only visible
					// rows are switched from the download layout to the rebrush layout.
					View v = lv_download.getChildAt(index);
					if (v != null)
					{
						String downloadUrl = rominfo.getDownloadUrl();
						LinearLayout ll_download = (LinearLayout) v.findViewById(R.id.ll_download);
						if (((String) ll_download.getTag()).equals(downloadUrl))
						{
							ll_download.setVisibility(View.GONE);
						}

						LinearLayout ll_rebrush = (LinearLayout) v.findViewById(R.id.ll_rebrush);
						if (((String) ll_rebrush.getTag()).equals(downloadUrl))
						{
							ll_rebrush.setVisibility(View.VISIBLE);
						}
						ProgressBar pb_download = (ProgressBar) v.findViewById(R.id.pb_download);
						if (((String) pb_download.getTag()).equals(downloadUrl))
						{
							pb_download.setProgress(0);
						}
					}

				}
			}
		}
		// This runs even when the list is gone (lv_download null after onDestroy), so the download
		// queue keeps advancing without the screen.
		autoDownload(rominfo);
	}

	/**
	 * 自动下载
	 */
	private static void autoDownload(RomInfo rominfo)
	{
		for (RomInfo mGame : downRomInfos)
		{// 寻找一个开始下载
			// Only the first match in list order is started, so each completion starts at most one
			// task. The match is any item other than the one that just finished that is not
			// complete, not downloading, and marked waiting.
			if (!mGame.equals(rominfo) && !mGame.isComplete() && !mGame.isDownload() && mGame.isWaiting())
			{
				DownloadLenthImpl.getInstance().continueDownloadTask(mGame, mContext);
				break;
			}
		}
	}

	/**
	 * Cleared by a back press and set again 3 seconds later by the -1 message to mHandler.
	 */
	boolean isExist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		// This static context is also used by autoDownload and onDelete, which can run from the
		// static handler.
		mContext = this;
		// 注册Receiver
		registerReceiver(mBroadcastReceiver, new IntentFilter("com.rom.download.receiver"));
		lv_download = (ListView) findViewById(R.id.lv_rommarket);
		lv_download.setCacheColorHint(Color.TRANSPARENT);

		// 设置emptyview
		View empty = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
		TextView tvEmpty = (TextView) empty.findViewById(R.id.tv_empty);
		tvEmpty.setText("暂无下载数据");
		((ViewGroup) lv_download.getParent()).addView(empty);
		lv_download.setEmptyView(empty);

		// The adapter is given the static list itself, so changes made elsewhere appear on the
		// next notifyDataSetChanged.
		mDownloadAdapter = new DownloadAdapter(this, downRomInfos, this);
		lv_download.setAdapter(mDownloadAdapter);
		lv_download.setOnItemClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back is always consumed here. It only shows the toast, and it does so at most
				// once every 3 seconds.
				if (isExist)
				{
					showExist();
				}
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// isLeave gates what 0 progress messages, so rows are only touched while this screen is in
		// front.
		isLeave = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isLeave = true;
	}

	private void showExist()
	{
		isExist = false;
		mHandler.sendEmptyMessageDelayed(-1, 3000);
		showToast(this, R.string.exist);
	}

	Handler mHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case -1:
					isExist = true;
					break;

				default:
					break;
			}
		}

	};

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any broadcast with the registered action re-binds every row from downRomInfos.
			mDownloadAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		RomInfo aRomInfo = downRomInfos.get(position);
		// Collapses every other item so that at most one item is expanded. The clicked item then
		// toggles, so clicking an open item closes it.
		for (RomInfo info : downRomInfos)
		{
			if (!aRomInfo.equals(info))
			{
				if (info.isShow())
				{
					info.setShow(false);
				}
			}
		}

		if (aRomInfo.isShow())
		{
			aRomInfo.setShow(false);
		}
		else
		{
			aRomInfo.setShow(true);
		}
		mDownloadAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDelete(RomInfo aInfo)
	{
		downRomInfos.remove(aInfo);
		aInfo.setShow(false);
		File akFile = null;
		// A finished download is deleted as the final ROM file, and an unfinished one as its temp
		// file.
		if (aInfo.isComplete())
		{
			akFile = DownloadUtils.getInstance().getRomFile(aInfo, mContext);
		}
		else
		{
			akFile = DownloadUtils.getInstance().getRomTempFile(aInfo, mContext);
		}
		// The task is paused (which clears its complete flag, so not before the file is chosen)
		// before its file and stored record are removed.
		DownloadLenthImpl.getInstance().pauseDownloadTask(aInfo, mContext, false);
		if (akFile != null && akFile.exists())
		{
			akFile.delete();
		}
		DownloadInfoStorage.getInstance(mContext).deleteDownloadInfo(aInfo.getDownloadUrl());
		// Other screens are told that the download count and the market list changed.
		DownloadLenthImpl.getInstance().notifyDownloadNumChanged(mContext);
		DownloadLenthImpl.getInstance().notifyRommarketChanged(mContext);
		mDownloadAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// With the list nulled, update and complete make no view changes once the activity is
		// destroyed.
		lv_download = null;
	}

}
