/*
 * Defines the table name, column names, status codes and type codes for the download records.
 * Through BaseColumns the table also gets the standard _ID key. isCompleted maps a stored status
 * to finished or not.
 */
package com.telrono.rom.activities.download.db;

import android.provider.BaseColumns;

public class DownLoad implements BaseColumns {

	public static final String TABLE_NAME = "download_info";
	
	public static final String COLUMN_GAME_ID  ="GAME_ID";

	public static final String COLUMN_NAME = "NAME";

	public static final String COLUMN_SIZE = "SIZE";

	public static final String COLUMN_URI = "URI";
	
	public static final String COLUMN_ICON_URL  ="ICONURL";

	public static final String COLUMN_STATUS = "STATUS";

	public static final String COLUMN_PATH = "PATH";

	public static final String COLUMN_PKG_NAME = "PKG_NAME";

	public static final String COLUMN_VERSION = "VERSION";
	
	public static final String COLUMN_TYPE = "TYPE";
	
	public static final String COLUMN_CURRENT_BYTE = "CURRENT_BUTE";
	
	public static final String COLUMN_TOTAL_BYTE = "TOTAL_BYTE";

	public static boolean isCompleted(int status) {
		// Only STATUS_SUCCESSFUL (4) counts; paused, pending, running, failed and deleted all
		// return false.
		return status == Status.STATUS_SUCCESSFUL;
	}

	public static class Status {
		/** 删除 */
		public static final int STATUS_DELETEED = -2;
		/** 下载失败 */
		public static final int STATUS_FAILED = -1;
		/** 已暂停 */
		public static final int STATUS_PAUSED = 2;
		/** 等待中 */
		public static final int STATUS_PENDING = 3;
		/** 下载中 */
		public static final int STATUS_RUNNING = 1;
		/** 下载完成 */
		public static final int STATUS_SUCCESSFUL = 4;
	}
	
	/**
	 * DownloadService compares the broadcast "type" extra against TYPE_APK to decide whether to
	 * launch the installer.
	 */
	public static class Type{
		public static final int TYPE_APK  = 1;
		public static final int TYPE_PKG = 2;
	}

}
