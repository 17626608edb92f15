/*
 * Holds one feedback entry and its reply as a Serializable bean for Intent or Bundle extras.
 * Content, Contact and Reply are Strings, and the date is kept both as CreateDate and as
 * CreateDate_Json, each stored as given.
 */
package com.telrono.rom.dao;

import java.io.Serializable;

/**
 * 意见反馈
 */
public class YijianFanKui implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ID;
	private String Content;
	private String CreateDate;
	private String Contact;
	private String Reply;
	private String Name;
	/**
	 * Flag and Type are unchecked values that default to false and 0 until set.
	 */
	private boolean Flag;
	private int Type;
	private String CreateDate_Json;

	public void setID(int iD) {
		ID = iD;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public void setContact(String contact) {
		Contact = contact;
	}

	public String getReply() {
		return Reply;
	}

	public void setReply(String reply) {
		Reply = reply;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setFlag(boolean flag) {
		Flag = flag;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getCreateDate_Json() {
		return CreateDate_Json;
	}

	public void setCreateDate_Json(String createDate_Json) {
		CreateDate_Json = createDate_Json;
	}
}
