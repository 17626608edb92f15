/*
 * Carries one APK download between ApkdownloadService and ApkDownloadThread. The service fills in
 * DownloadUrl, Name and DownloadFile before starting the thread, and its callbacks read
 * DownloadFile back to open the installer on completion or delete the file on error.
 */
package com.telrono.rom.dao;

import java.io.File;

/**
 * apk下载信息
 */
public class DownloadInfo {

	private String DownloadUrl;
	private String Name;
	private File DownloadFile;
	private int NotifyId;
	private boolean Show;
	private boolean Pause;
	private boolean Complete;
	/**
	 * Sizes are longs, so files larger than 2 GB fit; both are 0 until set.
	 */
	private long Totalsize;
	private long Downloadsize;

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public File getDownloadFile() {
		return DownloadFile;
	}

	public void setDownloadFile(File downloadFile) {
		DownloadFile = downloadFile;
	}

	public int getNotifyId() {
		return NotifyId;
	}

	public void setNotifyId(int notifyId) {
		NotifyId = notifyId;
	}

	public boolean isShow() {
		return Show;
	}

	public void setShow(boolean show) {
		Show = show;
	}

	public boolean isPause() {
		return Pause;
	}

	public void setPause(boolean pause) {
		Pause = pause;
	}

	public boolean isComplete() {
		return Complete;
	}

	public void setComplete(boolean complete) {
		Complete = complete;
	}

	public long getTotalsize() {
		return Totalsize;
	}

	public void setTotalsize(long totalsize) {
		Totalsize = totalsize;
	}

	public void setDownloadsize(long downloadsize) {
		Downloadsize = downloadsize;
	}
}
