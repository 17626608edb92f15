/*
 * Holds one prize-winner record, linked by HuodongID to an event and by HudongUserID to a
 * participant, with its text Content and a String CreateDate kept as given.
 */
package com.telrono.rom.dao;

/**
 * 中奖用户
 */
public class ZjUser {

	private int ID;
	private int HuodongID;
	private int HudongUserID;
	private String Content;
	private String CreateDate;

	public void setID(int iD) {
		ID = iD;
	}

	public void setHuodongID(int huodongID) {
		HuodongID = huodongID;
	}

	public void setHudongUserID(int hudongUserID) {
		HudongUserID = hudongUserID;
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
