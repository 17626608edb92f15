/*
 * Binds a list of ROM entries to download-manager rows. Each row shows the name, UI type, size,
 * version, a thumbnail, the progress and a download/pause toggle. getView recycles rows through a
 * holder and loads the thumbnail asynchronously. It also switches between the download panel and
 * the reflash panel depending on whether the item is complete. Click handlers open the details
 * screen, a flashing dialog or a delete dialog, or pause and resume downloads through the shared
 * download singleton. Pausing one item hands the slot to the first waiting item in list order via
 * autoDownload.
 */
package com.telrono.rom.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.rom.activities.R;
import com.telrono.rom.activities.RomdetailsActivity;
import com.telrono.rom.customview.DeleteDialog;
import com.telrono.rom.customview.ShuajiDialog;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.download.DownloadLenthImpl;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.interfaces.OnDelete;
import com.telrono.rom.util.AsyncImageLoader;
import com.telrono.rom.util.ROMConfig;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The backing list is held by reference, and count, items and autoDownload all read it
	 * directly, so changes to it reach the list view only after notifyDataSetChanged.
	 */
	private List<RomInfo> mRomInfos;
	private LayoutInflater inflater;
	/**
	 * Passed to every DeleteDialog this adapter creates; the adapter itself never calls it.
	 */
	private OnDelete mOnDelete;

	public DownloadAdapter(Context aContext, List<RomInfo> romInfos,
			OnDelete aOnDelete) {
		super();
		mContext = aContext;
		mRomInfos = romInfos;
		mOnDelete = aOnDelete;
		inflater = LayoutInflater.from(aContext);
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

	/**
	 * A fresh row is inflated and its child views are cached in a DownloadHolder stored as the
	 * view tag, while a recycled row reads that holder back. Every visible property is then reset
	 * from the item at position, because a recycled row still carries the previous item's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DownloadHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_item, null);
			mHolder = new DownloadHolder();
			mHolder.tv_percent = (TextView) convertView
					.findViewById(R.id.tv_percent);
			mHolder.pb_download = (ProgressBar) convertView
					.findViewById(R.id.pb_download);
			mHolder.iv_rom = (ImageView) convertView.findViewById(R.id.iv_rom);
			mHolder.tv_romname = (TextView) convertView
					.findViewById(R.id.tv_romname);
			mHolder.tv_rominfo = (TextView) convertView
					.findViewById(R.id.tv_rominfo);
			mHolder.tv_romversion = (TextView) convertView
					.findViewById(R.id.tv_romversion);
			mHolder.iv_download = (ImageView) convertView
					.findViewById(R.id.iv_download);
			mHolder.ll_download = (LinearLayout) convertView
					.findViewById(R.id.ll_download);
			mHolder.ll_rebrush = (LinearLayout) convertView
					.findViewById(R.id.ll_rebrush);
			mHolder.ll_under = (LinearLayout) convertView
					.findViewById(R.id.ll_under);
			mHolder.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			mHolder.tv_rebrush = (TextView) convertView
					.findViewById(R.id.tv_rebrush);
			mHolder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(mHolder);
		} else {
			mHolder = (DownloadHolder) convertView.getTag();
		}
		final RomInfo mRomInfo = mRomInfos.get(position);
		String fullUrl = ROMConfig.ROM_PICTURE + mRomInfo.getImageUrl();
		// The URL tag marks which image this row currently wants, and the placeholder stays
		// visible until a bitmap arrives.
		mHolder.iv_rom.setTag(fullUrl);
		mHolder.iv_rom.setImageResource(R.drawable.rom_102_170);
		final DownloadHolder holder = mHolder;

		Bitmap cachedImage = AsyncImageLoader.getInstance().loadDrawable(mContext,
				fullUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(String mUrl, Bitmap imageDrawable) {
						String tagUrl = (String) holder.iv_rom.getTag();
						// A recycled row may now show another item: a row bound to item 3 and then
						// rebound to item 10 holds 10's URL as its tag, so a late bitmap for 3
						// fails the equals check and is dropped.
						if ((imageDrawable != null) && tagUrl.equals(mUrl)) {
							holder.iv_rom.setImageBitmap(imageDrawable);
						}
					}
				}, false);
		// A non-null return means the loader already had the bitmap, so it is set at once instead
		// of waiting for the callback.
		if (cachedImage != null)
			mHolder.iv_rom.setImageBitmap(cachedImage);

		mHolder.tv_romname.setText(mRomInfo.getName());
		mHolder.tv_rominfo.setText(mContext.getString(R.string.uileixing)
				+ mRomInfo.getUiType()
				+ mContext.getString(R.string.daxiao)
				+ mRomInfo.getRomFileSize());
		mHolder.tv_romversion.setText(mContext.getString(R.string.anzhuobanben)
				+ mRomInfo.getVersion());
		// Complete items hide the download panel and show the reflash panel with the active icon
		// and zeroed progress; all other items show their stored progress and the inactive icon.
		if (mRomInfo.isComplete()) {
			mHolder.ll_download.setVisibility(View.GONE);
			mHolder.ll_rebrush.setVisibility(View.VISIBLE);
			mHolder.pb_download.setProgress(0);
			Drawable top = mContext.getResources().getDrawable(
					R.drawable.rebrush);
			mHolder.tv_rebrush.setCompoundDrawablesWithIntrinsicBounds(null,
					top, null, null);
		} else {
			mHolder.ll_download.setVisibility(View.VISIBLE);
			mHolder.ll_rebrush.setVisibility(View.GONE);
			// Progress is looked up by download URL in the shared storage and unboxed; the same
			// lookup feeds the percent text below, so a stored 42 shows as 42%.
			mHolder.pb_download.setProgress(DownloadInfoStorage.getInstance(mContext).getProgress(mRomInfo.getDownloadUrl()).intValue());
			Drawable top = mContext.getResources().getDrawable(
					R.drawable.rebrush2);
			mHolder.tv_rebrush.setCompoundDrawablesWithIntrinsicBounds(null,
					top, null, null);
		}
		if (mRomInfo.isShow()) {
			mHolder.ll_under.setVisibility(View.VISIBLE);
		} else {
			mHolder.ll_under.setVisibility(View.GONE);
		}
		// All four progress-related views are tagged with the download URL, so each one carries
		// the identity of the download it currently shows.
		final String stag = mRomInfo.getDownloadUrl();
		mHolder.tv_percent.setTag(stag);
		mHolder.pb_download.setTag(stag);
		mHolder.ll_download.setTag(stag);
		mHolder.ll_rebrush.setTag(stag);
		mHolder.tv_percent.setText(DownloadInfoStorage
				.getInstance(mContext).getProgress(mRomInfo.getDownloadUrl()) + "%");
		// The toggle icon follows the stored downloading flag: pause while downloading, download
		// otherwise.
		if (mRomInfo.isDownload()) {
			mHolder.iv_download.setBackgroundResource(R.drawable.btn_pause);
		} else {
			mHolder.iv_download.setBackgroundResource(R.drawable.link_dl);
		}
		mHolder.tv_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RomdetailsActivity.class);
				intent.putExtra("id", mRomInfo.getId());
				intent.putExtra("productid", mRomInfo.getProductId());
				mContext.startActivity(intent);
			}
		});
		// Reflash from the text button acts only on complete items; for any other item the click
		// does nothing.
		mHolder.tv_rebrush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRomInfo.isComplete()) {
					// Only the dialog is constructed, with the ROM file path from DownloadUtils;
					// no reference to it is kept.
					@SuppressWarnings("unused")
					ShuajiDialog shuajiDialog = new ShuajiDialog(mContext,
							R.style.mydialog, DownloadUtils.getInstance()
									.getRomFile(mRomInfo, mContext).getPath());
				}
			}
		});
		mHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				@SuppressWarnings("unused")
				DeleteDialog deleteDialog = new DeleteDialog(mContext,
						R.style.mydialog, mRomInfo, mOnDelete);
			}
		});
		mHolder.ll_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Without a network connection only the toast is shown. For a downloading item,
				// the icon switches back, the task is paused and the next waiting item is started.
				// Any other item shows the pause icon and its download starts or resumes.
				if (!ROMConfig.isHaveNet(mContext)) {
					Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
				} else if (mRomInfo.isDownload()) {
					holder.iv_download.setBackgroundResource(R.drawable.link_dl);
					DownloadLenthImpl.getInstance().pauseDownloadTask(mRomInfo,
							mContext, false);
					autoDownload(mRomInfo);
				} else {
					holder.iv_download.setBackgroundResource(R.drawable.btn_pause);
					DownloadLenthImpl.getInstance().continueDownloadTask(mRomInfo, mContext);
				}
			}
		});

		// This handler has no completeness check, but ll_rebrush is VISIBLE only for complete
		// items, which limits when the click can happen.
		mHolder.ll_rebrush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				@SuppressWarnings("unused")
				ShuajiDialog shuajiDialog = new ShuajiDialog(mContext,
						R.style.mydialog, DownloadUtils.getInstance()
								.getRomFile(mRomInfo, mContext).getPath());
			}
		});

		return convertView;
	}
	
	/**
	 * Starts the first item in list order that is not the one just paused, not complete, not
	 * downloading and waiting. The break limits this to one start per call, and nothing happens if
	 * no item qualifies.
	 */
	private void autoDownload(RomInfo aRomInfo) {
		for (RomInfo mGame : mRomInfos) {
			if (!mGame.equals(aRomInfo) && !mGame.isComplete()
					&& !mGame.isDownload() && mGame.isWaiting()) {
				DownloadLenthImpl.getInstance().continueDownloadTask(mGame,
						mContext);
				break;
			}
		}
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	static class DownloadHolder {
		private TextView tv_percent;
		private ProgressBar pb_download;
		private ImageView iv_download;
		private ImageView iv_rom;
		private TextView tv_romname;
		private TextView tv_romversion;
		private TextView tv_rominfo;
		private TextView tv_detail;
		private TextView tv_rebrush;
		private TextView tv_delete;
		private LinearLayout ll_download;
		private LinearLayout ll_rebrush;
		private LinearLayout ll_under;
	}
}
