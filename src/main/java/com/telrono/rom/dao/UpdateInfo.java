/*
 * Holds client update details: the latest Version as a String, text in UpdateInfo, whether the
 * update is Forced, the download location in NewVerDownload, and two counts. All are plain fields
 * with no checks.
 */
package com.telrono.rom.dao;

/**
 * 客户端更新信息
 */
public class UpdateInfo {

	private String Version;
	private String UpdateInfo;
	private boolean Forced;
	private String NewVerDownload;
	/**
	 * Both counts are plain ints and stay 0 until set.
	 */
	private int ManfacturerCount;
	private int PhoneCount;

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getUpdateInfo() {
		return UpdateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		UpdateInfo = updateInfo;
	}

	public boolean isForced() {
		return Forced;
	}

	public void setForced(boolean forced) {
		Forced = forced;
	}

	public String getNewVerDownload() {
		return NewVerDownload;
	}

	public void setNewVerDownload(String newVerDownload) {
		NewVerDownload = newVerDownload;
	}

	public int getManfacturerCount() {
		return ManfacturerCount;
	}

	public void setManfacturerCount(int manfacturerCount) {
		ManfacturerCount = manfacturerCount;
	}

	public int getPhoneCount() {
		return PhoneCount;
	}

	public void setPhoneCount(int phoneCount) {
		PhoneCount = phoneCount;
	}
}
