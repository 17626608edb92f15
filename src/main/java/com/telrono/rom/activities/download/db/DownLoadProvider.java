/*
 * Serves the download table of a private SQLite database through the ContentResolver. Query,
 * update and delete pass a table URI straight to SQLite, while a row URI (CONTENT_URI plus an id)
 * is narrowed to that id by where and whereArgs. Writes call notifyChange and query cursors
 * register for notifications on their URI, so observers see rows change as they are written.
 */
package com.telrono.rom.activities.download.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 下载项记录的ContentProvider，EnqueueManager通过它读写下载表
 */
public class DownLoadProvider extends ContentProvider {

	public static final String AUTHORITY = "com.telrono.rom.download";

	/**
	 * Table URI; a row URI appends the numeric _id as one more path segment, which is what where
	 * and whereArgs detect.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DownLoad.TABLE_NAME);

	private DBHelper mDBHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		mDBHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mDBHelper.getReadableDatabase().query(DownLoad.TABLE_NAME, projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Lets views built on this cursor reload when notifyChange is later sent for this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The uri argument is not used here; the row always goes into the download table and the
		// returned URI is CONTENT_URI plus the new row id.
		long id = mDBHelper.getWritableDatabase().insert(DownLoad.TABLE_NAME, null, values);
		Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, id);
		// Notifies on the new row's URI rather than on the URI passed in.
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rows = mDBHelper.getWritableDatabase().update(DownLoad.TABLE_NAME, values,
				where(uri, selection), whereArgs(uri, selectionArgs));
		// Notifies on the URI given, whether or not any row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rows = mDBHelper.getWritableDatabase().delete(DownLoad.TABLE_NAME,
				where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * 单条记录的URI(CONTENT_URI/_id)在条件前加上 _id=?
	 */
	private static String where(Uri uri, String selection) {
		// A table URI has one path segment, the table name, so fewer than two means no id filter
		// is added.
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// Example: CONTENT_URI/7 with selection "status=?" becomes "_id=? and (status=?)"; the
		// parentheses keep an OR inside the caller's selection from escaping the id test.
		return TextUtils.isEmpty(selection) ? DownLoad._ID + "=?" : DownLoad._ID + "=? and (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		int length = selectionArgs == null ? 0 : selectionArgs.length;
		// The id goes first to match the leading _id=? placeholder: for CONTENT_URI/7 with args
		// {"2"} the result is {"7", "2"}, and with null args it is {"7"}.
		String[] args = new String[length + 1];
		args[0] = uri.getLastPathSegment();
		if (length > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, length);
		}
		return args;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			// Database version 1; onCreate builds the table only when the database file does not
			// exist yet.
			super(context, "downloadprovider.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is AUTOINCREMENT, so ids of deleted rows are not handed out again; the
			// byte-count INTEGER columns hold 64-bit values, matching the long fields.
			db.execSQL("CREATE TABLE " + DownLoad.TABLE_NAME + " ("
					+ DownLoad._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DownLoad.COLUMN_GAME_ID + " INTEGER, "
					+ DownLoad.COLUMN_NAME + " TEXT, "
					+ DownLoad.COLUMN_SIZE + " TEXT, "
					+ DownLoad.COLUMN_URI + " TEXT, "
					+ DownLoad.COLUMN_ICON_URL + " TEXT, "
					+ DownLoad.COLUMN_STATUS + " INTEGER, "
					+ DownLoad.COLUMN_PATH + " TEXT, "
					+ DownLoad.COLUMN_PKG_NAME + " TEXT, "
					+ DownLoad.COLUMN_VERSION + " TEXT, "
					+ DownLoad.COLUMN_TYPE + " TEXT, "
					+ DownLoad.COLUMN_CURRENT_BYTE + " INTEGER, "
					+ DownLoad.COLUMN_TOTAL_BYTE + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
