/*
 * Binds a list of Comments to rows of the comments_item layout, with user name and creation date
 * in one text view and the comment body in another. The list is kept by reference, so a caller
 * that changes it must call notifyDataSetChanged.
 */
package com.telrono.rom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.Comments;

import java.util.List;

public class CommentsAdapter extends BaseAdapter {

	private List<Comments> comments;
	private LayoutInflater inflater;

	public CommentsAdapter(Context mContext, List<Comments> comments) {
		this.comments = comments;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A recycled row already carries its Holder as a tag, so the two findViewById lookups
		// happen only once per inflated row.
		if (convertView == null) {
			// Inflated with a null parent, so layout parameters on the item's root element are not
			// applied.
			convertView = inflater.inflate(R.layout.comments_item, null);
			holder = new Holder();
			holder.time_user = (TextView) convertView.findViewById(R.id.tv_time_user);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Comments comment = comments.get(position);
		// Name and date are joined by two spaces; a null value prints as "null".
		holder.time_user.setText(comment.getUserName() + "  " + comment.getCreateDate());
		holder.content.setText(comment.getContent());
		return convertView;
	}

	static class Holder {
		TextView time_user;
		TextView content;
	}
}
