/*
 * Wraps one writable SQLite database, opened through DownloadSQLiteOpenHelper in the constructor,
 * and forwards table creation and dropping, queries, inserts, updates, deletes and transactions to
 * it. getInstance hands out one shared object. The data methods log and return null or -1 when the
 * database handle is null. A transaction runs beginTransaction, the writes, commit, then
 * endTransaction; ending without commit rolls the writes back.
 */
package com.telrono.rom.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DownloadDB {

	/**
	 * Set by the first getInstance call and reused after that, so the Context passed to later
	 * calls is ignored.
	 */
	static DownloadDB mInstance = null;
	private DownloadSQLiteOpenHelper mSQLiteOpenHelper = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private String TAG = "InfoStorage";

	public DownloadDB(Context aContext) {
		mSQLiteOpenHelper = new DownloadSQLiteOpenHelper(aContext);
		// Opened once here; every method reuses this handle until finalize closes it.
		mSQLiteDatabase = mSQLiteOpenHelper.getWritableDatabase();
	}

	public static DownloadDB getInstance(Context aContext) {

		if (mInstance == null) {
			mInstance = new DownloadDB(aContext);
		}

		return mInstance;
	}

	// 删除表
	public void ClearTable(String aTableName) {
		if (mSQLiteDatabase != null) {
			// IF EXISTS makes dropping a table that does not exist do nothing instead of failing.
			mSQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + aTableName);
		}		
	}

	/** * 创建表 */
	public boolean CreateTable(String aSql) {
		boolean ret = false;
		// Null or empty SQL and any SQL error both return false; a null database also returns
		// false, but without logging.
		if (aSql != null && aSql.length() > 0) {
			if (mSQLiteDatabase != null) {
				try {
					mSQLiteDatabase.execSQL(aSql);
					ret = true;
				} catch (Exception e) {
					ret = false;
					Log.e(TAG, "createDB failed: " + e.getMessage());
				}
			}
		} else {
			ret = false;
			Log.e(TAG, "createDB failed: sql == null");
		}
		return ret;
	}

	//查询数据
	public Cursor query(String aTable, String aSelection, String[] aSelectionArgs, String aOrderBy) {
		Cursor cursor = null;
		if (mSQLiteDatabase != null) {
			// A null column list returns all columns, with no grouping or having clause.
			cursor = mSQLiteDatabase.query(aTable, null, aSelection, aSelectionArgs, null, null,
					aOrderBy);
		} else {
			Log.e(TAG, "query failed:  [" + aTable + "] mSQLiteDatabase == null");
		}
		return cursor;
	}
	
	//删除数据
	public int delete(String aTable, String aWhereClause, String[] aWhereArgs) { 
		int delete = -1;
		if (mSQLiteDatabase != null) {
			delete = mSQLiteDatabase.delete(aTable, aWhereClause, aWhereArgs);
		} else {
			Log.e(TAG, "delete failed: [" + aTable + "] mSQLiteDatabase == null");
		}
		return delete;
	}

	// 添加数据
	public long insert(String aTable, String aNullColumnHack, ContentValues aValues) {
		long insert = -1;
		if (mSQLiteDatabase != null) {
			// SQLiteDatabase.insert returns the new row ID, or -1 on error, so -1 here can mean
			// either an insert error or no database.
			insert = mSQLiteDatabase.insert(aTable, aNullColumnHack, aValues);
		} else {
			Log.e(TAG, "insert failed: [" + aTable + "] mSQLiteDatabase == null");
		}
		
		return insert;
	}
	
	//开始事务
	public void beginTransaction() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.beginTransaction();
		}
			
	}
	
	/** * 结束事务 */
	public void endTransaction() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.endTransaction();
		}
	}
	
	//事务处理 注意在数据执行后必须调用, 否则会回滚
	public void commit() {
		if (mSQLiteDatabase != null) {
			// This only marks the transaction as successful; endTransaction must still follow for
			// the writes to be committed.
			mSQLiteDatabase.setTransactionSuccessful();
		}
	}

	//更新数据
	public int update(String aTable, ContentValues aValues, String aWhereClause, String[] aWhereArgs) {
		int update = -1;
		if (mSQLiteDatabase != null) {
			update = mSQLiteDatabase.update(aTable, aValues, aWhereClause, aWhereArgs); 
		} else {
			Log.e(TAG, "update failed: [" + aTable + "] mSQLiteDatabase == null");
		}
		return update;
	}
	
	@Override
	protected final void finalize() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
			// Nulling the field stops a second close call.
			mSQLiteDatabase = null;
		}
	}

}
