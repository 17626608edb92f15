/*
 * Reads and writes download records through a ContentResolver against
 * DownLoadProvider.CONTENT_URI, turning DownLoadItem objects into ContentValues and cursor rows
 * back into items. Many methods, including several lookups, call notifyChange so observers of that
 * URI refresh. Single-record methods append the id to the content URI. The other methods filter by
 * package name, type, status or game id. Every method that only checks or counts closes its
 * cursor, while the two query methods return an open cursor that the caller must close.
 */
package com.telrono.rom.activities.download.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telrono.rom.activities.download.DownLoadItem;

/**
 * 管理下载项数据库记录的类
 * 
 */
public class EnqueueManager {
    /**
     * Every call on this class goes through this resolver.
     */
    private ContentResolver mResolver;

    public EnqueueManager(ContentResolver resolver) {
        this.mResolver = resolver;
    }

    /**
     * Inserts a new record that always starts as STATUS_RUNNING and returns its id, parsed from
     * the last segment of the inserted URI; for example ".../7" gives 7.
     */
    public Long insertDownLoad(DownLoadItem item) {
        ContentValues value = new ContentValues();
        value.put(DownLoad.COLUMN_GAME_ID, item.getRomID());
        value.put(DownLoad.COLUMN_NAME, item.getName());
        value.put(DownLoad.COLUMN_SIZE, item.getSize());
        value.put(DownLoad.COLUMN_ICON_URL, item.getIconUrl());
        value.put(DownLoad.COLUMN_PKG_NAME, item.getPkgName());
        value.put(DownLoad.COLUMN_URI, item.getUri());
        value.put(DownLoad.COLUMN_VERSION, item.getVersion());
        value.put(DownLoad.COLUMN_TYPE, item.getType());
        value.put(DownLoad.COLUMN_STATUS, DownLoad.Status.STATUS_RUNNING);
        // 这个uri是域（DownLoadProvider.CONTENT_URI）＋对应的ID编号的一个合并
        Uri uri = mResolver.insert(DownLoadProvider.CONTENT_URI, value);

        notifyChange();

        // 取出此uri的最后的一个分段作为ID返回
        return Long.valueOf(uri.getLastPathSegment());
    }

    public Cursor query() {
        return mResolver.query(DownLoadProvider.CONTENT_URI, null, null, null, null);
    }
    
    /**
     * 根据指定的ID来更新数据
     */
    public int update(ContentValues values, int id) {
        // Targets one row by appending the id to the content URI, so no selection is passed.
        Uri uri = ContentUris.withAppendedId(DownLoadProvider.CONTENT_URI, id);
        notifyChange();
        return mResolver.update(uri, values, null, null);
    }
    
    /**
     * True if any row has this package name, whatever its status or type.
     */
    public boolean isDownLoaded(String pkgName) {
        String selection = DownLoad.COLUMN_PKG_NAME + "=?" ;

        boolean isDowndLoaded;
        Cursor c = mResolver.query(DownLoadProvider.CONTENT_URI, null, selection,
                new String[] { pkgName }, null);
        if (c != null && c.getCount() > 0) {
            isDowndLoaded = true;
        } else {
            isDowndLoaded = false;
        }
        if (c != null) {
            c.close();
        }
        return isDowndLoaded;
    }
    
    /**
     * 根据资源包名获取下载项记录
     * @param type　资源的类型
     */
    public DownLoadItem getDownLoadItem(String pkgName, int type) {
        notifyChange();
        DownLoadItem item = null;
        // Both package name and type must match; only the first matching row is read.
        String selection = DownLoad.COLUMN_PKG_NAME + "=? and "+DownLoad.COLUMN_TYPE +"=?";
        // Only four columns are fetched, so other fields of the returned item keep their defaults.
        Cursor c = mResolver.query(DownLoadProvider.CONTENT_URI, new String[] { 
                DownLoad._ID, DownLoad.COLUMN_NAME, DownLoad.COLUMN_PATH,DownLoad.COLUMN_STATUS }, selection, new String[] {
                pkgName, String.valueOf(type) }, null);
        if (c != null && c.getCount() > 0) {
            item = new DownLoadItem();
            c.moveToFirst();
            item.setID(c.getInt(c.getColumnIndex(DownLoad._ID)));
            item.setName(c.getString(c.getColumnIndex(DownLoad.COLUMN_NAME)));
            item.setPath(c.getString(c.getColumnIndex(DownLoad.COLUMN_PATH)));
            item.setStatus(c.getInt(c.getColumnIndex(DownLoad.COLUMN_STATUS)));
        }
        if (c != null) {
            c.close();
        }
        return item;
    }
    
    /**
     * 根据ID获取下载项
     */
    public DownLoadItem getDownLoadItem(int downloadID) {
        Uri uri = ContentUris.withAppendedId(DownLoadProvider.CONTENT_URI, downloadID);
        notifyChange();

        DownLoadItem item = null;
        // Filters twice on the id, once through the appended URI and once through the _ID
        // selection, and unlike the package lookup also reads the package name.
        Cursor c = mResolver.query(uri, new String[] { DownLoad._ID, DownLoad.COLUMN_NAME,
                DownLoad.COLUMN_PATH, DownLoad.COLUMN_STATUS, DownLoad.COLUMN_PKG_NAME }, DownLoad._ID + "=?",
                new String[] { String.valueOf(downloadID) }, null);
        if (c != null && c.getCount() > 0) {
            item = new DownLoadItem();
            c.moveToFirst();
            item.setID(c.getInt(c.getColumnIndex(DownLoad._ID)));
            item.setName(c.getString(c.getColumnIndex(DownLoad.COLUMN_NAME)));
            item.setPath(c.getString(c.getColumnIndex(DownLoad.COLUMN_PATH)));
            item.setStatus(c.getInt(c.getColumnIndex(DownLoad.COLUMN_STATUS)));
            item.setPkgName(c.getString(c.getColumnIndex(DownLoad.COLUMN_PKG_NAME)));
        }
        if (c != null) {
            c.close();
        }
        return item;
    }
    
    /**
     * 根据游戏ID检查是否存在指定下载状态的记录
     * @param gameID　游戏ID
     * @param status 下载状态
     */
    public boolean checkDownLoadStatus(int gameID, int status) {
        notifyChange();

        boolean isExist = false;
        // True if at least one row has both this status and this game id.
        Cursor c = mResolver.query(DownLoadProvider.CONTENT_URI, new String[] { DownLoad._ID },
                DownLoad.COLUMN_STATUS + "=? and "+ DownLoad.COLUMN_GAME_ID+"=?", new String[] { String.valueOf(status), String.valueOf(gameID) }, null);
        if (c != null && c.getCount() > 0) {
            isExist = true;
        }
        if (c != null) {
            c.close();
        }
        return isExist;
    }

    public boolean checkStatus(int id, int status) {
        Uri uri = ContentUris.withAppendedId(DownLoadProvider.CONTENT_URI, id);
        notifyChange();

        boolean isExist = false;
        // The id in the URI selects the row and the selection adds the status test, so this is
        // true only if that row has that status.
        Cursor c = mResolver.query(uri, new String[] { DownLoad._ID, DownLoad.COLUMN_STATUS },
                DownLoad.COLUMN_STATUS + "=?", new String[] { String.valueOf(status) }, null);
        if (c != null && c.getCount() > 0) {
            isExist = true;
        }
        if (c != null) {
            c.close();
        }
        return isExist;
    }
    
    /**
     * 删除指定ID的对应的纪录
     */
    public int deleteDownLoad(int downLoadID) {
        Uri uri = ContentUris.withAppendedId(DownLoadProvider.CONTENT_URI, downLoadID);
        notifyChange();

        // Returns the number of rows the provider reports deleted, 0 if the id was not found.
        return mResolver.delete(uri, null, null);
    }
    
    /**
     * 根据指定ＩＤ到数据库中取出记录
     * 
     * @param downloadID
     *            指定的downLoadTask 的ID
     * @return 返回所取出的结果集游标
     */
    public Cursor query(int downloadID) {
        Uri uri = ContentUris.withAppendedId(DownLoadProvider.CONTENT_URI, downloadID);
        notifyChange();

        return mResolver.query(uri, null, null, null, null);
    }

    /**
     * 查询下载的项数(下载状态的全部－不包括等待下载的项)
     */
    public int queryDownLoadCount() {
        // Counts every row whose status is not PENDING, including paused, failed and finished
        // ones.
        Cursor c = mResolver.query(DownLoadProvider.CONTENT_URI, null, DownLoad.COLUMN_STATUS + "<>?",
                new String[] { String.valueOf(DownLoad.Status.STATUS_PENDING) }, null);
        int count = 0;
        if (c != null && c.getCount() > 0) {
            count = c.getCount();
        }
        if (c != null) {
            c.close();
        }
        return count;
    }

    /**
     * 下载发生改动时需要调用此方法来通知更新
     */
    private void notifyChange() {
        // A null observer means no registered observer is skipped.
        mResolver.notifyChange(DownLoadProvider.CONTENT_URI, null);
    }

}
