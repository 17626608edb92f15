/*
 * Lists ROM downloads read from the download provider, keeping one DownLoadItem per row id and
 * sharing each item through the CrashApplication download-item map. onResume adds rows not seen
 * before. A content observer on DownLoadProvider.CONTENT_URI and a connectivity-change receiver
 * both refresh path, URI, byte counts, status and progress of items already in that map. Tapping a
 * row toggles its expanded state, collapsing the last expanded row first, and back must be pressed
 * twice within three seconds to exit, which also kills the process.
 */
package com.telrono.rom.activities.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.activities.ROMActivity;
import com.telrono.rom.activities.download.common.StringUtil;
import com.telrono.rom.activities.download.db.DownLoadProvider;
import com.telrono.rom.application.CrashApplication;

import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends ROMActivity {

	private List<DownLoadItem> mDownLoadList;
	private ListView mListView;
	private DownLoadAdapter mDownLoadAdapter;
	/**
	 * Position of the last tapped row; starts at 0 and is bounds-checked against the list size
	 * before use.
	 */
	private int mExpandItemIndex;
	private long mExitTime;
	/**
	 * Row ids already in mDownLoadList, so repeated onResume queries do not add the same row
	 * twice.
	 */
	private List<Integer> mDownLoadIDs = new ArrayList<Integer>();
	private DownLoadContentObserver mContentObserver = new DownLoadContentObserver();

	private static final String RECEIVER_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the expanded row collapses it; tapping another row collapses the one at
			// mExpandItemIndex and expands the new one, so taps leave at most one row open.
			DownLoadItem item = mDownLoadList.get(position);
			if (item.isShow()) {
				item.setShow(false);
			} else {
				if (mExpandItemIndex <= mDownLoadList.size() - 1) {
					mDownLoadList.get(mExpandItemIndex).setShow(false);
				}
				item.setShow(true);
			}
			mExpandItemIndex = position;
			mDownLoadAdapter.notifyDataSetChanged();
			mDownLoadAdapter.notifyDataSetInvalidated();
		}
	};

	@Override
	protected void onStart() {
		// The second argument true also reports changes to descendant URIs. The observer is
		// unregistered in onDestroy and the receiver in onStop.
		getContentResolver().registerContentObserver(DownLoadProvider.CONTENT_URI,
				true, mContentObserver);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(RECEIVER_ACTION);
		registerReceiver(mReceiver, mFilter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(mReceiver);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		setupView();
		initData();
	}

	private void setupView() {
		mListView = (ListView) findViewById(R.id.lv_rommarket);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView = (ListView) findViewById(R.id.lv_rommarket);
		mListView.setCacheColorHint(Color.TRANSPARENT);

		// The empty view is added to the list's parent so it has a place in the layout;
		// setEmptyView then shows it while the adapter has no rows.
		View view = LayoutInflater.from(this)
				.inflate(R.layout.empty_view, null);
		((TextView) view.findViewById(R.id.tv_empty)).setText("暂无下载数据");
		((ViewGroup) mListView.getParent()).addView(view);
		mListView.setEmptyView(view);
	}

	/**
	 * 初始化下载列表和适配器
	 */
	private void initData() {
		mDownLoadList = new ArrayList<DownLoadItem>();
		mDownLoadAdapter = new DownLoadAdapter(this, mDownLoadList,
				mDownLoadEnqueue);
		mListView.setAdapter(mDownLoadAdapter);
	}

	/**
	 * 查询下载ROM数据
	 */
	private void queryDownLoadData() {
		Cursor cursor = mDownLoadEnqueue.query();
		// A null or empty cursor leaves the list unchanged; a non-null empty cursor is still
		// closed before returning.
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null)
				cursor.close();
			return;
		}
		// getColumnIndexOrThrow throws if the provider's result lacks any of these columns.
		int idindex = cursor.getColumnIndexOrThrow("_id");
		int nameIndex = cursor.getColumnIndexOrThrow("NAME");
		int gameidIndex = cursor.getColumnIndexOrThrow("GAME_ID");
		int pkgnameIndex = cursor.getColumnIndexOrThrow("PKG_NAME");
		int iconurlIndex = cursor.getColumnIndexOrThrow("ICONURL");
		int sizeIndex = cursor.getColumnIndexOrThrow("SIZE");
		int versionIndex = cursor.getColumnIndexOrThrow("VERSION");
		int pathIndex = cursor.getColumnIndexOrThrow("PATH");
		int uriIndex = cursor.getColumnIndexOrThrow("URI");
		int statusIndex = cursor.getColumnIndexOrThrow("STATUS");
		int typeIndex = cursor.getColumnIndexOrThrow("TYPE");
		int currentByteIndex = cursor.getColumnIndexOrThrow("CURRENT_BUTE");
		int totalByteIndex = cursor.getColumnIndexOrThrow("TOTAL_BYTE");
		while (cursor.moveToNext()) {
			DownLoadItem item = new DownLoadItem();
			item.setID(cursor.getInt(idindex));
			item.setName(cursor.getString(nameIndex));
			item.setRomID(cursor.getInt(gameidIndex));
			item.setPkgName(cursor.getString(pkgnameIndex));
			item.setIconUrl(cursor.getString(iconurlIndex));
			item.setSize(cursor.getString(sizeIndex));
			item.setVersion(cursor.getString(versionIndex));
			item.setPath(cursor.getString(pathIndex));
			item.setUri(cursor.getString(uriIndex));
			item.setStatus(cursor.getInt(statusIndex));
			item.setType(cursor.getString(typeIndex));
			item.setCurrentByte(cursor.getLong(currentByteIndex));
			item.setTotalByte(cursor.getLong(totalByteIndex));

			item.setStatus(cursor.getInt(statusIndex));
			
			// Progress is derived from total and current bytes by StringUtil.getProgressValue.
			int progress = StringUtil.getProgressValue(item.getTotalByte(),
					item.getCurrentByte());
			
			item.setProgress(progress);

			// New rows whose type is not "apk" are added once; putting them into the shared map is
			// what lets handleChangeData update them later.
			if (!mDownLoadIDs.contains(item.getID())
					&& !"apk".equals(item.getType())) {
				mDownLoadList.add(item);
				mDownLoadIDs.add(item.getID());
				CrashApplication.getDownLoadItem().put(item.getID(),item);
			}
		}
		cursor.close();
		mDownLoadAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		queryDownLoadData();
		super.onResume();
	}

	private class DownLoadContentObserver extends ContentObserver {

		public DownLoadContentObserver() {
			// The Handler binds to the thread that builds the activity's fields, so onChange runs
			// there and may touch views.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			handleChangeData();
		}

		/**
		 * Updates only rows whose id is already in the CrashApplication map; rows added since then
		 * wait for the next queryDownLoadData. The same objects sit in mDownLoadList, so
		 * notifyDataSetChanged shows the changed values.
		 */
		private void handleChangeData() {
			Cursor cursor = mDownLoadEnqueue.query();
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null)
					cursor.close();
				return;
			}
			int _id = cursor.getColumnIndex("_id");
			int pathIndex = cursor.getColumnIndexOrThrow("PATH");
			int uriIndex = cursor.getColumnIndexOrThrow("URI");
			int currentByteIndex = cursor.getColumnIndexOrThrow("CURRENT_BUTE");
			int totalByteIndex = cursor.getColumnIndexOrThrow("TOTAL_BYTE");

			int statusIndex = cursor.getColumnIndexOrThrow("STATUS");

			while (cursor.moveToNext()) {
				Integer downLoadID = cursor.getInt(_id);
				DownLoadItem di = CrashApplication.getDownLoadItem().get(downLoadID);
				if(di != null){
					di.setPath(cursor.getString(pathIndex));
					di.setUri(cursor.getString(uriIndex));
					di.setCurrentByte(cursor.getLong(currentByteIndex));
					di.setTotalByte(cursor.getLong(totalByteIndex));
					di.setStatus(cursor.getInt(statusIndex));

					int progress = StringUtil.getProgressValue(di.getTotalByte(),
							di.getCurrentByte());

					di.setProgress(progress);
				}
			}
			cursor.close();
			mDownLoadAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// The first press sets mExitTime to now plus 3000 ms and shows a toast; a second press
		// before that moment gives a negative difference and exits, e.g. presses at t and t+2000
		// give -1000.
		long mCurrentTime = System.currentTimeMillis();
		if (mCurrentTime - mExitTime < 0) {
			super.onBackPressed();
			android.os.Process.killProcess(android.os.Process.myPid());
			unregisterReceiver(mReceiver);
		} else {
			mExitTime = System.currentTimeMillis() + 3000l;
			showToast(this, R.string.exist);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String receirverAction = intent.getAction();
			// A connectivity change reruns the same refresh as the content observer.
			if (RECEIVER_ACTION.equals(receirverAction)) {
				mContentObserver.handleChangeData();
			}
		}
	};
}
