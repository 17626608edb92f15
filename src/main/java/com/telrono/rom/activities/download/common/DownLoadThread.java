/*
 * Downloads one HTTP resource into a local file on its own thread, either from scratch or, when a
 * byte range is given and the server answers 206, by writing into the existing file from mStart
 * onward. Progress shows in a notification, through NotificationCompat.Builder when isHighVersion
 * is set and through the Notification's RemoteViews otherwise, and is saved to the download's
 * database row through EnqueueManager. The constructor registers mReceiver and posts the first
 * notification. run then connects, records the size, picks the writer and calls transferData,
 * which checks the pause and stop fields the receiver sets before writing each chunk. On a normal
 * finish the notification is completed, and for .apk URLs it is given an install action before
 * downLoadFinish marks the row done.
 */
package com.telrono.rom.activities.download.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.telrono.rom.activities.R;
import com.telrono.rom.activities.download.db.DownLoad;
import com.telrono.rom.activities.download.db.EnqueueManager;
import com.telrono.rom.util.Globals;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Each instance serves one download id and must be started, because only the finally block in run
 * unregisters the receiver that the constructor registers.
 */
public class DownLoadThread extends Thread {

	/**
	 * Milliseconds; transferData compares it with the elapsed time since the last report, so a
	 * report fires on the first chunk after more than one second.
	 */
	private static final long UPDATE_INTERVAL = 1000;
	/* 下载中 */
	public static final int NOTIFICATION_STATUS_FLAG_NORMAL = 1;
	/* 下载完成 */
	public static final int NOTIFICATION_STATUS_FLAG_DONE = 2;
	/* 下载出错 */
	public static final int NOTIFICATION_STATUS_FLAG_ERROR = -1;
	/* 下载暂停 */
	public static final int NOTIFICATION_STATUS_FLAG_PAUSE = -2;
	/* 下载删除 */
	public static final int NOTIFICATION_STATUS_FLAG_DELETE = -3;
	/* 下载未知错误 */
	public static final int NOTIFICATION_STATUS_FLAG_UNKOWN_ERROR = 3;
	/* 下载中文本 */
	public static final String NOTIFICATION_DOWNLOADING = "正在下载  ";
	/* 下载速度单位 KB/S */
	public static final String NOTIFICATION_DOWENLOAD_SPEED_UNITS = " KB/S";
	/* 下载文件大小单位 */
	public static final String NOTIFICATION_DOWENLOAD_FILESIZE_UNITS = " MB";

	public static final String NOTIFICATION_DOWNLOAD_DONE = "下载完成";

	public static final String NOTIFICATION_DOWNLOAD_ERROR = "下载出错";

	public static final String NOTIFICATION_DOWNLOAD_PAUSE = "下载已被暂停";

	public static final String NOTIFICATION_DOWNLOAD_DELETE = "下载已被删除";

	/**
	 * Action that other components broadcast to steer a running download; the extras keyed by the
	 * next two constants carry the target download id and the status code.
	 */
	public static final String RECEIVER_ACTION = "RECEIVER_THREAD";

	public static final String PARAMS_RECEIVER_DOWNLOADID = "receiver_downloadid";

	public static final String PARAMS_RECEIVER_STATUS = "receiver_status";

	public static final String NOTIFICATION_UNKOWN_ERROR = "下载出错,未知错误";

	private Context mContext;
	private String fileUrl;
	private String fileSavePath;
	private String fileName;
	private boolean isHighVersion;
	private EnqueueManager mEnqueueManager;
	private NotificationManager nm;
	private NotificationCompat.Builder mBuilder;
	private int mDownLoadID;
	/**
	 * Total length used for progress: the response's content length, or -1 if the server sent
	 * none, replaced by mEnd when a range request is honoured.
	 */
	private int fileSize;
	/**
	 * Byte count written so far; on a resumed download it is an absolute file offset that starts
	 * at mStart.
	 */
	private int progress;
	private String fileSizeM;
	/**
	 * Stays true unless transferData leaves its loop through a pause or stop command; run shows
	 * the finished state only when it is true.
	 */
	private boolean isFinish = true;
	private boolean isContinue = false;
	private long mStart;
	private long mEnd;
	private Notification notification;
	/**
	 * These two are written by mReceiver and read by transferData, both while holding this
	 * instance's monitor, so the download thread sees each command whole.
	 */
	private int mReceiverDownLoadID;
	private int mReceiverStatus;
	private boolean isApk = false;

	public DownLoadThread(Context context, String fileUrl,
			String fileSavePath, String fileName, boolean isHighVersion,
			NotificationManager nm, NotificationCompat.Builder builder,
			int downLoadID, long start, long end) {
		super();
		mContext = context;
		this.fileUrl = fileUrl;
		this.fileSavePath = fileSavePath;
		this.fileName = fileName;
		this.nm = nm;
		this.mBuilder = builder;
		mDownLoadID = downLoadID;
		this.isHighVersion = isHighVersion;
		mStart = start;
		mEnd = end;
		// Every database write in this class updates the row whose id is mDownLoadID.
		mEnqueueManager = new EnqueueManager(mContext.getContentResolver());
		IntentFilter filter = new IntentFilter(RECEIVER_ACTION);
		// Paired with unregisterReceiver in run's finally block; the Intent filter lets only
		// RECEIVER_ACTION broadcasts reach the receiver.
		mContext.registerReceiver(mReceiver, filter);
		// the low-version notification is only set by the other constructor
		if (isHighVersion && mBuilder != null) {
			notifyNotification(mDownLoadID, NOTIFICATION_STATUS_FLAG_NORMAL);
		}
	}

	public DownLoadThread(Context context, String fileUrl,
			String fileSavePath, String fileName, boolean isHighVersion,
			NotificationManager nm, int downLoadID, long start, long end,
			Notification notification) {
		// A null builder makes the delegated constructor skip its notification, and the
		// notification field is only assigned after it returns, so this constructor posts the
		// first notification itself.
		this(context, fileUrl, fileSavePath, fileName, isHighVersion, nm, null,
				downLoadID, start, end);
		this.notification = notification;
		notifyNotification(downLoadID, NOTIFICATION_STATUS_FLAG_NORMAL);
	}

	@Override
	public void run() {
		disableConnectionReuseIfNecessary();
		URL url;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		RandomAccessFile raf = null;
		File saveFile;
		try {
			url = new URL(fileUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// Connect or read stalls longer than ten seconds end in an IOException, which leads to
			// the error notification in the catch blocks.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			connection.setRequestMethod("GET");
			// A resume needs both bounds, e.g. mStart 1048576 and mEnd 5242880 send
			// "bytes=1048576-5242880"; a zero on either side downloads the whole file.
			if (mStart > 0 && mEnd > 0) {
				isContinue = true;
				connection.setRequestProperty("Range", "bytes=" + mStart + "-"
						+ mEnd);
			}
			connection.connect();
			// a server that ignores the range sends the whole file: write it from the start
			isContinue = isContinue && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
			fileSize = connection.getContentLength();
			if (isContinue) {
				// A resumed response's content length covers only the remaining bytes, so mEnd is
				// used as the total so that the absolute progress from mStart is measured against
				// the whole file.
				fileSize = (int) mEnd;
			}
			isApk = fileUrl.endsWith(".apk");
			// Total size, URI and path are recorded only for a fresh download whose length the
			// server reported.
			if (fileSize > 0 && !isContinue) {
				ContentValues values = new ContentValues();
				// 数据库更新文件大小
				values.put("TOTAL_BYTE", fileSize);
				// 数据库插入下载文件的uri
				String downLoadUri = StringUtil.getDownLoadUri(fileUrl);
				values.put("URI", downLoadUri);
				// 数据库插入文件路径
				values.put("PATH", fileSavePath);
				mEnqueueManager.update(values, mDownLoadID);
			}
			// Megabytes with two decimals, e.g. 5242880 bytes gives 5242880 / 1024 / 1024 =
			// "5.00"; a fixed locale keeps the decimal point a dot.
			fileSizeM = String.format(Locale.CHINA, "%.2f",
					(fileSize / 1024f / 1024f));
			bis = new BufferedInputStream(connection.getInputStream());
			// fileSavePath is the full file path; FileOutputStream truncates any existing file,
			// while the RandomAccessFile branch keeps its contents and writes from mStart.
			saveFile = new File(fileSavePath);
			if (!isHighVersion) {
				if (isContinue) {
					// Mode "rwd" makes every write of file content go to storage synchronously, so
					// no flush is needed in the resume loop.
					raf = new RandomAccessFile(saveFile, "rwd");
					raf.seek(mStart);
					transferData(bis, raf, isHighVersion);
					if (isFinish) {
						if (isApk) {
							// In the RemoteViews path, tapping the notification opens the package
							// installer on the saved file.
							notification.contentIntent = getInstallIntent();
							notification.contentView.setTextViewText(
									R.id.notification_progress_layout_tv_content,
									"点击安装");
							nm.notify(mDownLoadID, notification);
						} else {
							notifyLowVersionNotification(0, 100, fileSize,
									NOTIFICATION_STATUS_FLAG_DONE);
						}
						downLoadFinish();
					}
				} else {
					fos = new FileOutputStream(saveFile);
					transferData(bis, fos, isHighVersion);
					if (isFinish) {
						if (isApk) {
							notification.contentIntent = getInstallIntent();
							notification.contentView.setTextViewText(
									R.id.notification_progress_layout_tv_content,
									"点击安装");
							nm.notify(mDownLoadID, notification);
						} else {
							notifyLowVersionNotification(0, 100, fileSize,
									NOTIFICATION_STATUS_FLAG_DONE);
						}
						downLoadFinish();
					}
				}
				// Saves the last byte count even when the loop stopped on a command, so a later
				// resume can start from it.
				updateDataBaseProgress(progress);
			} else {
				if (isContinue) {
					raf = new RandomAccessFile(saveFile, "rwd");
					raf.seek(mStart);
					transferData(bis, raf, isHighVersion);
					if (isFinish) {
						if (isApk) {
							mBuilder.setContentIntent(getInstallIntent());
							mBuilder.setContentText("点击安装");
						} else {
							mBuilder.setContentText(getBuildNotificationContent(
									0, 100, fileSizeM + "",
									NOTIFICATION_STATUS_FLAG_DONE));
						}
						// Max and current progress are both the full byte count here, so the bar
						// is shown full.
						mBuilder.setProgress(fileSize, progress, false);
						nm.notify(mDownLoadID, mBuilder.build());
						downLoadFinish();
					}
				} else {
					fos = new FileOutputStream(saveFile);
					transferData(bis, fos, isHighVersion);
					if (isFinish) {
						if (isApk) {
							mBuilder.setContentIntent(getInstallIntent());
							mBuilder.setContentText("点击安装");
						} else {
							mBuilder.setContentText(getBuildNotificationContent(
									0, 100, fileSizeM + "",
									NOTIFICATION_STATUS_FLAG_DONE));
						}
						mBuilder.setProgress(fileSize, progress, false);
						nm.notify(mDownLoadID, mBuilder.build());
						downLoadFinish();
					}
				}
				updateDataBaseProgress(progress);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			notifyNotification(0, NOTIFICATION_STATUS_FLAG_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			notifyNotification(0, NOTIFICATION_STATUS_FLAG_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			notifyNotification(0, NOTIFICATION_STATUS_FLAG_UNKOWN_ERROR);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after the streams are closed whether the download finished, stopped or failed,
			// removing the receiver registered in the constructor.
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread while transferData runs
	 * on this thread; the shared monitor orders their access.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (DownLoadThread.this) {
				String action = intent.getAction();
				// each thread keeps only its own download's command
				if (RECEIVER_ACTION.equals(action) && intent.getIntExtra(PARAMS_RECEIVER_DOWNLOADID, -1) == mDownLoadID) {
					mReceiverDownLoadID = intent.getIntExtra(
							PARAMS_RECEIVER_DOWNLOADID, -1);
					mReceiverStatus = intent.getIntExtra(PARAMS_RECEIVER_STATUS,
							0);
					Globals.log("status:" + mReceiverStatus + ", downloadid:"
							+ mReceiverDownLoadID);
				}
			}
		}
	};

	/**
	 * Writes status value 3 to the row; for .apk files it also sends a broadcast through
	 * LocalBroadcastManager, which reaches only receivers in this app process, carrying the file
	 * name, path, id and APK type.
	 */
	private void downLoadFinish() {
		// 下载完成，更新值
		ContentValues values = new ContentValues();
		values.put("STATUS", 3);
		int updateStatusRow = mEnqueueManager.update(values, mDownLoadID);
		if (updateStatusRow >= 0) {
			Globals.log("update status SUCCESSFUL......");
			if (isApk) {
				Intent intent = new Intent("com.yunyou.youxihezi."
						+ "activities.download.common.Install");
				intent.putExtra("filename", fileName);
				intent.putExtra("filesavepath", fileSavePath);
				intent.putExtra("downloadid", mDownLoadID);
				intent.putExtra("type", DownLoad.Type.TYPE_APK);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		}
	}

	/**
	 * Reads the response in 2 KB chunks and writes each one, checking for a command before every
	 * write; counting starts at zero because the file was truncated.
	 */
	public void transferData(InputStream is, FileOutputStream fos,
			boolean isHighVersion) throws IOException {
		byte[] buffer = new byte[1024 * 2];
		int temp = 0;
		int current = 0;
		int size = 0;
		long mTime = 0;
		long startTime = System.currentTimeMillis();
		// The command check comes after the read but before the write, so on a break the chunk
		// just read is dropped and progress keeps the previous total.
		while ((temp = is.read(buffer)) != -1) {
			synchronized (this) {
				if (mDownLoadID == mReceiverDownLoadID) {
					isFinish = false;
					if (mReceiverStatus == NOTIFICATION_STATUS_FLAG_PAUSE) {
						notifyNotification(fileSize,
								NOTIFICATION_STATUS_FLAG_DELETE);
						break;
					} else if (mReceiverStatus == NOTIFICATION_STATUS_FLAG_DONE) {
						notifyNotification(fileSize,
								NOTIFICATION_STATUS_FLAG_PAUSE);
						break;
					}
				}
			}

			fos.write(buffer, 0, temp);
			fos.flush();
			current += temp;
			size += temp;
			progress = current;
			// mTime is 0 on the first pass, so no report is made until a chunk ends more than a
			// second after the window started.
			if (mTime > UPDATE_INTERVAL) {
				int value = StringUtil.getProgressValue(fileSize, current);
				// Bytes per millisecond is roughly KB/s, e.g. 2048000 bytes over 1024 ms gives
				// 2000, shown as "2000 KB/S".
				long speed = size / mTime;
				if (isHighVersion) {
					updateProgress(current, value, speed);
				} else {
					notifyLowVersionNotification((int) speed, value, fileSize,
							NOTIFICATION_STATUS_FLAG_NORMAL);
				}
				// Starts a new measuring window so that the next speed covers only bytes read
				// after this report.
				startTime = System.currentTimeMillis();
				size = 0;
				updateDataBaseProgress(progress);
			}
			// Reset after every written chunk, so a false value lasts only when the loop breaks
			// before reaching here.
			isFinish = true;
			mTime = System.currentTimeMillis() - startTime;
		}
		updateDataBaseProgress(progress);
	}

	public void transferData(InputStream is, RandomAccessFile raf,
			boolean isHighVersion) throws IOException {
		byte[] buffer = new byte[1024 * 2];
		int temp = 0;
		// Counts from mStart so that progress is the absolute offset, e.g. mStart 1048576 plus one
		// 2048-byte chunk gives 1050624.
		int current = (int) mStart;
		int size = 0;
		long startTime = System.currentTimeMillis();
		long mTime = 0;
		while ((temp = is.read(buffer)) != -1) {
			synchronized (this) {
				if (mDownLoadID == mReceiverDownLoadID) {
					isFinish = false;
					if (mReceiverStatus == NOTIFICATION_STATUS_FLAG_PAUSE) {
						notifyNotification(fileSize,
								NOTIFICATION_STATUS_FLAG_DELETE);
						break;
					} else if (mReceiverStatus == NOTIFICATION_STATUS_FLAG_DONE) {
						notifyNotification(fileSize,
								NOTIFICATION_STATUS_FLAG_PAUSE);
						break;
					}
				}
			}
			raf.write(buffer, 0, temp);
			current += temp;
			size += temp;
			progress = current;
			if (mTime > UPDATE_INTERVAL) {
				int value = StringUtil.getProgressValue(fileSize, current);
				long speed = size / mTime;
				if (isHighVersion) {
					updateProgress(current, value, speed);
				} else {
					notifyLowVersionNotification((int) speed, value, fileSize,
							NOTIFICATION_STATUS_FLAG_NORMAL);
				}
				startTime = System.currentTimeMillis();
				size = 0;
				updateDataBaseProgress(progress);
			}
			mTime = System.currentTimeMillis() - startTime;
			isFinish = true;
		}
		updateDataBaseProgress(progress);
	}

	/**
	 * The column name is written as "CURRENT_BUTE" and has to match the database column exactly as
	 * spelled.
	 */
	private void updateDataBaseProgress(int progress) {
		ContentValues values = new ContentValues();
		values.put("CURRENT_BUTE", progress);
		int updateRow = mEnqueueManager.update(values, mDownLoadID);
		if (updateRow >= 0) {
			Globals.log("update data......");
		}
	}

	/**
	 * Only used in builder mode; the bar's maximum is fileSize and its position is the current
	 * byte count.
	 */
	private void updateProgress(int current, int value, long speed) {
		mBuilder.setContentText(getBuildNotificationContent(speed, value,
				fileSizeM + "", NOTIFICATION_STATUS_FLAG_NORMAL));
		mBuilder.setProgress(fileSize, current, false);
		nm.notify(mDownLoadID, mBuilder.build());
	}

	/**
	 * Sets a process-wide system property, so on those old API levels it affects every
	 * HttpURLConnection in the app, not just this download.
	 */
	public static void disableConnectionReuseIfNecessary() {
		// turn off HTTP keep-alive below API level 8
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * For a running download with speed 2000, 40 percent and "5.00" it builds the downloading
	 * label followed by "2000 KB/S   40%  5.00 MB"; the other statuses give a fixed label, and an
	 * unmatched status gives an empty string.
	 */
	public String getBuildNotificationContent(long speed, int percentage,
			String fileSize, int status) {
		StringBuilder sb = new StringBuilder();
		switch (status) {
		case NOTIFICATION_STATUS_FLAG_NORMAL:
			sb.append(NOTIFICATION_DOWNLOADING).append(speed)
					.append(NOTIFICATION_DOWENLOAD_SPEED_UNITS);
			sb.append("   ").append(percentage).append("%").append("  ")
					.append(fileSize).append(NOTIFICATION_DOWENLOAD_FILESIZE_UNITS);
			break;
		case NOTIFICATION_STATUS_FLAG_DONE:
			sb.append(NOTIFICATION_DOWNLOAD_DONE);
			break;
		case NOTIFICATION_STATUS_FLAG_ERROR:
			sb.append(NOTIFICATION_DOWNLOAD_ERROR);
			// Building the error text also writes the paused status to the database, so calling
			// this method with the error flag changes stored state.
			stopDonwLoad();
			break;
		case NOTIFICATION_STATUS_FLAG_PAUSE:
			sb.append(NOTIFICATION_DOWNLOAD_PAUSE);
			break;
		case NOTIFICATION_STATUS_FLAG_DELETE:
			sb.append(NOTIFICATION_DOWNLOAD_DELETE);
			break;
		case NOTIFICATION_STATUS_FLAG_UNKOWN_ERROR:
			sb.append(NOTIFICATION_UNKOWN_ERROR);
			break;
		default:
			break;
		}
		return sb.toString();
	}

	/**
	 * Logs only when the update reports at least one changed row.
	 */
	private void stopDonwLoad() {
		ContentValues values = new ContentValues();
		values.put("STATUS", DownLoad.Status.STATUS_PAUSED);
		int updateRow = mEnqueueManager.update(values, mDownLoadID);
		if (updateRow > 0) {
			Globals.log("Status.STATUS_PAUSED：：：" + mDownLoadID);
		}
	}

	/**
	 * Shows the status text with zero speed and percentage and an empty bar whose maximum is
	 * fileSize; an empty fileSizeM is shown as "0".
	 */
	private void notifyHighVersionNotification(Serializable speed,
			Serializable percent, int fileSize, int status) {
		mBuilder.setContentText(getBuildNotificationContent(0, 0,
				TextUtils.isEmpty(fileSizeM) ? "0" : fileSizeM, status));
		mBuilder.setProgress(fileSize, 0, false);
		nm.notify(mDownLoadID, mBuilder.build());
	}

	/**
	 * percent must be a boxed Integer or the cast throws ClassCastException; speed is appended
	 * through its string form. The two text views hold the status line and the percent and size
	 * line.
	 */
	private void notifyLowVersionNotification(Serializable speed,
			Serializable percent, int fileSize, int status) {
		int value = (Integer) percent;
		switch (status) {
		case NOTIFICATION_STATUS_FLAG_NORMAL:
			StringBuilder sb = new StringBuilder();
			sb.append(NOTIFICATION_DOWNLOADING).append(speed)
					.append(NOTIFICATION_DOWENLOAD_SPEED_UNITS);
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content,
					sb.toString());
			sb.delete(0, sb.length());
			sb.append(value).append("%  ")
					.append(TextUtils.isEmpty(fileSizeM) ? "0" : fileSizeM)
					.append(NOTIFICATION_DOWENLOAD_FILESIZE_UNITS);
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content2,
					sb.toString());
			notification.contentView.setProgressBar(
					R.id.notification_progress_layout_pb, fileSize,
					value, false);
			break;
		case NOTIFICATION_STATUS_FLAG_DONE:
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content,
					NOTIFICATION_DOWNLOAD_DONE);
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(
					R.id.notification_progress_layout_pb, fileSize,
					value, false);
			break;
		case NOTIFICATION_STATUS_FLAG_ERROR:
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content,
					NOTIFICATION_DOWNLOAD_ERROR);
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(
					R.id.notification_progress_layout_pb, 0, 0, false);
			// Only the error case writes the paused status; the unknown-error case clears the bar
			// the same way but leaves the database alone.
			stopDonwLoad();
			break;
		case NOTIFICATION_STATUS_FLAG_PAUSE:
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content,
					NOTIFICATION_DOWNLOAD_PAUSE);
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(
					R.id.notification_progress_layout_pb, fileSize,
					value, false);
			break;
		case NOTIFICATION_STATUS_FLAG_DELETE:
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content,
					NOTIFICATION_DOWNLOAD_DELETE);
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(
					R.id.notification_progress_layout_pb, fileSize,
					value, false);
			break;
		case NOTIFICATION_STATUS_FLAG_UNKOWN_ERROR:
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content,
					NOTIFICATION_UNKOWN_ERROR);
			notification.contentView.setTextViewText(
					R.id.notification_progress_layout_tv_content2, "");
			notification.contentView.setProgressBar(
					R.id.notification_progress_layout_pb, 0, 0, false);
			break;
		default:
			break;
		}
		// Posts for every status, including unmatched ones, reusing mDownLoadID so the same
		// notification is replaced.
		nm.notify(mDownLoadID, notification);
	}

	/**
	 * The percentage is worked out from the given fileSize and the current progress by StringUtil,
	 * and the mode chosen in the constructor picks which notification form is updated.
	 */
	private void notifyNotification(int fileSize, int status) {
		int percentage;
		percentage = StringUtil.getProgressValue(fileSize, progress);
		if (isHighVersion) {
			notifyHighVersionNotification(0, percentage, fileSize, status);
		} else {
			notifyLowVersionNotification(0, percentage, fileSize, status);
		}
	}

	/**
	 * ACTION_VIEW on the saved file with the APK MIME type opens the installer;
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from outside an activity, and
	 * FLAG_UPDATE_CURRENT refreshes any matching pending intent with request code 0.
	 */
	private PendingIntent getInstallIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(fileSavePath)),
				"application/vnd.android.package-archive");
		return PendingIntent
				.getActivity(mContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
