/*
 * Shows FileEntity items in a ListView, inflating one choose_itemlist row per entry with icon,
 * name, size, date and time. Rows are reused through convertView, and a ViewHolder stored as the
 * view's tag saves repeated findViewById lookups. Items come in through the base class's setList.
 */
package com.telrono.rom.flashrom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.rom.activities.R;

import java.util.ArrayList;

public class FileListAdapter extends BaseArrayListAdapter <FileEntity> {
	LayoutInflater inflater;
	
	public FileListAdapter(Activity context, ArrayList<FileEntity> fileEntityList, ListView listView) {
		super(context);
		
		// Goes through setList, so the list becomes the adapter's data and the view is notified.
		setList(fileEntityList);
		setListView(listView);
		
		inflater = LayoutInflater.from(context);
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the list directly, so it must be non-null whenever the ListView asks for a row.
		FileEntity fileEntity = getList().get(position);
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choose_itemlist, parent, false);
		}
		
		// Set on every call, so recycled rows get the same background as new ones.
		convertView.setBackgroundResource(R.drawable.listview_selector_white);
		// A freshly inflated row has no tag yet, so the holder is built once here and stored by
		// setTag below.
		holder = (ViewHolder)convertView.getTag();
		
		if (holder == null) {
			holder = new ViewHolder();
			holder.file_date = (TextView)(convertView.findViewById(R.id.file_date));
			holder.file_time = (TextView)(convertView.findViewById(R.id.file_time));
			holder.file_size = (TextView)(convertView.findViewById(R.id.file_size));
			holder.file_name = (TextView)(convertView.findViewById(R.id.file_name));
			holder.file_icon = (ImageView)(convertView.findViewById(R.id.file_icon));
		}
		
		// Visibility is set in both branches because a recycled row may still carry the previous
		// row's setting.
		if (fileEntity.isDirectory()) {
			holder.file_size.setVisibility(View.GONE);
		} else {
			holder.file_size.setVisibility(View.VISIBLE);
		}
		
		holder.file_icon.setImageResource(fileEntity.getIconResId());
		holder.file_size.setText(fileEntity.getSize());
		holder.file_name.setText(fileEntity.getName());
		holder.file_date.setText(fileEntity.getDate());
		holder.file_time.setText(fileEntity.getTime());
		
		convertView.setTag(holder);
		return convertView;
	}
	
	class ViewHolder {
		TextView file_date;
		TextView file_time;
		TextView file_size;
		TextView file_name;
		
		ImageView file_icon;
	}

}
