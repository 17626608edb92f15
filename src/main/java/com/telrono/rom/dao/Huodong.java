/*
 * Holds one event as a Serializable bean, so it can travel in an Intent or Bundle extra. Every
 * field is a plain value: dates are Strings kept as given, Status and Type are unchecked ints, and
 * JoinThis defaults to false.
 */
package com.telrono.rom.dao;

import java.io.Serializable;

/**
 * 活动
 */
public class Huodong implements Serializable {

	/**
	 * Fixed at 1, so serialized forms stay readable after fields are added; removing or retyping
	 * fields would still make old forms fail.
	 */
	private static final long serialVersionUID = 1L;

	private int ID;
	private int Status;
	private int Type;
	private int SiteID;
	/**
	 * People is an int count with no range check and defaults to 0.
	 */
	private int People;
	private String Name;
	private String Content;
	private String Url;
	private String StartDate;
	private String EndDate;
	private String CreateDate;
	private String ImageUrl;
	private boolean JoinThis;
	/**
	 * ProductID is a String here, unlike the int ID.
	 */
	private String ProductID;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getSiteID() {
		return SiteID;
	}

	public void setSiteID(int siteID) {
		SiteID = siteID;
	}

	public int getPeople() {
		return People;
	}

	public void setPeople(int people) {
		People = people;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public boolean isJoinThis() {
		return JoinThis;
	}

	public void setJoinThis(boolean joinThis) {
		JoinThis = joinThis;
	}

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}
}
