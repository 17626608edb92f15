/*
 * Shows download entries kept in a static list, where tapping a row expands it and collapses any
 * other expanded row. A broadcast receiver for the download action is registered in onCreate and
 * unregistered in onDestroy. Deletions arrive through onDelete. After each change the adapter is
 * told to redraw. Back needs two presses to exit.
 */
package com.telrono.rom.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.rom.adapter.DownloadAdapter;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.interfaces.OnDelete;

import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends ROMActivity implements AdapterView.OnItemClickListener, OnDelete{
	private ListView listView;
	/**
	 * Static, so the list outlives any single activity instance; the adapter wraps this same list
	 * object, so removals here show up after notifyDataSetChanged.
	 */
	public static List downloadItems = new ArrayList();
	DownloadAdapter adapter;
	/**
	 * While true, a back press only arms the exit and shows a toast; once false, the next back
	 * press exits.
	 */
	boolean exitArmed = true;
	String downloadUrl = "http://down.520apk.com/soft/kuaipaierweimaV2.08.apk"; 
	Handler handler = new ExitHandler(this);
	BroadcastReceiver downloadReceiver = new DownloadStateReceiver(this);
	
	@Override
	public final void onDelete(RomInfo romItem) {
		downloadItems.remove(romItem);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		listView = (ListView)findViewById(R.id.lv_rommarket);
		listView.setCacheColorHint(Color.TRANSPARENT);
		View v = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
		((TextView)v.findViewById(R.id.tv_empty)).setText("暂无下载数据");
		// setEmptyView only toggles visibility, so the empty view must first be added to the
		// list's parent to appear at all.
		ViewGroup parent =(ViewGroup) listView.getParent();
		parent.addView(v);
		listView.setEmptyView(v);
		adapter = new DownloadAdapter(this, downloadItems, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		IntentFilter ift = new IntentFilter("com.rom.download.receiver");
		registerReceiver(downloadReceiver, ift);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long index) {
		RomInfo romItem = (RomInfo) downloadItems.get(position);
		// only one item can be expanded at a time
		for(Object obj : downloadItems){
			RomInfo ri = (RomInfo)obj;
			// equals decides which entry is the tapped one.
			if(!romItem.equals(ri) && ri.isShow()){
				ri.setShow(false);
			}
		}
		if(romItem.isShow()){
			romItem.setShow(false);
		}else{
			romItem.setShow(true);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// a second back press within 3 seconds exits the app
			if(exitArmed){
				exitArmed = false;
				handler.sendEmptyMessageDelayed(-1, 3000);
				showToast(this, R.string.exist);
			}else{
				// Resources are released and activities finished before System.exit(0) ends the
				// process.
				releaseResources();
				finishActivities();
				System.exit(0);
			}
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on resume so changes made to the shared list while this screen was paused are
		// shown.
		adapter.notifyDataSetChanged();
	}
}
