/*
 * Holds one advertisement entry: an image URL, a target URL, a show flag and an integer type, each
 * a plain field set and read as is with no checks.
 */
package com.telrono.rom.dao;

/**
 * 广告
 */
public class Guanggao {

	private String ImageUrl;
	private String Url;
	private boolean IsShow;
	private int Type;

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public boolean isIsShow() {
		return IsShow;
	}

	public void setIsShow(boolean isShow) {
		IsShow = isShow;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
}
