/*
 * Builds file paths under external storage for ROM and other downloads, creating missing parent
 * folders as a side effect, and shows or cancels a progress notification for a download. Callers
 * write to a ".temp" path and then call rename or renameZhuangjiFile to move it to its final name.
 * Percentages from getProgress match the 0–100 progress bar that showNotification draws.
 * getInstance lazily creates one shared instance.
 */
package com.telrono.rom.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.RemoteViews;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.DownloadInfo;
import com.telrono.rom.dao.RomInfo;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class DownloadUtils {

	private static DownloadUtils downloadUtils;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static DownloadUtils getInstance() {
		if (downloadUtils == null) {
			downloadUtils = new DownloadUtils();
		}
		return downloadUtils;
	}

	/**
	 * Returns <download_dir>/<id>.zip.temp for the ROM and creates its folder if needed; the
	 * context argument is not read.
	 */
	public File getRomTempFile(RomInfo romInfo, Context context) {
		File file = new File(romInfo.getDownload_dir(),
				romInfo.getId() + ".zip.temp");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	/**
	 * Only builds the path string; unlike FileUtil.getDefaultPath, it creates no folder.
	 */
	public String getDefaultDownloadPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory()).append(
				File.separator);
		sb.append("ROMZHIJIA");

		return sb.toString();

	}

	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Moves the temp file to the .zip path from getRomFile, and does nothing when no temp file
	 * exists.
	 */
	public void rename(RomInfo romInfo, Context context) {
		File file = getRomTempFile(romInfo, context);
		if (file.exists()) {
			file.renameTo(getRomFile(romInfo, context));
		}
	}

	public File getRomFile(RomInfo romInfo, Context context) {
		File file = new File(romInfo.getDownload_dir(), romInfo.getId()
				+ ".zip");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	/**
	 * Keeps everything after the last slash, so "a/b/r.zip" gives "r.zip"; with no slash,
	 * lastIndexOf returns -1, the start becomes 0 and the whole string comes back.
	 */
	public String getFilename(String downloadUrl) {
		return downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,
				downloadUrl.length());
	}

	/**
	 * Places the URL's file name in the SHUAJIZHUSHOU/DOWNLOADS folder and creates that folder if
	 * it is missing.
	 */
	public File getFile(String downloadUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory()).append(
				File.separator).append("SHUAJIZHUSHOU/DOWNLOADS").append(
				File.separator);

		File file = new File(sb.toString(), getFilename(downloadUrl));

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		return file;
	}

	/**
	 * Same layout as getFile, but in the SHUAJIZHUSHOU/guanggao folder.
	 */
	public File getGuanggaoFile(String downloadUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory()).append(
				File.separator).append("SHUAJIZHUSHOU/guanggao").append(
				File.separator);

		File file = new File(sb.toString(), getFilename(downloadUrl));

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		return file;
	}

	/**
	 * Same layout as getFile, but in the SHUAJIZHUSHOU/huodong folder.
	 */
	public File getHudongFile(String downloadUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory()).append(
				File.separator).append("SHUAJIZHUSHOU/huodong").append(
				File.separator);

		File file = new File(sb.toString(), getFilename(downloadUrl));

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		return file;
	}

	/**
	 * 赋值一个文件名称
	 */
	public File getZhuangjiFile(String downloadUrl, String name) {
		// The name is joined to the URL's file name with no separator, so name "x_" and a URL
		// ending in "/r.apk" give DOWNLOADS/x_r.apk.
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory()).append(
				File.separator).append("SHUAJIZHUSHOU/DOWNLOADS").append(
				File.separator).append(name).append(
				getFilename(downloadUrl));

		File file = new File(sb.toString());

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		return file;
	}

	
	/**
	 * Temp counterpart of getZhuangjiFile for the same arguments; renameZhuangjiFile relies on the
	 * two paths differing only by ".temp".
	 */
	public File getZhuangjiTemFile(String downloadUrl, String name) {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory()).append(
				File.separator).append("SHUAJIZHUSHOU/DOWNLOADS").append(
				File.separator).append(name).append(
				getFilename(downloadUrl)).append(".temp");

		File file = new File(sb.toString());
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		return file;
	}


	/**
	 * Renames without first checking whether the temp file exists.
	 */
	public void renameZhuangjiFile(String downloadUrl, String name) {
		File file = getZhuangjiTemFile(downloadUrl, name);
		file.renameTo(getZhuangjiFile(downloadUrl, name));

	}

	/**
	 * Posts under the download's notify id, so repeated calls with rising progress replace one
	 * notification instead of adding new ones.
	 */
	public void showNotification(DownloadInfo downloadInfo, Context context,
			int progress) {

		// 创建一个NotificationManager的引用
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 定义Notification的各种属性
		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = downloadInfo.getName() + "开始下载";
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示

		// The empty intent gives the notification a click action that names no target.
		Intent notificationIntent = new Intent(); // 点击该通知后要跳转的Activity
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Notification notification = new Notification(icon, tickerText, when);
		// 设置该通知的主要显示内容，一个view
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		// The bar's maximum is 100, so progress is expected as a percentage such as the integer
		// part of getProgress.
		contentView.setProgressBar(R.id.pb, 100, progress, false);
		contentView.setTextViewText(R.id.tv, getFilename(downloadInfo
				.getDownloadUrl()));
		notification.contentView = contentView;

		notification.contentIntent = contentIntent;

		// 把Notification传递给NotificationManager
		notificationManager.notify(downloadInfo.getNotifyId(), notification);

	}

	/**
	 * Takes the same id that showNotification posted under.
	 */
	public void deleteNotification(int notifyid, Context context) {
		// 删除该Notification
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyid);
	}

	/**
	 * Computes downloaded*100/total, rounded half-up to two decimals: 512 of 2048 gives 25.00, and
	 * 1 of 3 gives 33.33.
	 */
	public BigDecimal getProgress(long downloadedSize, long romSize) {
		BigDecimal b1 = BigDecimal.valueOf(downloadedSize);
		BigDecimal b2 = BigDecimal.valueOf(romSize);
		if (b2 != BigDecimal.valueOf(0)) {
			return b1.multiply(BigDecimal.valueOf(100)).divide(b2, 2,
					RoundingMode.HALF_UP);

		}
		// Zero with scale 2, which prints as 0.00.
		return BigDecimal.valueOf(0, 2);

	}

}
