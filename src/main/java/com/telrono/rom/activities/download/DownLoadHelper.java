/*
 * Creates and restarts downloads by starting DownloadService with intent extras and keeps a shared
 * EnqueueManager for the download table. getInstance must come first, because it sets the static
 * context every method uses, and each call swaps in the caller's context. download checks network
 * and storage and skips packages already queued. Non-"apk" items get a table row whose ID keys
 * both the service intent and CrashApplication's map, while "apk" items skip the table and take
 * IDs from a counter. Changes are announced by broadcasts.
 */
package com.telrono.rom.activities.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.telrono.rom.activities.download.common.DownloadService;
import com.telrono.rom.activities.download.db.EnqueueManager;
import com.telrono.rom.application.CrashApplication;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.flashrom.FileUtil;
import com.telrono.rom.util.Globals;

public class DownLoadHelper {
	private static EnqueueManager mEnqueueManager;
	private static DownLoadHelper mHelper;
	private static Context mContext;
	/**
	 * Pre-incremented before use, so the first "apk" download gets ID 1000002.
	 */
	private static int mDownLoadIndex = 1000001;

	private DownLoadHelper(Context context) {
	}

	/**
	 * The manager is built once, from the first caller's content resolver; later calls only
	 * replace mContext.
	 */
	public static DownLoadHelper getInstance(Context context) {
		mContext = context;
		if (null == mHelper) {
			mHelper = new DownLoadHelper(context);
			if (null == mEnqueueManager) {
				mEnqueueManager = new EnqueueManager(
						context.getContentResolver());
			}
		}
		return mHelper;
	}

	public void startDownload(RomInfo romInfo) {
		// A null or empty URL only shows a toast; nothing is queued.
		if (TextUtils.isEmpty(romInfo.getDownloadUrl())) {
			Toast.makeText(mContext, "该游戏无法下载，请联系工作人员", Toast.LENGTH_LONG)
					.show();
		} else {
			// The download ID is left unset here; download assigns it on insert.
			DownLoadItem di = new DownLoadItem();
			di.setRomID(romInfo.getId());
			di.setName(romInfo.getName());
			di.setPkgName(romInfo.getProductId());
			di.setIconUrl(romInfo.getImageUrl());
			di.setSize(romInfo.getRomFileSize());
			di.setUri(romInfo.getDownloadUrl());
			di.setVersion(romInfo.getVersion());
			di.setType(romInfo.getUiType());
			download(di);
		}
	}

	/**
	 * Unlike startDownLoadService, this sends the byte offsets as long extras and no GAME_ID.
	 */
	public void resumeDownload(int downloadID, String title, String uri,
			long current, long total) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra("ID", downloadID);
		intent.putExtra("TITLE", title);
		intent.putExtra("URL", uri);
		intent.putExtra("CURRENT_PROGRESS", current);
		intent.putExtra("TOTAL_PROGRESS", total);
		mContext.startService(intent);
	}

	public void download(DownLoadItem item) {
		if (!Globals.isConnectionNetWork(mContext)) {
			Toast.makeText(mContext, "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!FileUtil.isHasSdcard()) {
			Toast.makeText(mContext, "外部存储空间不可用，请检查后再试",
					Toast.LENGTH_LONG).show();
			return;
		}

		// Duplicates are found by package name; a queued package only gets a toast.
		if (mEnqueueManager.isDownLoaded(item.getPkgName())) {
			Toast.makeText(mContext, item.getName() + " 已在下载队列中",
					Toast.LENGTH_LONG).show();
		} else {
			// The "added" toast comes before the insert, so it shows even if the insert fails.
			Toast.makeText(mContext, item.getName() + " 已加入下载队列",
					Toast.LENGTH_LONG).show();
			try {
				if(!"apk".equals(item.getType())){
					// -1 means the insert failed: no service start and no map entry, though the
					// count broadcast below still goes out.
					Integer downLoadID = Integer.valueOf(""
							+ mEnqueueManager.insertDownLoad(item));
					Globals.log("downLoadID:" + downLoadID + "url:" + item.getUri());
					if (downLoadID != -1) {
						startDownLoadService(downLoadID, item);
						CrashApplication.getDownLoadItem().put(downLoadID, item);
					}
					notifyDownloadNumChanged();
				} else {
					startDownLoadService(++mDownLoadIndex, item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The service gets the download ID, the ROM ID as GAME_ID, the title and the URL.
	 */
	private void startDownLoadService(int downLoadID, DownLoadItem item){
		Intent intent = new Intent(mContext,
				DownloadService.class);
		intent.putExtra("ID",
				downLoadID);
		intent.putExtra("GAME_ID", item.getRomID());
		intent.putExtra("TITLE", item.getName());
		intent.putExtra("URL", item.getUri());
		mContext.startService(intent);
	}

	public void notifyDownloadNumChanged() {
		Intent intent = new Intent("com.rom.downloadnum.receiver");
		mContext.sendBroadcast(intent);
	}
	
	public void notifyRommarketChanged() {
		Intent intent = new Intent("com.rom.rommarket.receiver");
		// Every market broadcast carries the same fixed type extra.
		intent.putExtra("type", 21);
		mContext.sendBroadcast(intent);
	}
}
