/*
 * Binds each download row to its views and turns taps on a row into pause, resume, flash, detail
 * and delete actions. getView reuses a DownloadHolder kept in the row's tag and loads the icon
 * asynchronously. It takes status and progress from CrashApplication's shared map when the row's
 * ID is a key there. Pause and resume write STATUS through EnqueueManager and then either restart
 * the download through DownLoadHelper or broadcast a pause. Delete clears the database row, list
 * entry, map entry and file. Each action ends with a notify so rows rebind from the new state.
 */
package com.telrono.rom.activities.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.activities.ROMActivity;
import com.telrono.rom.activities.RomdetailsActivity;
import com.telrono.rom.activities.download.db.DownLoad;
import com.telrono.rom.activities.download.db.EnqueueManager;
import com.telrono.rom.application.CrashApplication;
import com.telrono.rom.customview.DeleteDialog;
import com.telrono.rom.customview.ShuajiDialog;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.interfaces.OnDelete;
import com.telrono.rom.util.AsyncImageLoader;
import com.telrono.rom.util.Globals;
import com.telrono.rom.util.ROMConfig;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * List adapter for the download rows. Each row's live status and progress come from
 * CrashApplication.getDownLoadItem(), keyed by download ID, or from the list item when it has no entry.
 */
@SuppressLint("NewApi")
public class DownLoadAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<DownLoadItem> mDownLoadList;
	private ROMActivity mContext;
	private EnqueueManager mDownLoadEnqueue;
	/**
	 * ROM ID, not download ID, of the last item deleted; it stays 0 until a delete goes through.
	 */
	private int mDeleteID;

	/**
	 * The list is held by reference, so removeItem also changes the caller's list.
	 */
	public DownLoadAdapter(ROMActivity context, List<DownLoadItem> list,
			EnqueueManager em) {
		mContext = context;
		mDownLoadList = list;
		mDownLoadEnqueue = em;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDownLoadList.size();
	}

	@Override
	public DownLoadItem getItem(int position) {
		return mDownLoadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are positions, so an item's ID changes after an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadHolder mHolder = null;
		// Lookups run only when a new row is inflated; recycled rows take the cached holder from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.download_item, null);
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
		DownLoadItem item = mDownLoadList.get(position);
		// Final copy so the image callback and click listeners can reach this row's views.
		final DownloadHolder holder = mHolder;
		String imageUrl = ROMConfig.ROM_PICTURE + item.getIconUrl();
		// The URL is set as the tag before loading; the callback compares it so a recycled row now
		// showing another ROM ignores a late image.
		mHolder.iv_rom.setTag(imageUrl);
		// Placeholder first, so a reused row does not keep the previous ROM's icon while loading.
		mHolder.iv_rom.setImageResource(R.drawable.rom_102_170);
		// A bitmap returned directly is applied just below; otherwise the image arrives later
		// through the callback.
		Bitmap bitmap = AsyncImageLoader.getInstance().loadDrawable(mContext,
				imageUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(String aUrl, Bitmap imageDrawable) {
						String tag = (String) holder.iv_rom.getTag();
						if (null != imageDrawable && tag.equals(aUrl)) {
							holder.iv_rom.setImageBitmap(imageDrawable);
						}
					}
				}, false);
		if (null != bitmap) {
			mHolder.iv_rom.setImageBitmap(bitmap);
		}
		if (item.isShow()) {
			mHolder.ll_under.setVisibility(View.VISIBLE);
		} else {
			mHolder.ll_under.setVisibility(View.GONE);
		}
		mHolder.tv_romname.setText(item.getName());
		
		mHolder.tv_romversion.setText(mContext.getString(R.string.anzhuobanben)
				+ item.getVersion());
		// Rows with no entry in the progress map are bound from their own item.
		DownLoadItem progressItem = CrashApplication.getDownLoadItem().containsKey(item.getID())
				? CrashApplication.getDownLoadItem().get(item.getID()) : item;
		// Null only when the map holds this ID with a null value; then the row gets no text,
		// progress or listeners from this pass.
		if (progressItem != null) {
			
			// Status 1 is running (pause icon), 2 is paused, -1 failed, and 3 and 4 are shown the
			// same way as finished; only those two enable the flash button.
			mHolder.tv_rebrush.setEnabled(false);
			// No default branch: any other status leaves percent, progress and icon as the reused
			// view last had them.
			switch (progressItem.getStatus()) {
			case DownLoad.Status.STATUS_PAUSED:
				Globals.log("download:::::::2");
				mHolder.tv_percent.setText(progressItem.getProgress() + "%");
				mHolder.tv_rominfo
						.setText(mContext.getString(R.string.rom_info,
								item.getType(), formetSize(item.getTotalByte())));
				mHolder.pb_download.setProgress(progressItem.getProgress());
				mHolder.iv_download.setBackgroundResource(R.drawable.link_dl);
				break;
			case DownLoad.Status.STATUS_RUNNING:
				Globals.log("download:::::::1:" + progressItem.getProgress());
				mHolder.tv_percent.setText(progressItem.getProgress() + "%");
				mHolder.tv_rominfo
						.setText(mContext.getString(R.string.rom_info,
								item.getType(), formetSize(item.getTotalByte())));
				mHolder.pb_download.setProgress(progressItem.getProgress());
				mHolder.iv_download.setBackgroundResource(R.drawable.btn_pause);
				break;
			case DownLoad.Status.STATUS_FAILED: // 下载失败
				// Shown on every bind while the status stays failed, so each list refresh repeats
				// it.
				mContext.showToast(mContext,
						"下载 " + progressItem.getName() + " 失败，检查您的网络是否链接");
				mHolder.tv_percent.setText(progressItem.getProgress() + "%");
				mHolder.tv_rominfo
						.setText(mContext.getString(R.string.rom_info,
								item.getType(), formetSize(item.getTotalByte())));
				mHolder.pb_download.setProgress(progressItem.getProgress());
				mHolder.iv_download.setBackgroundResource(R.drawable.link_dl);
				break;
			case 3: // 下载完成
				Globals.log("download:::::::3");
				mHolder.tv_percent.setText(progressItem.getProgress() + "%");
				mHolder.tv_rominfo
						.setText(mContext.getString(R.string.rom_info,
								item.getType(), formetSize(item.getTotalByte())));
				mHolder.pb_download.setProgress(progressItem.getProgress());
				mHolder.tv_rebrush.setEnabled(true);
				mHolder.iv_download
						.setBackgroundResource(R.drawable.rebrush);
				// Replaces the percentage set above with the flash label.
				mHolder.tv_percent.setText("刷机");
				break;
			case DownLoad.Status.STATUS_SUCCESSFUL:
				Globals.log("download:::::::4:" + progressItem.getProgress());
				mHolder.tv_percent.setText(progressItem.getProgress() + "%");
				mHolder.tv_rominfo
						.setText(mContext.getString(R.string.rom_info,
								item.getType(), formetSize(item.getTotalByte())));
				mHolder.pb_download.setProgress(progressItem.getProgress());
				mHolder.tv_rebrush.setEnabled(true);
				mHolder.iv_download.setBackgroundResource(R.drawable.rebrush);
				mHolder.tv_percent.setText("刷机");
				break;
			}
			
			// The listener reads progressItem when clicked, so it sees status changes made by
			// earlier clicks on the same object.
			mHolder.ll_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int status = 0;
					String text = "";
					// Finished rows touch no database state; they only check that the file still
					// exists before opening the flash dialog.
					if (progressItem.getStatus() == 3 || progressItem.getStatus() == DownLoad.Status.STATUS_SUCCESSFUL) {
						File file = new File(progressItem.getPath());
						if (file.exists()) {
							rebrushRom(progressItem.getPath());
						} else {
							mContext.showToast(mContext, "文件已被删除，请重新下载");
						}
					} else {
						// Running (1) pauses; paused (2) or failed (-1) resumes.
						switch (progressItem.getStatus()) {
						case DownLoad.Status.STATUS_RUNNING:
							status = DownLoad.Status.STATUS_PAUSED;
							text = progressItem.getName() + "  已暂停下载";
							holder.iv_download.setBackgroundResource(R.drawable.btn_pause);
							break;
						case DownLoad.Status.STATUS_FAILED:
						case DownLoad.Status.STATUS_PAUSED:
							status = DownLoad.Status.STATUS_RUNNING;
							text = progressItem.getName() + "  已重新下载";
							holder.iv_download.setBackgroundResource(R.drawable.link_dl);
							break;
						default:
							break;
						}
						// Both objects are updated so the next bind shows the new status whether
						// it reads the map entry or the list item; in the default branch status
						// stays 0 and 0 is written.
						progressItem.setStatus(status);
						item.setStatus(status);
						ContentValues values = new ContentValues();
						values.put("STATUS", status);
						// Returns the number of rows changed; the toast, resume and broadcast
						// happen only when at least one row was updated.
						int rows = mDownLoadEnqueue.update(values, progressItem.getID());
						if (rows > 0) {
							mContext.showToast(mContext, text);
							// Resuming goes through resumeDownLoad, which restarts from the saved
							// byte count or re-enqueues if the file is gone; pausing only
							// broadcasts status 2 for this ID.
							if (status == DownLoad.Status.STATUS_RUNNING) {
								resumeDownLoad(progressItem);
							} else {
								sendStatusBroadcast(DownLoad.Status.STATUS_PAUSED, progressItem.getID());
							}
						}
					}
					// Both notifies run on every click, including the finished branch, so all rows
					// rebind.
					notifyDataSetInvalidated();
					notifyDataSetChanged();
				}
			});

			mHolder.tv_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext, RomdetailsActivity.class);
					// The details screen gets the ROM ID under "id" and the package name under
					// "productid".
					intent.putExtra("id", progressItem.getRomID());
					intent.putExtra("productid", progressItem.getPkgName());
					mContext.startActivity(intent);
				}
			});

			mHolder.tv_rebrush.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					rebrushRom(progressItem.getPath());
				}
			});

			mHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The dialog's RomInfo argument is ignored; the row's item captured here is
					// what gets deleted.
					new DeleteDialog(mContext, R.style.mydialog, null,
							new OnDelete() {

								@Override
								public void onDelete(RomInfo aInfo) {
									deleteDownLoad(item);
								}
							}).setDialogMsg(item.getName()).show();
				}
			});
		}
		return convertView;
	}

	/**
	 * Removes the database row first; the rest runs only if that call returns a non-negative
	 * count, zero included.
	 */
	private void deleteDownLoad(DownLoadItem item) {
		int row = mDownLoadEnqueue.deleteDownLoad(item.getID());

		if (row >= 0) {
			Globals.log("delete success...");
			// Stored for getDeletedItem so the activity can learn which ROM was removed.
			mDeleteID = item.getRomID();
			removeItem(item);
			notifyDataSetInvalidated();
			notifyDataSetChanged();

			// An empty path skips file removal; the result of delete() is not checked.
			if (!TextUtils.isEmpty(item.getPath())) {
				File file = new File(item.getPath());
				if (file.exists()) {
					file.delete();
				}
			}

			// Receivers learn the deleted download ID, then the helper announces the changed count
			// and market state.
			sendStatusBroadcast(DownLoad.Status.STATUS_DELETEED, item.getID());
			DownLoadHelper.getInstance(mContext).notifyDownloadNumChanged();
			DownLoadHelper.getInstance(mContext).notifyRommarketChanged();
		}
	}

	/**
	 * The list removal matches by equals on the item; the map removal uses the boxed ID, matching
	 * the Integer keys DownLoadHelper.download puts.
	 */
	private void removeItem(DownLoadItem item) {
		mDownLoadList.remove(item);
		if (CrashApplication.getDownLoadItem().containsKey(item.getID())) {
			CrashApplication.getDownLoadItem().remove(Integer.valueOf(item.getID()));
		}
	}

	private void sendStatusBroadcast(int status, int downLoadID) {
		// Receivers match the "RECEIVER_THREAD" action and read the ID and status extras.
		Intent intent = new Intent("RECEIVER_THREAD");
		intent.putExtra("receiver_downloadid", downLoadID);
		intent.putExtra("receiver_status", status);
		mContext.sendBroadcast(intent);
	}

	private void rebrushRom(String path) {
		// The dialog is only constructed with the file path; nothing else is called on it here.
		new ShuajiDialog(mContext, R.style.mydialog, path);
	}

	/**
	 * Caches the row's view lookups so getView does not repeat findViewById on recycled rows.
	 */
	class DownloadHolder {
		private TextView tv_percent, tv_romname, tv_rominfo, tv_romversion,
				tv_detail, tv_rebrush, tv_delete;
		private ProgressBar pb_download;
		private ImageView iv_rom, iv_download;
		private LinearLayout ll_download, ll_rebrush, ll_under;
	}

	/**
	 * Bytes to megabytes with two decimals, e.g. 1,572,864 / 1024 / 1024 = 1.5, giving "1.50M";
	 * the separator follows the default locale.
	 */
	public String formetSize(long size) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(size / 1024.0 / 1024.0) + "M";
	}

	/**
	 * Returns 0 until a delete has succeeded.
	 */
	public int getDeletedItem() {
		return mDeleteID;
	}
	
	/**
	 * When the partial file exists, the service restarts from the current byte count. Otherwise
	 * the old row is deleted, and only if that removed a row the item is enqueued again through
	 * download, which inserts a fresh row with a new ID.
	 */
	private void resumeDownLoad(DownLoadItem progressItem) {
		File file = new File(progressItem.getPath());
		if (file.exists()) {
			DownLoadHelper.getInstance(mContext).resumeDownload(progressItem.getID(), progressItem.getName(), progressItem.getUri(), progressItem.getCurrentByte(), progressItem.getTotalByte());
		} else {
			mContext.showToast(mContext, "文件已被删除，请重新下载");
			int rows = mDownLoadEnqueue.deleteDownLoad(progressItem.getID());
			if (rows > 0) {
				DownLoadHelper.getInstance(mContext).download(progressItem);
			}
		}
	}
}
