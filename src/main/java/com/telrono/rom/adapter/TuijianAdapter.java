/*
 * Backs a ListView of recommended apps (Tuijian items). Each row shows an icon loaded
 * asynchronously, a star rating, the version, the editor's text and a status button whose label
 * and colours follow the item's update, install and download flags. Clicking the button does one
 * of three things: it opens an already saved APK in the package installer, starts a
 * TuijianApkDownloadThread, or sets the item's pause flag if a download is already running.
 * Download progress reaches the row through handler and updateView, which rely on the ListView
 * passed to setListview. Cancelled, failed and finished downloads all end with fresh().
 */
package com.telrono.rom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.interfaces.OnTuijianDownloadCallback;
import com.telrono.rom.threads.TuijianApkDownloadThread;
import com.telrono.rom.util.AsyncTuijianImageLoader;
import com.telrono.rom.util.ROMConfig;

import java.io.File;
import java.util.List;

public class TuijianAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied; the click listener and download callbacks change the flags
	 * and download file of these Tuijian objects in place.
	 */
	private List<Tuijian> tuijians;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Set only through setListview; updateView reads it to find the rows on screen, so it must be
	 * set before the first progress message arrives.
	 */
	private ListView mListView;
	
	
	public TuijianAdapter(List<Tuijian> tuijians, Context mContext) {
		this.tuijians = tuijians;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Built with the no-argument constructor, so it delivers to the looper of the thread that
	 * creates the adapter, and progress sent from onDownload is applied on that thread. Only what
	 * == 0 is handled, with arg1 as the percent and arg2 as the list position.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if(msg.what == 0){
				updateView(msg.arg2, msg.arg1);
			}
		}
	};
	/**
	 * index 更新的index
	 * percent 更新的数据
	 * 
	 */
	public void updateView(int index,int percent){
		
		
		// Converts the adapter position to an index among the visible child rows: index 7 with
		// first visible 5 gives child 2. A negative difference means the row is scrolled above and
		// is skipped. getChildAt returns null past the last visible row, so off-screen items get
		// no update.
		int visiblePosition = mListView.getFirstVisiblePosition();
		
		if(index-visiblePosition>=0){
			
			View view = mListView.getChildAt(index-visiblePosition);
			if(view !=null){
				TuijianHolder holder = (TuijianHolder) view.getTag();
				if(holder!=null&&index<tuijians.size()){
					String imageUrl = tuijians.get(index).getImageUrl();
					// The tag holds the image URL of the item this recycled row now shows; the
					// text changes only when it matches, so a row reused for another item keeps
					// its own status.
					String tag = (String) holder.tv_percent.getTag();
					if(tag.equals(imageUrl))
						holder.tv_percent.setText(percent+"%");
				}
			}
		}
	}
	
	public void setListview(ListView mListView){
		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		return tuijians.size();
	}

	@Override
	public Object getItem(int position) {
		return tuijians.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		final TuijianHolder holder;
		// Inflates the row and looks up its views once, caching them in a TuijianHolder on the
		// view's tag; recycled views reuse that holder.
		if(convertView==null){
			holder = new TuijianHolder();
			convertView = inflater.inflate(R.layout.tuijian_item, null);
			holder.iv_rom = (ImageView) convertView.findViewById(R.id.iv_rom);
			holder.tv_romname = (TextView) convertView.findViewById(R.id.tv_romname);
			holder.tv_romnewversion = (TextView) convertView.findViewById(R.id.tv_romnewversion);
			holder.ll_download = (LinearLayout) convertView.findViewById(R.id.ll_download);
			holder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
			holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
			holder.iv_star = (ImageView) convertView.findViewById(R.id.iv_star);
			holder.tv_version = (TextView) convertView.findViewById(R.id.tv_version);
			convertView.setTag(holder);
		}else{
			holder = (TuijianHolder) convertView.getTag();
		}
		//设置星级
		int star = tuijians.get(position).getStar();
		// Ratings 0 to 5 pick s0 to s5; any other value sets nothing and leaves whatever
		// background the recycled row already had.
		if(star==0){
			holder.iv_star.setBackgroundResource(R.drawable.s0);
		}else if(star==1){
			holder.iv_star.setBackgroundResource(R.drawable.s1);
		}else if(star==2){
			holder.iv_star.setBackgroundResource(R.drawable.s2);
		}else if(star==3){
			holder.iv_star.setBackgroundResource(R.drawable.s3);
		}else if(star==4){
			holder.iv_star.setBackgroundResource(R.drawable.s4);
		}else if(star==5){
			holder.iv_star.setBackgroundResource(R.drawable.s5);
		}
		
		//设置图片
		final Tuijian mTuijian = tuijians.get(position);
		String imageUrl = mTuijian.getImageUrl();
		// The image and progress views are both tagged with the image URL, which acts as the row's
		// identity for the image callback, updateView and the sameRow checks in onError and
		// onComplete.
		holder.iv_rom.setTag(imageUrl);
		// The placeholder stays until a bitmap exists. A non-null return from loadDrawable is
		// shown at once; otherwise the callback sets the image later, but only if the tag still
		// matches.
		holder.iv_rom.setImageResource(R.drawable.rom_200_200);
		
		//进度
		holder.tv_percent.setTag(imageUrl);
		
		// Cache file name for the icon: ID 12, version 1.2.3 and pinyin abc give 12_1_2_3_abc.png.
		// The dot is escaped in the regex so that only literal dots become underscores.
		final String name = mTuijian.getID()+"_"+mTuijian.getNewVersion().replaceAll("\\.", "_")+"_"+mTuijian.getNamePinYin() + ".png";
		//设置图片
		Bitmap bm = AsyncTuijianImageLoader.getInstance().loadDrawable(mContext, imageUrl, new AsyncTuijianImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(String imageUrl,Bitmap imageDrawable) {
						String tag = (String) holder.iv_rom.getTag();
						if(imageDrawable != null && tag.equals(imageUrl)){
							holder.iv_rom.setImageBitmap(imageDrawable);
						}
					}
		},false,name); 
		if(bm!=null){
			holder.iv_rom.setImageBitmap(bm);
		}
		
		// Items with an update get green styling and a yellow row; all others get a white row,
		// gray when installed and blue otherwise.
		if(mTuijian.isUpdate()){
			
			holder.iv_download.setImageResource(R.drawable.install_green);
			holder.tv_percent.setTextColor(mContext.getResources().getColor(R.color.install_green));
			if(mTuijian.isDownload()){
				// Shows the percent of bytes done; multiplying by 100L keeps the product in long
				// arithmetic, so 3500000 of 7000000 shows 50%. A total of 0 shows the install
				// label instead of dividing by zero.
				if(mTuijian.getTotalsize()>0){
					holder.tv_percent.setText(mTuijian.getDownloadsize()*100L/mTuijian.getTotalsize()+"%");
				}else{
					holder.tv_percent.setText("安装");
				}
			}else{
				holder.tv_percent.setText("有更新");
			}
			
			holder.ll_download.setBackgroundResource(R.drawable.tuijian_download_pressed_gengxin);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
		}else{
			if(mTuijian.isInstall()){
				holder.iv_download.setImageResource(R.drawable.install_gary);
				holder.tv_percent.setTextColor(mContext.getResources().getColor(R.color.gray));
				holder.tv_percent.setText("已安装");
			}else{
				
				holder.iv_download.setImageResource(R.drawable.install);
				holder.tv_percent.setTextColor(mContext.getResources().getColor(R.color.blue));
				
				if(mTuijian.isDownload()){
					
					if(mTuijian.getTotalsize()>0){
						holder.tv_percent.setText(mTuijian.getDownloadsize()*100L/mTuijian.getTotalsize()+"%");
					}else{
						holder.tv_percent.setText("安装");
					}
				}else{
					holder.tv_percent.setText("安装");
				}
			}
			holder.ll_download.setBackgroundResource(R.drawable.tuijian_download_pressed_install);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		
		
		//设置版本号
		holder.tv_version.setText(" V"+mTuijian.getNewVersion());
		//设置内容
		holder.tv_romnewversion.setText(mTuijian.getEditorSay());
		//设置app名称
		holder.tv_romname.setText(mTuijian.getName());
		
		// The listener captures this call's position and mTuijian. Progress messages carry that
		// position, and updateView checks it against the row's current item through the URL tag.
		holder.ll_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An installed item with no update has nothing to do; every other case goes on to
				// the install or download path.
				if(mTuijian.isInstall()&&!mTuijian.isUpdate()){
					showToast("您已安装了此应用");
					return;
				}else if((mTuijian.isInstall()&&mTuijian.isUpdate())||!mTuijian.isInstall()){
		
					// Base name for the APK files, ordered pinyin_ID_version, unlike the icon name
					// above. The same string is used for the final file, the temp file and the
					// rename on completion.
					final String nameString = mTuijian.getNamePinYin()+"_"+mTuijian.getID()+"_"+mTuijian.getNewVersion().replaceAll("\\.", "_");
					final File file = DownloadUtils.getInstance().getZhuangjiFile(mTuijian.getDownloadUrl(),nameString);
					// A finished file is handed to the package installer; if its path does not end
					// in .apk, the click does nothing.
					if(file.exists()){
						if(file.getPath().endsWith(".apk")){
							Intent i = new Intent();
							i.setAction(android.content.Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							mContext.startActivity(i);
						}
					}else{
						if(!mTuijian.isDownload()){

							if(!ROMConfig.isHaveNet(mContext)){
								showToast("无网络连接，请检查网络");
								return;
							}
							
							// The temp file and download flag are set before the thread starts, so
							// a second click on this item takes the pause branch below instead of
							// starting another thread.
							final File downloadFile = DownloadUtils.getInstance().getZhuangjiTemFile(mTuijian.getDownloadUrl(),nameString);
							mTuijian.setDownloadFile(downloadFile);
							mTuijian.setDownload(true);
							new TuijianApkDownloadThread(mTuijian, new OnTuijianDownloadCallback(){

								@Override
								public void onDownload(int percent) {
									
									Message msg = new Message();
									msg.what=0;
									msg.arg1 = percent;
									msg.arg2 = position;
									handler.sendMessage(msg);
								}
								
								@Override
								public void onCancel(Tuijian mTuijian) {
									// Runs on whichever thread calls it, without runOnUiThread; it
									// touches only files, flags and the broadcast, not views.
									if(downloadFile.exists()){
										downloadFile.delete();
									}
									mTuijian.setDownload(false);
									mTuijian.setPause(false);
									fresh();
								}

								// Both onError and onComplete cast mContext to Activity to reach
								// the UI thread, so the adapter must be built with an Activity
								// context.
								@Override
								public void onError(final Tuijian mTuijian) {
									((Activity) mContext).runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// the row may show another item by now; fresh() redraws this one's
											boolean sameRow = mTuijian.getImageUrl().equals(holder.tv_percent.getTag());
											if(sameRow && mTuijian.isUpdate()){
												holder.tv_percent.setText("有更新");
											}else if(sameRow && !mTuijian.isInstall()){
												holder.tv_percent.setText("安装");
											}
											// Clearing the flag and deleting the partial file lets
											// the next click start a new download.
											mTuijian.setDownload(false);
											File aFile = mTuijian.getDownloadFile();
											if(aFile.exists()){
												aFile.delete();
											}
											showToast(mTuijian.getName()+"下载失败");
											fresh();
										}
									});
								}

								@Override
								public void onComplete(final Tuijian mTuijian) {
									
									((Activity) mContext).runOnUiThread(new Runnable(){

										@Override
										public void run() {
											
											
											// The temp file is renamed to the final name before
											// the file.exists() check below, which looks at the
											// final path taken from getZhuangjiFile at click time.
											DownloadUtils.getInstance().renameZhuangjiFile(mTuijian.getDownloadUrl(),nameString);
											mTuijian.setDownload(false);
											// the row may show another item by now; fresh() redraws this one's
											boolean sameRow = mTuijian.getImageUrl().equals(holder.tv_percent.getTag());
											if(sameRow && mTuijian.isUpdate()){
												holder.tv_percent.setText("有更新");
											}else if(sameRow && !mTuijian.isInstall()){
												holder.tv_percent.setText("安装");
											}
											
											showToast(mTuijian.getName()+"下载完成");
											
											if(file.exists()){
												Intent i = new Intent();
												i.setAction(android.content.Intent.ACTION_VIEW);
												i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
												mContext.startActivity(i);
											}
											fresh();
										
										}
										
									});
								}
								
							}).start();
							
						}else{
							// A click during a download only sets the pause flag on the same
							// Tuijian object the thread was given; the toast reports it as
							// cancelled.
							mTuijian.setPause(true);
							showToast(mTuijian.getName()+"已取消下载");
						}
					}
				}
			}
		});
		
		return convertView;
	}
	
	static class TuijianHolder{
		private ImageView iv_rom,iv_download,iv_star;
		private TextView tv_romname,tv_romnewversion,tv_percent,tv_version;
		private LinearLayout ll_download;
	}
	
	private void showToast(String content){
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Broadcasts the action com.rom.zhuangji.receiver; this adapter calls it after each cancel,
	 * error and completion.
	 */
	private void fresh(){
		Intent intent = new Intent("com.rom.zhuangji.receiver");
		mContext.sendBroadcast(intent);
	}
	
}
