/*
 * Base list adapter that keeps items in an ArrayList and leaves row building to subclasses through
 * getView. setList replaces the whole list and calls notifyDataSetChanged so the attached view
 * redraws. A null list counts as zero rows, and the ListView is stored only for others to fetch.
 */
package com.telrono.rom.flashrom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class BaseArrayListAdapter<T> extends BaseAdapter {

    protected Activity mContext;
    protected ArrayList<T> mList;
	protected ListView mListView;
    
    public BaseArrayListAdapter(Activity m){
        this.mContext = m;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
    public int getCount() {
        // A null list counts as an empty adapter instead of throwing.
        return mList == null ? 0 : mList.size();
    }
    @Override
    public Object getItem(int i) {
        return mList == null ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not tied to items once the list changes.
        return i;
    }

    public ArrayList<T> getList() {
        return mList;
    }

	public ListView getListView(){
		return mListView;
	}

    /**
     * Stores the caller's list reference, so a caller who later changes that list must call
     * notifyDataSetChanged.
     */
    public void setList(ArrayList<T> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    public void setList(T[] objects) {
        // Copies the array into a new list sized to fit, then goes through setList so the view is
        // notified.
        ArrayList<T> list = new ArrayList<T>(objects.length);
        for (int i = 0, size = objects.length; i < size; i++) {
            list.add(objects[i]);
        }
        this.setList(list);
    }
	public void setListView(ListView listview){
		this.mListView = listview;
	}
}
