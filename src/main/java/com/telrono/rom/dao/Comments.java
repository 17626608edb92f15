/*
 * Holds one user comment on a product. CommentsAdapter reads UserName, CreateDate and Content;
 * CreateDate is kept as a String and shown as given, without parsing.
 */
package com.telrono.rom.dao;

/**
 * 评论
 */
public class Comments {

	private int ID;
	private String ProductID;
	/**
	 * Star is a plain int with no range check.
	 */
	private int Star;
	private int UserID;
	private String UserName;
	private String DeviceID;
	private String Content;
	private String CreateDate;

	public void setID(int iD) {
		ID = iD;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public void setStar(int star) {
		Star = star;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
}
