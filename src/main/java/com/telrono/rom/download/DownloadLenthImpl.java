/*
 * Keeps one download thread per download URL and turns each thread's callbacks into task flags, UI
 * messages and broadcasts. addDownloadTask stores a new RomInfo and adds it to the activity's
 * list. continueDownloadTask then sets the start flags, replaces any thread already registered for
 * the same URL and starts a DownloadThread that reports back to this object. OnChanged posts
 * progress to the activity handler, while OnCompleted and OnErrorCaused set the final flags, drop
 * the thread from the map and broadcast refresh intents. pauseDownloadTask stops and unregisters
 * the thread.
 */
package com.telrono.rom.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telrono.rom.activities.DownloadListActivity_back;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.shares.XSharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class  DownloadLenthImpl implements
		DownloadLenthChanged {
	/**
	 * Set on the first getInstance call; continueDownloadTask hands this field, not this object,
	 * to every new thread.
	 */
	static DownloadLenthImpl instance;
	/**
	 * Maps a download URL to its running thread; it is synchronized because download threads
	 * remove entries through the completion and error callbacks while callers of the public
	 * methods add and remove them too.
	 */
	private static Map<String, DownloadThread> downThreads = Collections.synchronizedMap(new HashMap<String, DownloadThread>());

	public static DownloadLenthImpl getInstance() {
		if (instance == null) {
			instance = new DownloadLenthImpl();
		}
		return instance;
	}

	@Override
	public void OnChanged(RomInfo mRomInfo, int progress, String percent) {
		Bundle bundle=new Bundle();
		bundle.putString("percent", percent);
		bundle.putInt("progress", progress);
		bundle.putSerializable("rominfo", mRomInfo);
		// Message what 0 carries a bundle with the percent text, the integer progress and the
		// RomInfo; OnCompleted instead sends what 1 with the RomInfo itself.
		DownloadListActivity_back.updateHandler.sendMessage(DownloadListActivity_back.updateHandler.obtainMessage(0,bundle));
		
	}
	
	


	@Override
	public void OnPaused(RomInfo mRomInfo, Context mContext) {
	}

	/**
	 * Each of the four status helpers leaves exactly one of the download, complete, pause and
	 * error flags true, and clears waiting.
	 */
	private void setStartStatus(RomInfo mTuijian) {
		mTuijian.setComplete(false);
		mTuijian.setDownload(true);
		mTuijian.setError(false);
		mTuijian.setWaiting(false);
		mTuijian.setPause(false);
	}

	private void setCompleteStatus(RomInfo mTuijian) {
		mTuijian.setComplete(true);
		mTuijian.setDownload(false);
		mTuijian.setError(false);
		mTuijian.setWaiting(false);
		mTuijian.setPause(false);
		// Completion and error end a task, so its thread entry is dropped here; a pause leaves map
		// cleanup to removeThread.
		downThreads.remove(mTuijian.getDownloadUrl());
	}

	private void setPauseStatus(RomInfo mTuijian) {
		mTuijian.setComplete(false);
		mTuijian.setDownload(false);
		mTuijian.setError(false);
		mTuijian.setWaiting(false);
		mTuijian.setPause(true);
	}

	private void setErrorStatus(RomInfo mTuijian) {
		mTuijian.setComplete(false);
		mTuijian.setDownload(false);
		mTuijian.setError(true);
		mTuijian.setWaiting(false);
		mTuijian.setPause(false);
		downThreads.remove(mTuijian.getDownloadUrl());
	}
	


	@Override
	public void OnCompleted(RomInfo mRomInfo, final Context activity) {
		setCompleteStatus(mRomInfo);
		DownloadUtils.getInstance().rename(mRomInfo,activity);// 将临时文件名改为下载后的文件名
		DownloadListActivity_back.updateHandler.sendMessage(DownloadListActivity_back.updateHandler.obtainMessage(1,mRomInfo));
		 notifyDownloadAdapterChanged(activity);
		 notifyDownloadNumChanged(activity);
		 showTips(activity, mRomInfo.getName()+"下载完成");
	}

		@Override
		public void OnErrorCaused(final RomInfo mRomInfo, final Context mContext) {
			setErrorStatus(mRomInfo);
			notifyDownloadAdapterChanged(mContext);
			 showTips(mContext, mRomInfo.getName()+"下载失败");
		}

	/**
	 * A toast is shown only for an Activity context, posted to its UI thread because the callers
	 * run on the download thread; other contexts show nothing.
	 */
	private void showTips(final Context context, final String tip) {
		if(context instanceof Activity){
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
				}
			  });
		}
	} 
	

	public void addDownloadTask(final RomInfo mRomInfo, final Context context) {
		// The download directory is read from the "phone_info" preference key "dir" when the task
		// is added, so a later change of that setting does not move this task.
		mRomInfo.setDownload_dir(new XSharedPreferences(context, "phone_info")
				.getString("dir"));
		// The id is the current time in milliseconds cast to int, so only its low 32 bits are
		// kept.
		mRomInfo.setDownload_id((int) System.currentTimeMillis());

		// The task is stored before its thread starts, because the thread reads its resume offset
		// from this storage by URL.
		DownloadInfoStorage.getInstance(context).addDownloadInfo(mRomInfo);		
		DownloadListActivity_back.downRomInfos.add(mRomInfo);
	    notifyDownloadNumChanged(context);
		continueDownloadTask(mRomInfo, context);
	}

	public void pauseDownloadTask(RomInfo mRomInfo, Context context,
			boolean isExist) {
		removeThread(mRomInfo);
		// With isExist true, only the thread is stopped; the flags and the list refresh are left
		// to the caller.
		if (!isExist) {
			setPauseStatus(mRomInfo);
			notifyDownloadAdapterChanged(context);
		}
	}

	public void continueDownloadTask(RomInfo mRomInfo, Context context) {
		// Completed tasks are never restarted; the start flags, including a cleared pause flag,
		// must be set before the thread runs, since its read loop skips every chunk while isPause
		// is true.
		if (!mRomInfo.isComplete()) {

			DownloadThread thread = new DownloadThread(instance, context,mRomInfo);
			setStartStatus(mRomInfo);

			saveThread(mRomInfo, thread);
			thread.start();
			notifyDownloadAdapterChanged(context);
		}

	}

	private void saveThread(RomInfo romInfo, DownloadThread thread) {
		removeThread(romInfo);
		String downloadUrl = romInfo.getDownloadUrl();
		downThreads.put(downloadUrl, thread);
	}

	/**
	 * The thread is flagged to stop and interrupted unless it is already interrupted; the entry is
	 * removed in both cases.
	 */
	private void removeThread(RomInfo romInfo) {
		String downloadUrl = romInfo.getDownloadUrl();
		if (downThreads.containsKey(downloadUrl)) {
			DownloadThread thread = downThreads.get(downloadUrl);
			if (thread != null && !thread.isInterrupted()) {
				thread.stopThread();
				thread.interrupt();
			}
			downThreads.remove(downloadUrl);
		}
	}

	public void notifyDownloadAdapterChanged(Context context) {
		Intent intent = new Intent("com.rom.download.receiver");
		context.sendBroadcast(intent);

	}

	public void notifyDownloadNumChanged(Context context) {
		Intent intent = new Intent("com.rom.downloadnum.receiver");
		context.sendBroadcast(intent);
	}
	
	public void notifyRommarketChanged(Context context) {
		Intent intent = new Intent("com.rom.rommarket.receiver");
		intent.putExtra("type", 21);
		context.sendBroadcast(intent);
	}
	@Override
	public void OnStart(RomInfo mRomInfo, Context context) {
	}


}
