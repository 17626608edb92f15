/*
 * Holds one participant record for an event, linked to it by HuoDongID and SiteID. Every field is
 * a plain value with no validation, and CreateDate is a String rather than a parsed date.
 */
package com.telrono.rom.dao;

/**
 * 活动参加者
 */
public class HuoDongUser {

	private int ID;
	private int SiteID;
	private int HuoDongID;
	/**
	 * ZhongJiang is a plain int; no values are defined or checked here.
	 */
	private int ZhongJiang;
	private String CreateDate;
	private String ProductID;
	private String UserName;
	/**
	 * Phone and DeviceID are kept as Strings, so leading zeros and formatting are preserved.
	 */
	private String Phone;
	private String DeviceID;
	private String Description;

	public void setID(int iD) {
		ID = iD;
	}

	public void setSiteID(int siteID) {
		SiteID = siteID;
	}

	public void setHuoDongID(int huoDongID) {
		HuoDongID = huoDongID;
	}

	public int getZhongJiang() {
		return ZhongJiang;
	}

	public void setZhongJiang(int zhongJiang) {
		ZhongJiang = zhongJiang;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}
}
