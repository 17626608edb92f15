package com.telrono.rom.dao;

import java.io.Serializable;

/**
 * 
  * @ClassName: RomInfo
 */
public class RomInfo implements Serializable{

	/**
	 * Part of the serialized form. Changing it breaks reading instances serialized under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;							//ROM ID.
	private String name;					//ROM Name.
	private String productId;				//The product id for the ROM in the app store.
	private int phoneId;					//The phone id for the ROM.
	private int uiTypeId;					//The ui type id for the ROM.
	private String uiType;					//The ui type for the ROM.
	private int romVersionId;				//ROM version id.
	private String tags;					//ROM tags.
	private int star;						//ROM rating.
	/**
	 * Held as text, apart from the numeric total_size below. Nothing here converts one to the
	 * other, so they are set independently.
	 */
	private String romFileSize;				//ROM file size.
	private String editorSay;				//The editor say for the ROM.
	private int viewNums;					//ROM views.
	private int downloadNums;				//ROM Downloads.
	private String version;					//ROM version.
	private String language;				//ROM language.
	private String createDate;				//ROM published date.
	private String downloadUrl;				//ROM download url.
	private String imageUrl;				//ROM icon url.
	private String phoneName;				//The phone name for the ROM.
	private String Description;             //Rom的描述
	private int download_id;                //download id
	/**
	 * pause and complete both start false, so a fresh instance is neither paused nor finished.
	 */
	private boolean pause;                  //every rom has a state that if have pasueed, if true will not be downloaded.
	private boolean complete;               //if complete this download task, this will be true
	/**
	 * The accessors for isShow, isDownload, isNotify and isWaiting drop the "is" (isShow/setShow).
	 * The bean properties are therefore "show", "download", "notify" and "waiting".
	 */
	private boolean isShow;					//查询网络的时候true的先显示
	private boolean isDownload;				//本地是否存在该下载的rom
	private boolean isNotify;				//是否显示过了
	/**
	 * The only field with an initializer. Every new RomInfo counts as waiting until
	 * setWaiting(false) is called, while the other flags start false.
	 */
	private boolean isWaiting = true;		//是不是有等待下载的任务
	private String download_dir;			//下载下来文件的所在地址。和全路径
	private boolean Error;                  //文件是不是坏的
	/**
	 * A long, so values above 2147483647, which an int would overflow, still fit.
	 */
	private long total_size;                //该rom文件的大小
	
	public long getTotal_size() {
		return total_size;
	}
	public void setTotal_size(long total_size) {
		this.total_size = total_size;
	}
	/**
	 * The capitalized field Error is exposed as the property "error" through isError and setError.
	 */
	public boolean isError() {
		return Error;
	}
	public void setError(boolean error) {
		Error = error;
	}
	public String getDownload_dir() {
		return download_dir;
	}
	public void setDownload_dir(String download_dir) {
		this.download_dir = download_dir;
	}
	public boolean isWaiting() {
		return isWaiting;
	}
	public void setWaiting(boolean isWaiting) {
		this.isWaiting = isWaiting;
	}
	public boolean isNotify() {
		return isNotify;
	}
	public void setNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public boolean isComplete() {
		return complete;
	}
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	public int getDownload_id() {
		return download_id;
	}
	public void setDownload_id(int download_id) {
		this.download_id = download_id;
	}
	public boolean isPause() {
		return pause;
	}
	public void setPause(boolean pause) {
		this.pause = pause;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public int getPhoneId() {
		return phoneId;
	}
	public void setPhoneId(int phoneId) {
		this.phoneId = phoneId;
	}
	public int getUiTypeId() {
		return uiTypeId;
	}
	public void setUiTypeId(int uiTypeId) {
		this.uiTypeId = uiTypeId;
	}
	public String getUiType() {
		return uiType;
	}
	public void setUiType(String uiType) {
		this.uiType = uiType;
	}
	public int getRomVersionId() {
		return romVersionId;
	}
	public void setRomVersionId(int romVersionId) {
		this.romVersionId = romVersionId;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public String getRomFileSize() {
		return romFileSize;
	}
	public void setRomFileSize(String romFileSize) {
		this.romFileSize = romFileSize;
	}
	public String getEditorSay() {
		return editorSay;
	}
	public void setEditorSay(String editorSay) {
		this.editorSay = editorSay;
	}
	public int getViewNums() {
		return viewNums;
	}
	public void setViewNums(int viewNums) {
		this.viewNums = viewNums;
	}
	public int getDownloadNums() {
		return downloadNums;
	}
	public void setDownloadNums(int downloadNums) {
		this.downloadNums = downloadNums;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getPhoneName() {
		return phoneName;
	}
	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	/**
	 * Static, so it returns the class constant rather than per-instance data.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
