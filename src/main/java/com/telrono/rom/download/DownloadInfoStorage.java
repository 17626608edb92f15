/*
 * Keeps download progress and cached catalog data in the tables of a DownloadDB, with one method
 * for each read or write. In the downloads table, rows are found by downloadUrl. addDownloadInfo
 * inserts a row with no bytes done, the two update methods then write download_size and
 * total_size, and the progress, count and list readers treat a row as complete when total_size > 0
 * and download_size equals it. The rominfos table caches ROM lists grouped by the request URL they
 * came from, pageinfo holds paging state, phoneinfo holds per-device recovery data, and titlenames
 * records titles already seen. Each reader closes its cursor before returning.
 */
package com.telrono.rom.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telrono.rom.dao.PageInfo;
import com.telrono.rom.dao.PhoneInfo;
import com.telrono.rom.dao.RomInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * getInstance hands out one lazily created instance, but the public constructor also allows
 * separate instances, each taking its DownloadDB from DownloadDB.getInstance.
 */
public class DownloadInfoStorage {
	Context mContext;
	DownloadDB mSqliteDB = null;
	/**
	 * Guards only updateDownloadInfoDownLenth; isExist is synchronized on the instance itself,
	 * which is a different lock.
	 */
	Object mSync = new Object();
	public DownloadInfoStorage(Context aContext) {
		mContext = aContext;
		mSqliteDB = DownloadDB.getInstance(aContext);
	}
	private static DownloadInfoStorage mInstance = null;
	/**
	 * The Context passed on the first call is kept for the life of the shared instance; arguments
	 * on later calls are ignored.
	 */
	public static DownloadInfoStorage getInstance(Context aContext){
		if(mInstance == null){
			mInstance = new DownloadInfoStorage(aContext);
		}
		return mInstance;
	}
	/**
	 * Returns download_size for downPath, or 0 when no row matches; if several rows share the URL,
	 * the loop leaves the value of the last one.
	 */
	public long getDownLength(String downPath) {
		long downlenth = 0;
		Cursor c = mSqliteDB.query("downloads", "downloadUrl = ?", new String[]{downPath}, null);
		if (c.moveToFirst()) {
			int index_downlenth = -1;
			do{
			index_downlenth = c.getColumnIndex("download_size");
			downlenth = c.getLong(index_downlenth);
			}while(c.moveToNext());
		}
		c.close();
		return downlenth;
	}
	public BigDecimal getProgress(String downPath) {
		// The result is 0.00 (zero with scale 2) when no row matches or when every matching row
		// still has total_size 0.
		BigDecimal progress = BigDecimal.valueOf(0,2);
		Cursor c = mSqliteDB.query("downloads", "downloadUrl = ?", new String[]{downPath}, null);
		if (c.moveToFirst()) {
			int index_downlenth = -1;
			int index_totallenth = -1;
			do{
				index_downlenth = c.getColumnIndex("download_size");
				index_totallenth = c.getColumnIndex("total_size");
				long downlenth = c.getLong(index_downlenth);
				long totallenth = c.getLong(index_totallenth);
				// A total of 0 means the size is not known yet, so such a row leaves the earlier
				// progress in place; otherwise the last matching row's value from DownloadUtils
				// wins.
				if (totallenth != 0) {
					progress = DownloadUtils.getInstance().getProgress(downlenth, totallenth);
				}
			} while (c.moveToNext());
		}
		c.close();
		return progress;
	}
	/**
	 * Inserts a row only when downloadUrl is not stored yet, starting download_size at 0 so
	 * progress begins from nothing. It returns true when the row already existed and nothing was
	 * written, and false when a row was just inserted.
	 */
	public boolean addDownloadInfo(RomInfo romInfo) {
		boolean cunzai = isExist(romInfo.getDownloadUrl());
		if(!cunzai){
		
		ContentValues aValues = new ContentValues();
		aValues.put("download_size", 0);
		aValues.put("downloadUrl", romInfo.getDownloadUrl());
		aValues.put("total_size", romInfo.getTotal_size());
		aValues.put("download_id", romInfo.getDownload_id());
		// Stored as it is. getAllDownloadInfos maps '_' back to '/' only in rows stored earlier
		// with each '/' as '_' (they hold no '/').
		aValues.put("download_dir", romInfo.getDownload_dir());
		
		aValues.put("id", romInfo.getId());
		aValues.put("name", romInfo.getName());
		aValues.put("productId", romInfo.getProductId());
		aValues.put("phoneId", romInfo.getPhoneId());
		aValues.put("uiTypeId", romInfo.getUiTypeId());
		aValues.put("uiType", romInfo.getUiType());
		aValues.put("tags", romInfo.getTags());
		aValues.put("star", romInfo.getStar());
		aValues.put("romFileSize", romInfo.getRomFileSize());
		aValues.put("editorSay", romInfo.getEditorSay());
		aValues.put("viewNums", romInfo.getViewNums());
		aValues.put("downloadNums", romInfo.getDownloadNums());
		aValues.put("version", romInfo.getVersion());
		aValues.put("language", romInfo.getLanguage());
		aValues.put("createDate", romInfo.getCreateDate());
		aValues.put("downloadUrl", romInfo.getDownloadUrl());
		aValues.put("imageUrl", romInfo.getImageUrl());
		
		aValues.put("phoneName", romInfo.getPhoneName());
		aValues.put("description", romInfo.getDescription());
		mSqliteDB.insert("downloads", null, aValues);
		
		}
		return cunzai;
		
	}

	/**
	 * Writes under mSync so that progress writers sharing this instance run one at a time; every
	 * row with the URL gets the new length.
	 */
	public void updateDownloadInfoDownLenth(String downPath, long downLength) {
		synchronized (mSync) {
			ContentValues values = new ContentValues();
			values.put("download_size", downLength);
			mSqliteDB.update("downloads", values, " downloadUrl = ? ", new String[]{downPath});
		}
	}

	/**
	 * Until this stores a non-zero total, getProgress stays at its default and the row never
	 * counts as complete in getCount or getAllDownloadInfos.
	 */
	public void updateDownloadInfoTotalLenth(String downPath, long total_size) {
		ContentValues values = new ContentValues();
		values.put("total_size", total_size);
		mSqliteDB.update("downloads", values, " downloadUrl = ? ", new String[]{downPath});
	}

	/**
	 * Returns total_size of the last row matching downPath, or 0 when there is none.
	 */
	public long getDownloadInfoTotalLenth(String downPath) {
		long totallenth = 0;
		Cursor c = mSqliteDB.query("downloads", "downloadUrl = ?", new String[]{downPath}, null);
		if (c.moveToFirst()) {
			int index_totallenth = -1;
			do{
			index_totallenth = c.getColumnIndex("total_size");
			totallenth = c.getLong(index_totallenth);
			}while(c.moveToNext());
		}
		c.close();
		return totallenth;
	}

	/**
	 * Removes every row for the URL, so it drops out of getCount and getAllDownloadInfos, and a
	 * later addDownloadInfo can insert it again.
	 */
	public void deleteDownloadInfo(String downPath) {
		mSqliteDB.delete("downloads", "downloadUrl = ?", new String[]{downPath});
	}

	/**
	 * addDownloadInfo relies on this to avoid a second row for the same URL; any matching row
	 * makes the result true.
	 */
	public synchronized boolean isExist(String downPath) {
		boolean isfirst = false;
		Cursor c = mSqliteDB.query("downloads", "downloadUrl = ?", new String[]{downPath}, null);
		if (c.moveToFirst()) {
			isfirst = true;
		}
		c.close();
		return isfirst;
	}
	// Returns the number of downloads that are not yet complete.
	public int getCount() {
		Cursor cursor = mSqliteDB.query("downloads", null, null, null);
		int i = 0;
		if (cursor.moveToFirst()) {
			int index_totalsize = -1;
			int index_download_size = -1;
			do{
			index_totalsize = cursor.getColumnIndex("total_size");
			index_download_size = cursor.getColumnIndex("download_size");
			long total_size = cursor.getLong(index_totalsize);
			long download_size = cursor.getLong(index_download_size);
			// Same completion rule as getAllDownloadInfos, so a row whose total is still 0 always
			// counts as unfinished.
			if(total_size > 0 && download_size == total_size){
				i = i + 1;
			}  
			}while (cursor.moveToNext());
		}
		// Subtracts the finished rows from all rows: with 5 rows, 2 of which have download_size
		// equal to a positive total_size, the result is 5 - 2 = 3.
		i = (cursor.getCount() - i);
		cursor.close();
		return i;
	}
	/**
	 * Rebuilds one RomInfo from each downloads row in cursor order and returns an empty list when
	 * the table is empty. Both the download fields and the catalog fields copied in by
	 * addDownloadInfo are restored.
	 */
	public List<RomInfo> getAllDownloadInfos(){
		List<RomInfo> downloadInfos = new ArrayList<RomInfo>();
		Cursor cursor = mSqliteDB.query("downloads", null, null, null);
		if (cursor.moveToFirst()) {
			int index_url = -1;
			int index_totalsize = -1;
			int index_download_id = -1;
			int index_download_size = -1;
			do {
				index_url = cursor.getColumnIndex("downloadUrl");
				index_totalsize = cursor.getColumnIndex("total_size");
				index_download_id = cursor.getColumnIndex("download_id");
				index_download_size = cursor.getColumnIndex("download_size");
				String urlString = cursor.getString(index_url);
				long total_size = cursor.getLong(index_totalsize);
				int download_id = cursor.getInt(index_download_id);
				long download_size = cursor.getLong(index_download_size);
				final RomInfo aRomInfo = new RomInfo();
				aRomInfo.setDownloadUrl(urlString);
				aRomInfo.setDownload_id(download_id);
				aRomInfo.setTotal_size(total_size);
				String download_dir = cursor.getString(cursor.getColumnIndex("download_dir"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int phoneId = cursor.getInt(cursor.getColumnIndex("phoneId"));
				int uiTypeId = cursor.getInt(cursor.getColumnIndex("uiTypeId"));
				int star = cursor.getInt(cursor.getColumnIndex("star"));
				int viewNums = cursor.getInt(cursor.getColumnIndex("viewNums"));
				int downloadNums = cursor.getInt(cursor.getColumnIndex("downloadNums"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String productId = cursor.getString(cursor.getColumnIndex("productId"));
				String uiType = cursor.getString(cursor.getColumnIndex("uiType"));
				String tags = cursor.getString(cursor.getColumnIndex("tags"));
				String language = cursor.getString(cursor.getColumnIndex("language"));
				String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
				String phoneName = cursor.getString(cursor.getColumnIndex("phoneName"));
				String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
				String downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				String editorSay = cursor.getString(cursor.getColumnIndex("editorSay"));
				String romFileSize = cursor.getString(cursor.getColumnIndex("romFileSize"));
				String description = cursor.getString(cursor.getColumnIndex("description"));
				// Every restored entry has notify switched on.
				aRomInfo.setNotify(true);
				
				// For example, a stored "sdcard_roms_a.zip" becomes "sdcard/roms/a.zip", while any
				// value that already has a '/' is kept unchanged.
				aRomInfo.setDownload_dir(download_dir.contains("/") ? download_dir : download_dir.replace("_", "/"));
				
				// complete stays at RomInfo's default unless the whole size is known and reached.
				if(total_size > 0 && download_size == total_size){
					aRomInfo.setComplete(true);
				}  
				aRomInfo.setId(id);
				aRomInfo.setPhoneId(phoneId);
				aRomInfo.setUiTypeId(uiTypeId);
				aRomInfo.setStar(star);
				aRomInfo.setViewNums(viewNums);
				aRomInfo.setDownloadNums(downloadNums);
				aRomInfo.setName(name);
				aRomInfo.setProductId(productId);
				aRomInfo.setUiType(uiType);
				aRomInfo.setTags(tags);
				aRomInfo.setLanguage(language);
				aRomInfo.setCreateDate(createDate);
				aRomInfo.setPhoneName(phoneName);
				aRomInfo.setImageUrl(imageUrl);
				// Reads the same column already set at the start of the loop, so the value does
				// not change.
				aRomInfo.setDownloadUrl(downloadUrl);
				aRomInfo.setVersion(version);
				aRomInfo.setEditorSay(editorSay);
				aRomInfo.setRomFileSize(romFileSize);
				aRomInfo.setDescription(description);
				downloadInfos.add(aRomInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return downloadInfos;
	}
	/**
	 * Adds one rominfos row per item, each tagged with requesturl so that getRomInfos can return
	 * the set later. Earlier rows are not removed, so repeated calls with the same URL add more
	 * rows unless deleteRominfos runs between them.
	 */
	public void addRominfos(
			List<RomInfo> romInfos,String requesturl) {
		for (RomInfo romInfo : romInfos) {
			ContentValues aValues = new ContentValues();
			aValues.put("id", romInfo.getId());
			aValues.put("name", romInfo.getName());
			aValues.put("productId", romInfo.getProductId());
			aValues.put("phoneId", romInfo.getPhoneId());
			aValues.put("uiTypeId", romInfo.getUiTypeId());
			aValues.put("uiType", romInfo.getUiType());
			aValues.put("tags", romInfo.getTags());
			aValues.put("star", romInfo.getStar());
			aValues.put("romFileSize", romInfo.getRomFileSize());
			aValues.put("editorSay", romInfo.getEditorSay());
			aValues.put("viewNums", romInfo.getViewNums());
			aValues.put("downloadNums", romInfo.getDownloadNums());
			aValues.put("version", romInfo.getVersion());
			aValues.put("language", romInfo.getLanguage());
			aValues.put("createDate", romInfo.getCreateDate());
			aValues.put("downloadUrl", romInfo.getDownloadUrl());
			aValues.put("imageUrl", romInfo.getImageUrl());
			aValues.put("phoneName", romInfo.getPhoneName());
			aValues.put("description", romInfo.getDescription());
			aValues.put("requesturl", requesturl);
			mSqliteDB.insert("rominfos", null, aValues);
		}
	}
	/**
	 * Takes the description from the first cached row with this productId, or "" when none exists.
	 */
	public String getDescription(String proId) {
		String des ="";
		Cursor cursor = mSqliteDB.query("rominfos", "productId = ?", new String[]{proId}, null);
		if(cursor.moveToFirst()){
			des = cursor.getString(cursor.getColumnIndex("description"));
		}
		cursor.close();
		return des;
	}
	/**
	 * Updates every cached row with this productId, whatever request URL it was stored under.
	 */
	public void updateRominfoDescription(String description,String productId) {
		ContentValues values = new ContentValues();
		values.put("description", description);
		mSqliteDB.update("rominfos", values, " productId = ?", new String[]{productId});
	}
	
	/**
	 * Returns rows stored under exactly this request URL, in cursor order, or an empty list.
	 * Download size and directory are not in this table, so those fields are left unset.
	 */
	public List<RomInfo> getRomInfos(String requestUrl) {
		List<RomInfo> romInfos = new ArrayList<RomInfo>();
		Cursor cursor = mSqliteDB.query("rominfos", "requesturl = ?", new String[]{requestUrl}, null);
		if (cursor.moveToFirst()) {
			do {
				final RomInfo aRomInfo = new RomInfo();
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int phoneId = cursor.getInt(cursor.getColumnIndex("phoneId"));
				int uiTypeId = cursor.getInt(cursor.getColumnIndex("uiTypeId"));
				int star = cursor.getInt(cursor.getColumnIndex("star"));
				int viewNums = cursor.getInt(cursor.getColumnIndex("viewNums"));
				int downloadNums = cursor.getInt(cursor.getColumnIndex("downloadNums"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String productId = cursor.getString(cursor.getColumnIndex("productId"));
				String uiType = cursor.getString(cursor.getColumnIndex("uiType"));
				String tags = cursor.getString(cursor.getColumnIndex("tags"));
				String language = cursor.getString(cursor.getColumnIndex("language"));
				String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
				String phoneName = cursor.getString(cursor.getColumnIndex("phoneName"));
				String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
				String downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				String editorSay = cursor.getString(cursor.getColumnIndex("editorSay"));
				String romFileSize = cursor.getString(cursor.getColumnIndex("romFileSize"));
				String description = cursor.getString(cursor.getColumnIndex("description"));
				
				aRomInfo.setId(id);
				aRomInfo.setPhoneId(phoneId);
				aRomInfo.setUiTypeId(uiTypeId);
				aRomInfo.setStar(star);
				aRomInfo.setViewNums(viewNums);
				aRomInfo.setDownloadNums(downloadNums);
				aRomInfo.setName(name);
				aRomInfo.setProductId(productId);
				aRomInfo.setUiType(uiType);
				aRomInfo.setTags(tags);
				aRomInfo.setLanguage(language);
				aRomInfo.setCreateDate(createDate);
				aRomInfo.setPhoneName(phoneName);
				aRomInfo.setImageUrl(imageUrl);
				aRomInfo.setDownloadUrl(downloadUrl);
				aRomInfo.setVersion(version);
				aRomInfo.setEditorSay(editorSay);
				aRomInfo.setRomFileSize(romFileSize);
				aRomInfo.setDescription(description);
				romInfos.add(aRomInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return romInfos;
	}
	/**
	 * Clears the whole cache for all request URLs.
	 */
	public void deleteRominfos() {
		mSqliteDB.delete("rominfos", null, null);
	}
	public void deletePageinfo() {
		mSqliteDB.delete("pageinfo", null, null);
	}
	/**
	 * Appends a row; because getPageinfo reads only the first row the cursor returns, calling
	 * deletePageinfo first makes the new values the ones read back.
	 */
	public void addPageinfos(PageInfo mPageInfo) {
		ContentValues aValues = new ContentValues();
		aValues.put("PageIndex", mPageInfo.getPageIndex());
		aValues.put("PageSize", mPageInfo.getPageSize());
		aValues.put("PageCount", mPageInfo.getPageCount());
		aValues.put("TotalCount", mPageInfo.getTotalCount());
		aValues.put("PageUrl", mPageInfo.getPageUrl());
		aValues.put("PhoneID", mPageInfo.getPhoneID());
		aValues.put("VerID", mPageInfo.getVerID());
		aValues.put("VerName", mPageInfo.getVerName());
		aValues.put("UITypeID", mPageInfo.getUITypeID());
		aValues.put("UITypeName", mPageInfo.getUITypeName());
		aValues.put("KeyWord", mPageInfo.getKeyWord());
		// The order value goes into the rom_Order column; ORDER is a reserved word in SQL.
		aValues.put("rom_Order", mPageInfo.getOrder());
		mSqliteDB.insert("pageinfo", null, aValues);
	}
	/**
	 * Returns null when the table is empty.
	 */
	public PageInfo getPageinfo() {
		PageInfo pageInfo = null;
		Cursor cursor = mSqliteDB.query("pageinfo", null, null, null);
		if(cursor.moveToFirst()){
			pageInfo = new PageInfo();
		    int pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
		    pageInfo.setPageIndex(pageIndex);
		    int PageSize = cursor.getInt(cursor.getColumnIndex("PageSize"));
		    pageInfo.setPageSize(PageSize);
		    int PageCount = cursor.getInt(cursor.getColumnIndex("PageCount"));
		    pageInfo.setPageCount(PageCount);
		    int TotalCount = cursor.getInt(cursor.getColumnIndex("TotalCount"));
		    pageInfo.setTotalCount(TotalCount);
		    int PhoneID = cursor.getInt(cursor.getColumnIndex("PhoneID"));
		    pageInfo.setPhoneID(PhoneID);
		    int VerID = cursor.getInt(cursor.getColumnIndex("VerID"));
		    pageInfo.setVerID(VerID);
		    String PageUrl = cursor.getString(cursor.getColumnIndex("PageUrl"));
		    pageInfo.setPageUrl(PageUrl);
		    String VerName =  cursor.getString(cursor.getColumnIndex("VerName"));
		    pageInfo.setVerName(VerName);
		    String UITypeName = cursor.getString(cursor.getColumnIndex("UITypeName"));
		    pageInfo.setUITypeName(UITypeName);
		    int UITypeID = cursor.getInt(cursor.getColumnIndex("UITypeID"));
		    pageInfo.setUITypeID(UITypeID);
		    int Order = cursor.getInt(cursor.getColumnIndex("rom_Order"));
		    pageInfo.setOrder(Order);
		    String KeyWord = cursor.getString(cursor.getColumnIndex("KeyWord"));
		    pageInfo.setKeyWord(KeyWord);
		}
		cursor.close();
		return pageInfo;
	}
	/**
	 * True when the phoneinfo table has at least one row, whatever its id.
	 */
	public boolean hasPhoneInfos() {
		boolean isfirst = false;
		Cursor cursor = mSqliteDB.query("phoneinfo", null, null, null);
		if(cursor.moveToFirst()){
			isfirst = true;
		}
		cursor.close();
		return isfirst;
	}
	/**
	 * Appends a row without checking for an existing one with the same ID.
	 */
	public void addPhoneinfos(PhoneInfo mPhoneInfo) {
		ContentValues aValues = new ContentValues();
		aValues.put("ManufacturerID", mPhoneInfo.getManufacturerID());
		aValues.put("Name", mPhoneInfo.getName());
		aValues.put("ID", mPhoneInfo.getID());
		aValues.put("RecoveryUrl", mPhoneInfo.getRecoveryUrl());
		aValues.put("RecoveryVersion", mPhoneInfo.getRecoveryVersion());
		// Stored inverted: 0 means the recovery should be updated, 1 means it should not.
		if(mPhoneInfo.isUpdateRecovery()){
			aValues.put("UpdateRecovery", 0);
		}else{
			aValues.put("UpdateRecovery", 1);
		}
		aValues.put("RecoveryCMD", mPhoneInfo.getRecoveryCMD());
		aValues.put("RecoveryRebootCMD", mPhoneInfo.getRecoveryRebootCMD());
		mSqliteDB.insert("phoneinfo", null, aValues);
	}
	public void deletePhoneinfos() {
		mSqliteDB.delete("phoneinfo", null, null);
	}
	/**
	 * SQLite column names are case-insensitive, so "id" here matches the "ID" column written by
	 * addPhoneinfos. Only identity, name and recovery URL and version are filled in; the command
	 * strings and the update flag have their own getters. Returns null when no row matches.
	 */
	public PhoneInfo getPhoneinfo(int id) {
		PhoneInfo phoneInfo = null;
		Cursor cursor = mSqliteDB.query("phoneinfo", "id = ?", new String[]{id + ""}, null);
		if(cursor.moveToFirst()){
			 phoneInfo = new PhoneInfo();
			 int ManufacturerID = cursor.getInt(cursor.getColumnIndex("ManufacturerID"));
			 int ID = cursor.getInt(cursor.getColumnIndex("ID"));
			 String Name = cursor.getString(cursor.getColumnIndex("Name"));
			 String RecoveryUrl = cursor.getString(cursor.getColumnIndex("RecoveryUrl"));
			 String RecoveryVersion = cursor.getString(cursor.getColumnIndex("RecoveryVersion"));
			 phoneInfo.setManufacturerID(ManufacturerID);
			 phoneInfo.setID(ID);
			 phoneInfo.setName(Name);
			 phoneInfo.setRecoveryUrl(RecoveryUrl);
			 phoneInfo.setRecoveryVersion(RecoveryVersion);
		}
		cursor.close();
		return phoneInfo;
	}
	/**
	 * Returns "" both when the phone is absent and when the stored command is null.
	 */
	public String getPhoneRecoveryCMD(int id) {
		String RecoveryCMD = "";
		Cursor cursor = mSqliteDB.query("phoneinfo", "id = ?", new String[]{id + ""}, null);
		if(cursor.moveToFirst()){
			 RecoveryCMD = cursor.getString(cursor.getColumnIndex("RecoveryCMD"));
			 if(RecoveryCMD == null){
				 RecoveryCMD = "";
			 }
		}
		cursor.close();
		return RecoveryCMD;
	}
	/**
	 * Same defaults as getPhoneRecoveryCMD: "" for a missing row or a null value.
	 */
	public String getPhoneRecoveryRebootCMD(int id) {
		String RecoveryRebootCMD = "";
		Cursor cursor = mSqliteDB.query("phoneinfo", "id = ?", new String[]{id + ""}, null);
		if(cursor.moveToFirst()){
			RecoveryRebootCMD = cursor.getString(cursor.getColumnIndex("RecoveryRebootCMD"));
			if(RecoveryRebootCMD == null){
				RecoveryRebootCMD = "";
			}
		}
		cursor.close();
		return RecoveryRebootCMD;
	}
	/**
	 * Returns null for a missing row, a null URL and an empty URL, so callers only need to test
	 * for null.
	 */
	public String getPhoneRecovery(int id) {
		String RecoveryUrl = null;
		Cursor cursor = mSqliteDB.query("phoneinfo", "id = ?", new String[]{id + ""}, null);
		if(cursor.moveToFirst()){
			RecoveryUrl = cursor.getString(cursor.getColumnIndex("RecoveryUrl"));
			if(RecoveryUrl == null || "".equals(RecoveryUrl)){
				RecoveryUrl = null;
			}
		}
		cursor.close();
		return RecoveryUrl;
	}
	/**
	 * Reverses the stored flag: 0 gives true and 1 gives false; a missing row or any other value
	 * gives false.
	 */
	public boolean getPhoneUpdateRecovery(int id) {
		boolean updateReco = false;
		Cursor cursor = mSqliteDB.query("phoneinfo", "id = ?", new String[]{id + ""}, null);
		if (cursor.moveToFirst()) {
			int UpdateRecovery = cursor.getInt(cursor.getColumnIndex("UpdateRecovery"));
			if (UpdateRecovery == 0) {
				updateReco = true;
			} else if (UpdateRecovery == 1) {
				updateReco = false;
			}
		}
		cursor.close();
		return updateReco;
	}
	/**
	 * Appends without checking for duplicates; getTitle lets a caller check first.
	 */
	public void addTitle(String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		mSqliteDB.insert("titlenames", null, values);
	}
	/**
	 * True only when a row holds exactly this title.
	 */
	public boolean getTitle(String newTitle) {
		boolean exists = false;
		Cursor cursor = mSqliteDB.query("titlenames", "title = ?", new String[]{newTitle}, null);
		if(cursor.moveToFirst()){
			exists = true;
		}
		cursor.close();
		return exists;
	}
}
