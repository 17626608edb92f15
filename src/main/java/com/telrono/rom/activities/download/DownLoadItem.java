/*
 * Mutable holder for one download entry. CrashApplication keeps these in a map keyed by download
 * id, and ROMActivity.stopAllDownload sets Status to DownLoad.Status.STATUS_PAUSED on an item
 * while writing the same status to that item's queue row, so the two are expected to agree.
 */
package com.telrono.rom.activities.download;

/**
 * 下载项
 */
public class DownLoadItem {

	private int ID;
	private int RomID;
	private String Name;
	private String PkgName;
	private String IconUrl;
	/**
	 * Size is a String, separate from the numeric byte counts in CurrentByte and TotalByte.
	 */
	private String Size;
	private String Uri;
	private String Version;
	private String Type;
	private String Path;
	/**
	 * Holds DownLoad.Status values such as STATUS_RUNNING or STATUS_PAUSED, the same values stored
	 * in the status column of the download table.
	 */
	private int Status;
	/**
	 * Longs, so byte counts past 2 GB fit; nothing here derives Progress from them, so callers set
	 * all three.
	 */
	private long CurrentByte;
	private long TotalByte;
	private int Progress;
	private boolean Show;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getRomID() {
		return RomID;
	}

	public void setRomID(int romID) {
		RomID = romID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPkgName() {
		return PkgName;
	}

	public void setPkgName(String pkgName) {
		PkgName = pkgName;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		Size = size;
	}

	public String getUri() {
		return Uri;
	}

	public void setUri(String uri) {
		Uri = uri;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public long getCurrentByte() {
		return CurrentByte;
	}

	public void setCurrentByte(long currentByte) {
		CurrentByte = currentByte;
	}

	public long getTotalByte() {
		return TotalByte;
	}

	public void setTotalByte(long totalByte) {
		TotalByte = totalByte;
	}

	public int getProgress() {
		return Progress;
	}

	public void setProgress(int progress) {
		Progress = progress;
	}

	public boolean isShow() {
		return Show;
	}

	public void setShow(boolean show) {
		Show = show;
	}
}
