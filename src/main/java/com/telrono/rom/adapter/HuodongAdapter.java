/*
 * Binds a list of event records to rows showing the theme, date range, participant count, status
 * and an icon. getView reuses rows through a Holder tag and formats both dates with ROMConfig. It
 * maps the numeric status to a label and color, and loads the icon asynchronously, showing a
 * placeholder until the icon arrives.
 */
package com.telrono.rom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.Huodong;
import com.telrono.rom.util.AsyncImageLoader;
import com.telrono.rom.util.ROMConfig;

import java.util.List;

public class HuodongAdapter extends BaseAdapter {
	private List<Huodong> huodongs;
    private Context mContext;
	public HuodongAdapter(List<Huodong> huodongs, Context context) {
		super();
		this.huodongs = huodongs;
		this.mContext = context;
		// The inflater field is declared at the bottom of the class but must be set here, because
		// getView inflates new rows with it.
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
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.huodong_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_hdicon);
			holder.zhuti = (TextView) convertView.findViewById(R.id.hdzhuti);
			holder.date = (TextView) convertView.findViewById(R.id.hddate);
			holder.num = (TextView) convertView.findViewById(R.id.hdnum);
			holder.status = (TextView) convertView.findViewById(R.id.hdstatus);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Huodong huodong = huodongs.get(position);
		holder.zhuti.setText("活动主题: " +huodong.getName());
		holder.date.setText("活动日期: " +ROMConfig.formateHuodongZhongwen(huodong.getStartDate())
				+ "-" + ROMConfig.formateHuodongZhongwen(huodong.getEndDate()));
		holder.num.setText("参与人数: " +huodong.getPeople());
		// Status 0 is shown as not started in black, 1 as in progress in green, and 2 as ended in
		// red; any other value leaves the status text and color as they already were on the row.
		switch (huodong.getStatus()) {
		case 0:
			holder.status.setText("未开始");
			holder.status.setTextColor(Color.BLACK);
			break;
		case 1:
			holder.status.setText("进行中");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.green));
			break;
		case 2:
			holder.status.setText("已结束");
			holder.status.setTextColor(Color.RED);
			break;

		default:
			break;
		}
		// Unlike the ROM adapters, the image URL is used as given, without the ROM_PICTURE prefix,
		// and it also serves as the tag naming the row's wanted image.
		String fullUrl = huodong.getImageUrl();
		
		holder.imageView.setTag(fullUrl);
		holder.imageView.setImageResource(R.drawable.rom_200_200);
		final Holder holder1 = holder;

		Bitmap cachedImage = AsyncImageLoader.getInstance().loadDrawable(mContext,
				fullUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(String mUrl,
							Bitmap imageDrawable) {
						
						String tagUrl = (String) holder1.imageView.getTag();
							// Drops bitmaps for a row that has since been rebound to another URL;
							// the null check covers a row with no tag, and recycled bitmaps are
							// never set.
							if (tagUrl != null && tagUrl.equals(mUrl)) {
								if(imageDrawable!= null && imageDrawable.isRecycled()==false)
								holder1.imageView.setImageBitmap(imageDrawable);
							}
						
					}
				}, false);
		// An already cached bitmap is applied at once, under the same rule that recycled bitmaps
		// are skipped.
		if (cachedImage != null && cachedImage.isRecycled()==false)
			holder.imageView.setImageBitmap(cachedImage);
	return convertView;
	}

	static class Holder {

		TextView date;
        ImageView imageView;
		TextView zhuti;
		TextView num;
		TextView status;

	}

	private LayoutInflater inflater;
}
