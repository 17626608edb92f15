/*
 * Shows a download notification for one download and starts a DownLoadThread that writes the file
 * under a directory read from the "phone_info" preferences. If that directory is empty, the
 * notification instead opens the app's market details page, and no thread is started. Otherwise,
 * when Utils.hasIceCreamSandwich() is true the thread gets a NotificationCompat builder. When it
 * is false, it gets a prebuilt Notification with a custom RemoteViews progress bar. The manager
 * keeps only the NotificationManager, fetched lazily, plus the URL and title of the latest call.
 */
package com.telrono.rom.activities.download.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telrono.rom.activities.R;
import com.telrono.rom.activities.download.DownLoadActivity;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.util.Globals;

import java.io.File;

public class DownLoadManager {
	/**
	 * Fetched on the first notifyPtogressNotification call and reused after that.
	 */
	private NotificationManager nm;
	private Context mContext;
	private String mUrl;
	private String mTitle;
	
	public DownLoadManager(Context context){
		this.mContext = context;
	}
	
	public void notifyPtogressNotification(String url, String title, int gameID, int downloadID, long currentProgress, long totalProgress){
		if (nm == null)
			nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			
        // Overwritten on every call, so these hold only the most recent download's values.
        mUrl = url;
		mTitle = title;
		NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(mContext);
		
		
		// TextUtils.isEmpty below treats both a missing and an empty "dir" as unavailable storage.
		String fileDir = new XSharedPreferences(mContext, "phone_info").getString("dir");
        
		// Built before the emptiness check but only used in the else branch. For example, dir
		// "/sdcard/rom" and title "abc" give "/sdcard/rom/abc.zip".
		String savePath = fileDir + File.separator + mTitle + ".zip";
		Globals.log("savePath:"+savePath);
		if(TextUtils.isEmpty(fileDir)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="+mContext.getPackageName()));
			// Request code 0 with FLAG_UPDATE_CURRENT makes calls that build an equal intent share
			// one PendingIntent.
			mBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			mBuilder.setContentText("您的SD卡不可用,建议到市场更新本程序");
			mBuilder.setContentTitle("更新提示");
			setNotificationIcon(mContext, gameID, mBuilder);
			// downloadID doubles as the notification id, so a later notify with the same id
			// replaces this notice.
			nm.notify(downloadID, mBuilder.build());
		} else{
			if(Utils.hasIceCreamSandwich()){
				Intent intent = new Intent(mContext, DownLoadActivity.class);
				PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pi);
				mBuilder.setContentTitle(mTitle).setContentText("下载进度：");
				setNotificationIcon(mContext, gameID, mBuilder);
				// The same NotificationManager, builder and id are handed to the thread, which
				// gets the saved progress so it can pick up from currentProgress.
				new DownLoadThread(mContext, mUrl, savePath, mTitle, true, nm, mBuilder, downloadID, currentProgress, totalProgress).start();
			} else{
				// 显示在状态栏的通知图标
				new DownLoadThread(mContext, mUrl, savePath, mTitle, false, nm, downloadID, currentProgress, totalProgress, getNotification(mContext, mTitle, gameID)).start();
			}
		}
	}
	
	/**
	 * The gameID argument is not read; every download gets the same logo and download icons.
	 */
	private static void setNotificationIcon(Context mContext, int gameID, NotificationCompat.Builder mBuilder) {
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo40));
		mBuilder.setSmallIcon(R.drawable.download);
    }
	
	public Notification getNotification(Context mContext, String title, int gameID) {
		// Uses the legacy Notification constructor and fields, not a builder, for the non-builder
		// branch.
		Notification notification = new Notification(R.drawable.download, "下载提醒", System.currentTimeMillis());
        // 持续显示
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_progress_layout);
        // Max 100 with the indeterminate flag false gives a percentage bar starting at 0.
        notification.contentView.setProgressBar(R.id.notification_progress_layout_pb,
                100, 0, false);
        notification.contentView.setTextViewText(R.id.notification_progress_layout_tv_title, title);


            Intent intent = new Intent(mContext, DownLoadActivity.class);
            // NEW_TASK lets the activity start from this notification outside an existing activity
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            notification.contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return notification;
    }

}
