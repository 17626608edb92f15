package com.telrono.rom.dao;

/**
 * 
  * @ClassName: PageInfo
  * @Description: 搜索页面信息
 */
public class PageInfo {
	/**
	 * Fields are package-private, so other classes in com.telrono.rom.dao can read and write them
	 * without going through the setters. Unlike MyPhoneInfo and RomInfo, this class is not
	 * Serializable.
	 */
	int PageIndex;							//页索引
	int PageSize;							//分页的页大小
	/**
	 * Stored as given. Nothing here derives it from TotalCount and PageSize, so each one has to be
	 * set on its own.
	 */
	int PageCount;							//总页数
	int TotalCount;							//总个数
	String PageUrl;							//用于绑定翻页控件的 Url
	int PhoneID;							//The Phone ID.
	int VerID;								//The Version ID.
	String VerName;                         //The Version Name.
	int UITypeID;							//The UI Type ID.
	String UITypeName;						//The UI Type Name.
	String KeyWord;							//The Key Word.
	/**
	 * A new instance starts at 0, which per the note beside it means descending.
	 */
	int Order;                              //0desc 1asc
	@Override
	public String toString() {
		return "PageInfo [PageIndex=" + PageIndex + ", PageSize=" + PageSize
				+ ", PageCount=" + PageCount + ", TotalCount=" + TotalCount
				+ ", PageUrl=" + PageUrl + ", PhoneID=" + PhoneID + ", VerID="
				+ VerID + ", VerName=" + VerName + ", UITypeID=" + UITypeID
				+ ", UITypeName=" + UITypeName + ", KeyWord=" + KeyWord
				+ ", Order=" + Order + "]";
	}
	public int getPageIndex() {
		return PageIndex;
	}
	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}
	public int getPageSize() {
		return PageSize;
	}
	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
	public int getPageCount() {
		return PageCount;
	}
	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}
	public int getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}
	public String getPageUrl() {
		return PageUrl;
	}
	public void setPageUrl(String pageUrl) {
		PageUrl = pageUrl;
	}
	public int getPhoneID() {
		return PhoneID;
	}
	public void setPhoneID(int phoneID) {
		PhoneID = phoneID;
	}
	public int getVerID() {
		return VerID;
	}
	public void setVerID(int verID) {
		VerID = verID;
	}
	public String getVerName() {
		return VerName;
	}
	public void setVerName(String verName) {
		VerName = verName;
	}
	public int getUITypeID() {
		return UITypeID;
	}
	public void setUITypeID(int uITypeID) {
		UITypeID = uITypeID;
	}
	public String getUITypeName() {
		return UITypeName;
	}
	public void setUITypeName(String uITypeName) {
		UITypeName = uITypeName;
	}
	public String getKeyWord() {
		return KeyWord;
	}
	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}
	public int getOrder() {
		return Order;
	}
	public void setOrder(int order) {
		Order = order;
	}
	
}
