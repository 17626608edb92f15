/*
 * Binds ROM market entries to list rows with a thumbnail, name, UI type, size, creation date and a
 * download button. getView recycles rows via a holder, stripes the background by row parity and
 * loads the thumbnail asynchronously. It asks an EnqueueManager built on the content resolver
 * whether the product is already downloaded, which decides between an enabled download button and
 * a disabled downloading state. Clicking hands the ROM to the DownLoadHelper singleton and
 * switches the row to the downloading look at once.
 */
package com.telrono.rom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.activities.download.DownLoadHelper;
import com.telrono.rom.activities.download.db.EnqueueManager;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.util.AsyncImageLoader;
import com.telrono.rom.util.ROMConfig;

import java.util.List;

public class RomInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<RomInfo> mRomInfos;
	private LayoutInflater inflater;
	/**
	 * Created once per adapter from the context's content resolver and queried by product id on
	 * every bind, so each getView call does one lookup.
	 */
	private EnqueueManager mDownLoadEnqueue;

	public RomInfoAdapter(Context aContext, List<RomInfo> aRomInfos) {
		super();
		mContext = aContext;
		mRomInfos = aRomInfos;
		inflater = LayoutInflater.from(mContext);
		mDownLoadEnqueue = new EnqueueManager(aContext.getContentResolver());
	}

	@Override
	public int getCount() {
		return mRomInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mRomInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RominfoHolder mRominfoHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rommarket_item, null);
			mRominfoHolder = new RominfoHolder();
			mRominfoHolder.iv_rom = (ImageView) convertView
					.findViewById(R.id.iv_rom);
			mRominfoHolder.tv_romname = (TextView) convertView
					.findViewById(R.id.tv_romname);
			mRominfoHolder.tv_rominfo = (TextView) convertView
					.findViewById(R.id.tv_rominfo);
			mRominfoHolder.tv_romversion = (TextView) convertView
					.findViewById(R.id.tv_romversion);
			mRominfoHolder.iv_download = (ImageView) convertView
					.findViewById(R.id.iv_download);
			mRominfoHolder.tv_percent = (TextView) convertView
					.findViewById(R.id.tv_percent);
			mRominfoHolder.ll_download = (LinearLayout) convertView
					.findViewById(R.id.ll_download);

			convertView.setTag(mRominfoHolder);
		} else {
			mRominfoHolder = (RominfoHolder) convertView.getTag();
		}
		// 背景颜色变化
		if (position % 2 == 1)// 如果是奇数行，
		{
			// Positions are zero-based, so the first row (0) gets the white selector and the
			// second (1) the gray one. The background is set on every bind because recycled rows
			// change position.
			convertView.setBackgroundResource(R.drawable.listview_selector_gray);// 改变背景颜色
		} else// 如果是偶数行
		{
			convertView.setBackgroundResource(R.drawable.listview_selector_white);// 改变背景颜色
		}
		final RomInfo mRomInfo = mRomInfos.get(position);
		String fullUrl = ROMConfig.ROM_PICTURE + mRomInfo.getImageUrl();
		// Same stale-image guard as the download list: the tag holds this row's URL, and the
		// callback sets a bitmap only if the tag still matches.
		mRominfoHolder.iv_rom.setTag(fullUrl);
		mRominfoHolder.iv_rom.setImageResource(R.drawable.rom_102_170);
		final RominfoHolder holder = mRominfoHolder;
		Bitmap cachedImage = AsyncImageLoader.getInstance().loadDrawable(mContext,
				fullUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(String mUrl, Bitmap imageDrawable) {
						String tagUrl = (String) holder.iv_rom.getTag();
						if ((imageDrawable != null) && tagUrl.equals(mUrl)) {
							holder.iv_rom.setImageBitmap(imageDrawable);
						}
					}
				}, false);
		if (cachedImage != null)
			mRominfoHolder.iv_rom.setImageBitmap(cachedImage);

		mRominfoHolder.tv_romname.setText(mRomInfo.getName());
		mRominfoHolder.tv_rominfo.setText(mContext.getString(R.string.uileixing)
				+ mRomInfo.getUiType()
				+ mContext.getString(R.string.daxiao)
				+ mRomInfo.getRomFileSize());
		// In this list the third text line shows the creation date rather than the version.
		mRominfoHolder.tv_romversion.setText(mContext.getString(R.string.riqi)
				+ mRomInfo.getCreateDate());
		// Both branches set the enabled state, icon, text and color, so a recycled row never keeps
		// another item's download state.
		if (!mDownLoadEnqueue.isDownLoaded(mRomInfo.getProductId())) {
			mRominfoHolder.ll_download.setEnabled(true);
			mRominfoHolder.iv_download.setBackgroundResource(R.drawable.link_dl);
			mRominfoHolder.tv_percent.setText(R.string.download);
			mRominfoHolder.tv_percent.setTextColor(mContext.getResources().getColor(R.color.blue));
		} else {
			mRominfoHolder.ll_download.setEnabled(false);
			mRominfoHolder.iv_download.setBackgroundResource(R.drawable.bt_download_unable_big);
			mRominfoHolder.tv_percent.setText(R.string.downloading);
			mRominfoHolder.tv_percent.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
		// The click starts the download and greys the icon and text right away but leaves
		// ll_download enabled; the disabled state comes only from the enqueue check on a later
		// bind.
		mRominfoHolder.ll_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoadHelper.getInstance(mContext).startDownload(mRomInfo);
				holder.iv_download.setBackgroundResource(R.drawable.bt_download_unable_big);
				holder.tv_percent.setText(R.string.downloading);
				holder.tv_percent.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		});
		return convertView;
	}

	/**
	 * Holds one row's child views and is stored as the row tag, so the lookups happen once per
	 * inflated row.
	 */
	static class RominfoHolder {
		private ImageView iv_rom;
		private TextView tv_romname;
		private TextView tv_rominfo;
		private TextView tv_romversion;
		private ImageView iv_download;
		private TextView tv_percent;
		private LinearLayout ll_download;
	}
}
