/*
 * Each start runs one pass: read the "update" preferences, check the enable flag and the hour
 * window, skip if the target file already exists, and otherwise start an ApkDownloadThread. Its
 * callback opens the package installer on completion and deletes the file on error; every outcome
 * other than a progress update ends with stopSelf.
 */
package com.telrono.rom.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.telrono.rom.dao.DownloadInfo;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.interfaces.OnDownloadCallback;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.threads.ApkDownloadThread;

import java.io.File;
import java.util.Calendar;

/**
 * 检查更新时服务器若要求安装推荐应用(InstallYouxihezi)，在指定的时段(begin到end点)内下载一次该APK并提示安装
 */
public class ApkdownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		XSharedPreferences pref = new XSharedPreferences(this, "update");
		String url = pref.getString("InstallYouxiheziUrl");
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// begin is inclusive and end exclusive: begin 2 and end 6 allow hours 2 through 5, and
		// with both defaults at 0 no hour passes.
		if (!pref.getBoolean("InstallYouxihezi") || hour < pref.getInteger("begin", 0)
				|| hour >= pref.getInteger("end", 0)) {
			stopSelf();
			// START_NOT_STICKY means the system does not restart the service after killing it, so
			// the next check waits for the next start.
			return START_NOT_STICKY;
		}
		File file = DownloadUtils.getInstance().getFile(url);
		// 已经下载过的不再下载
		if (file.exists()) {
			stopSelf();
			return START_NOT_STICKY;
		}
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setName(DownloadUtils.getInstance().getFilename(url));
		downloadInfo.setDownloadFile(file);
		new ApkDownloadThread(downloadInfo, new OnDownloadCallback() {

			@Override
			public void onDownload(int progress) {
			}

			@Override
			public void onComplete(DownloadInfo aDownloadInfo) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(aDownloadInfo.getDownloadFile()),
						"application/vnd.android.package-archive");
				// Needed when starting an activity from a Service context, which has no task of
				// its own.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				stopSelf();
			}

			@Override
			public void onError(DownloadInfo aDownloadInfo) {
				File file = aDownloadInfo.getDownloadFile();
				if (file.exists()) {
					// A leftover file would make the next start skip the download as already done.
					file.delete();
				}
				stopSelf();
			}

			@Override
			public void onCancel(DownloadInfo aDownloadInfo) {
				stopSelf();
			}
		}, this).start();
		return START_NOT_STICKY;
	}
}
