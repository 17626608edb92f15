/*
 * Fills a ListView from a list of ZjUser entries. Each row shows the entry's content and its
 * creation date, formatted by ROMConfig.formateHuodongZhongwen.
 */
package com.telrono.rom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.ZjUser;
import com.telrono.rom.util.ROMConfig;

import java.util.List;

public class ZjUserAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied; getCount and getView read it on each call.
	 */
	private List<ZjUser> huodongs;
	private LayoutInflater inflater;
	
	public ZjUserAdapter(List<ZjUser> huodongs,Context mContext){
		this.huodongs=huodongs;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return huodongs.size();
	}

	@Override
	public Object getItem(int position) {
		return huodongs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;

		// Inflates zjuser_item once per new row and caches its two TextViews in a Holder on the
		// view's tag, which recycled rows reuse.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.zjuser_item,null);
			holder=new Holder();
			holder.time=(TextView) convertView.findViewById(R.id.zjdate);
			holder.content=(TextView) convertView.findViewById(R.id.zjcontent);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		ZjUser huodong = huodongs.get(position);
	
		holder.content.setText(huodong.getContent());
		holder.time.setText(ROMConfig.formateHuodongZhongwen(huodong.getCreateDate()));
		
		
		return convertView;
	
	}
	
	static class Holder{
		TextView content;
		TextView time;
	}

}
