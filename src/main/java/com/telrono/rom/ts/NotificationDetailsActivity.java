/*
 * Turns a launch intent into a background download: only when the "type" extra is "app" and a
 * "url" extra is present does it build a DownloadInfo and start an ApkDownloadThread. The thread's
 * callbacks report back through this activity as the context. Error and completion are posted to
 * the UI thread, where they show a toast and remove the download's notification. A completed
 * ".apk" URL also opens the package installer. The activity finishes straight away in every case.
 */
package com.telrono.rom.ts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.telrono.rom.dao.DownloadInfo;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.interfaces.OnDownloadCallback;
import com.telrono.rom.threads.ApkDownloadThread;
import com.telrono.rom.util.ROMConfig;

import java.io.File;

public class NotificationDetailsActivity extends Activity{

	NotificationDetailsActivity context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		String notificationMessage = intent.getStringExtra("url");
		// Any type other than "app", or a missing type, skips the download and goes straight to
		// finish().
		if(type != null && !"".equals(type) && type.equals("app")){
			if(notificationMessage != null){
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.setDownloadUrl(notificationMessage);
				downloadInfo.setName(ROMConfig.getFilename(notificationMessage));
				// The same DownloadUtils.getFile(url) lookup is repeated in onComplete to find the
				// finished file for the installer, so both must map a URL to the same path.
				downloadInfo.setDownloadFile(DownloadUtils.getInstance().getFile(notificationMessage));
				new ApkDownloadThread(downloadInfo,new OnDownloadCallback() {
					
					@Override
					public void onError(final DownloadInfo aDownloadInfo) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Removes whatever was written for the failed download before
								// showing the failure toast and removing the notification.
								File file = aDownloadInfo.getDownloadFile();
								if(file.exists()){
									file.delete();
								}
								Toast.makeText(context, aDownloadInfo.getName() + "下载失败", Toast.LENGTH_SHORT).show();
								DownloadUtils.getInstance().deleteNotification(aDownloadInfo.getNotifyId(),
										context);
							}
						});
						
					}
					
					@Override
					public void onDownload(int downloadProgress) {

					}

					@Override
					public void onComplete(final DownloadInfo aDownloadInfo) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, aDownloadInfo.getName() + "下载完成", Toast.LENGTH_SHORT).show();
								DownloadUtils.getInstance().deleteNotification(aDownloadInfo.getNotifyId(),
										context);
								String url = aDownloadInfo.getDownloadUrl();
								// Only URLs ending in ".apk" open the installer, using the Android
								// package MIME type; other completed downloads just get the toast
								// and the notification removal.
								if(url.endsWith(".apk")){
									Intent i = new Intent();
									i.setAction(Intent.ACTION_VIEW);
									i.setDataAndType(Uri.fromFile(DownloadUtils.getInstance().getFile(url)), "application/vnd.android.package-archive");
									context.startActivity(i);
								}
							}
						});
						
					}

					// Unlike onError and onComplete, this is not posted to the UI thread, so the
					// notification is removed on whatever thread the download thread calls it
					// from.
					@Override
					public void onCancel(final DownloadInfo aDownloadInfo) {
						DownloadUtils.getInstance().deleteNotification(aDownloadInfo.getNotifyId(),
								context);
					}
				}, context).start();
				
			}
		}
		// Runs on every path right after start() returns, so the activity never stays on screen;
		// the callbacks still use it as their context afterwards.
		finish();
	}
}
