/*
 * Holds the display data for one row of a file list: name, size, date and time as preformatted
 * strings, path, a directory flag and an icon resource id. FileListAdapter reads these getters to
 * fill each row.
 */
package com.telrono.rom.flashrom;

public class FileEntity implements Comparable<FileEntity> {
	
	/**
	 * 文件名
	 */
	private String name;
	
	/**
	 * 文件大小
	 */
	private String size;
	
	/**
	 * 文件路径
	 */
	private String path;
	
	/**
	 * 文件日期
	 */
	private String date;
	
	/**
	 * 文件时间
	 */
	private String time;
	
	/**
	 * 是否为目录
	 */
	private boolean directory;
	
	/**
	 * 文件图标
	 */
	private Integer iconResId;

	
	public FileEntity() {
		super();
	}
	
	public FileEntity(String name, String size, String path, String date,
			String time, boolean directory, Integer iconResId) {
		super();
		this.name = name;
		this.size = size;
		this.path = path;
		this.date = date;
		this.time = time;
		this.directory = directory;
		this.iconResId = iconResId;
	}

	/**
	 * Every pair compares as equal, so a stable sort leaves entries in their existing order.
	 */
	@Override
	public int compareTo(FileEntity another) {
		return 0;
	}

	
	public String getDate() {
		return date;
	}

	/**
	 * Must be set before the entity is shown, because FileListAdapter passes it to
	 * setImageResource, which takes an int.
	 */
	public Integer getIconResId() {
		return iconResId;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getSize() {
		return size;
	}

	public String getTime() {
		return time;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public void setIconResId(Integer iconResId) {
		this.iconResId = iconResId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Sets the time value that getTime returns.
	 */
	public void setTimr(String time) {
		this.time = time;
	}

}
