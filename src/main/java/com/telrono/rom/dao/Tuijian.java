/*
 * Carries one recommended item through listing, download and install: its store identity and
 * display data, the download URL and target File, byte counters, and flags for pause, completion,
 * download, update and install. Every member is a bare getter or setter, so no flag constrains
 * another, and callers must keep, for example, isComplete and downloadsize consistent themselves.
 * Being Serializable, the whole object, including its File, can be written out and read back.
 */
package com.telrono.rom.dao;

import java.io.File;
import java.io.Serializable;

/*
 * 推荐表保存的都是该类型
 */
public class Tuijian implements Serializable{
	
	private int ID;
    
	private String Name;
	
	private int Star;       //星星

    private String EditorSay;  //简单介绍
    
    private String DownloadUrl;//  下载的地址
    
    private boolean isDownload; //下载下来没
    
    private String imageUrl;   //图片名字
    
    private String ProductID;  //在商店的ID
    
    private boolean isUpdate;		//是不是需要更新
    
    /**
     * Goes with isUpdate, but neither setter touches the other, so both must be set together.
     */
    private String newVersion;		//要更新了新版本号
    
    private boolean isInstall;			//是不是安装好了
    
    /**
     * Set independently of downloadsize; a progress figure such as 512 of 2048 bytes giving 25% is
     * the caller's to compute, and totalsize reads 0 until set, so that division needs a zero
     * check.
     */
    private long totalsize;
    
    private File downloadFile;//下载下来文件的所在地址。和全路径

    public File getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(File downloadFile) {
		this.downloadFile = downloadFile;
	}

	/**
	 * Stored as given; nothing derives it from Name, so the two can disagree.
	 */
	private String NamePinYin;	
    
    private boolean isPause;                  //every rom has a state that if have pasueed, if true will not be downloaded.
    
    private boolean isComplete;               //if complete this download task, this will be true
	
    private long downloadsize;
    
    public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}

	public long getDownloadsize() {
		return downloadsize;
	}

	public void setDownloadsize(long downloadsize) {
		this.downloadsize = downloadsize;
	}

	public String getNamePinYin() {
		return NamePinYin;
	}

	public void setNamePinYin(String namePinYin) {
		NamePinYin = namePinYin;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public boolean isInstall() {
		return isInstall;
	}

	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getStar() {
		return Star;
	}

	public void setStar(int star) {
		Star = star;
	}

	public String getEditorSay() {
		return EditorSay;
	}

	public void setEditorSay(String editorSay) {
		EditorSay = editorSay;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}

	/**
	 * Serialized instances are checked against this value when read back, so changing it makes
	 * previously written objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
    
}
