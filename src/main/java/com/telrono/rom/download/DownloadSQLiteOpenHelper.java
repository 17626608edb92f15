/*
 * Creates and upgrades the "download.db" SQLite database at schema version 3. onCreate builds the
 * downloads, phoneinfo, rominfos, pageinfo and titlenames tables. The downloads and rominfos
 * tables share one ROM column list. onUpgrade handles only the steps from version 1 or 2 to 3, and
 * does nothing for any other pair.
 */
package com.telrono.rom.download;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrono.rom.shares.XSharedPreferences;

public class DownloadSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";

	static final String DOWNLOAD_TABLE_NAME = "downloads";
	static final String PHONEINFO_TABLE_NAME = "phoneinfo";
	static final String PAGEINFO_TABLE_NAME = "pageinfo";
	static final String ROMINFOS_TABLE_NAME = "rominfos";

	static final String TITLENAMES_TABLE_NAME = "titlenames";
	static final String DOWNLOAD_TABLE_NAME_BACKUP = "downloads_backup";
	static final String TITLE = "title";

	/**
	 * A column fragment without CREATE or parentheses, appended into both the downloads and
	 * rominfos table definitions so that both carry the same ROM fields.
	 */
	private String createRominfo = "id integer,"
			+ "name varchar(100)," + "productId varchar(100),"
			+ "phoneId integer ," + "uiTypeId integer,"
			+ "uiType varchar(100)," + "tags varchar(100),"
			+ "star integer ," + "romFileSize varchar(100),"
			+ "editorSay varchar(100)," + "viewNums integer,"
			+ "downloadNums integer ," + "version varchar(100),"
			+ "language varchar(100)," + "createDate varchar(100),"
			+ "imageUrl varchar(100)," + "phoneName varchar(100) ,"
			+"description TEXT,"
			+ "requesturl varchar(100)";

	private String createPageinfo = "PageIndex integer ," + "PageSize integer ,"
			+ " PageCount integer," + "TotalCount integer,"
			+ "PageUrl varchar(100)," + "PhoneID integer," + "VerID integer ,"
			+ "VerName varchar(100)," + "UITypeID integer,"
			+ "UITypeName varchar(100)," + "KeyWord varchar(100),"
			+ "rom_Order integer ";

	private String createPhoneinfo_2 = "ManufacturerID INTEGER ," + "Name TEXT , "
			+ "ID INTEGER," + "RecoveryUrl TEXT,"
			+ "RecoveryVersion TEXT ," +"UpdateRecovery INTEGER ,"  +"RecoveryCMD TEXT, "+"RecoveryRebootCMD TEXT";


	/**
	 * Each downloads row holds the request URL, the target directory, the downloaded and total
	 * byte counts and the task id ahead of the shared ROM fields.
	 */
	private String createDownloads_2 = "CREATE TABLE if NOT EXISTS " + DOWNLOAD_TABLE_NAME + "(_id INTEGER primary key autoincrement , "
			+ "downloadUrl  varchar(100),"
			+"download_dir varchar(100),"
			+ "download_size INTEGER , "
			+ "total_size INTEGER , "
			+ "download_id INTEGER,"    
			+createRominfo+" )";
	
	
	
	private String createTitlenames = "CREATE TABLE if NOT EXISTS " + TITLENAMES_TABLE_NAME + "(_id INTEGER primary key autoincrement , "
			+ "title TEXT )" ;

	public DownloadSQLiteOpenHelper(Context context) {
		// Version 3 is what makes onUpgrade run on databases created at version 1 or 2.
		super(context, DB_NAME, null, 3);
		this.context=context;
	}

	/**
	 * Kept only so that onUpgrade can read the download directory preference.
	 */
	private Context context;
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createDownloads_2);
		db.execSQL("CREATE TABLE if NOT EXISTS " + PHONEINFO_TABLE_NAME+ "(_id INTEGER primary key autoincrement ,"
						+ createPhoneinfo_2 + " )");

		 db.execSQL("CREATE TABLE if NOT EXISTS " + ROMINFOS_TABLE_NAME + "(_id INTEGER primary key autoincrement , "
				 	+ "downloadUrl  varchar(100) ,"
					+ createRominfo
					+ " )");

		 db.execSQL("CREATE TABLE if NOT EXISTS " + PAGEINFO_TABLE_NAME + "(_id INTEGER primary key autoincrement ,"
				 + createPageinfo + " )");
		 
		 db.execSQL(createTitlenames);
		 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 1 database lacks the columns that onCreate now builds, so they are added. Rows
		// that already exist get download_dir set to the current "dir" preference. sqlEscapeString
		// wraps that value in single quotes and doubles any quote inside it, so it forms one SQL
		// literal.
		if ((oldVersion < newVersion) && (oldVersion == 1&&newVersion==3)) {
			String downpath = new XSharedPreferences(context, "phone_info").getString("dir");
			
			
			 db.execSQL("alter TABLE "+DOWNLOAD_TABLE_NAME+" add COLUMN download_dir varchar(100) default "+DatabaseUtils.sqlEscapeString(downpath));
			 db.execSQL("alter TABLE "+PHONEINFO_TABLE_NAME+" add COLUMN UpdateRecovery INTEGER");
			 db.execSQL("alter TABLE "+PHONEINFO_TABLE_NAME+" add COLUMN RecoveryCMD TEXT");
			 db.execSQL("alter TABLE "+PHONEINFO_TABLE_NAME+" add COLUMN RecoveryRebootCMD TEXT");
			 db.execSQL(createTitlenames);
			 System.out.println("1--->3");
		}
		// From version 2, only the titlenames table is created; the column additions above are not
		// repeated.
		if ((oldVersion < newVersion) &&(oldVersion == 2&&newVersion==3)) {
			 db.execSQL(createTitlenames);
	}
	}

}
