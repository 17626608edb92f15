/*
 * Shows the details of a Huodong passed in the Intent, first from the Intent data, then from a
 * fuller copy fetched by a SuperThread with code 33, whose HTML content goes into a WebView. The
 * canjia button opens CanjiaActivity for result when the Huodong's status allows it. The anzhuang
 * button, for type 1, launches or downloads and installs the app named by getProductID; for type 2
 * it opens getUrl in a viewer. isDown stays set while an ApkDownloadThread runs so that only one
 * download starts. Opening an installed app is reported to the server through a PostThread.
 */
package com.telrono.rom.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.rom.dao.DownloadInfo;
import com.telrono.rom.dao.Huodong;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.interfaces.OnDownloadCallback;
import com.telrono.rom.net.PostThread;
import com.telrono.rom.net.SuperThread;
import com.telrono.rom.rsa.RsaHelper;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.threads.ApkDownloadThread;
import com.telrono.rom.util.AsyncImageLoader;
import com.telrono.rom.util.ROMConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class YxhzhddetailActivity extends ROMActivity implements View.OnClickListener{

	private WebView webView;
	private TextView zhuti,date,num,status;
	private Button back,canjia,anzhuang;
	private LinearLayout ll_canjia;
	private Huodong huodong;
	private ImageView icon;
	private Context mActivity;
	private XSharedPreferences pref;
	/**
	 * Set when a download starts and cleared by the error, complete and cancel callbacks.
	 */
	private boolean isDown;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodongdetail);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Runs on each resume, so returning from the package installer turns the install label for
		// type 1 into the open label.
		super.onResume();
		if(huodong!=null) {
			switch (huodong.getType()) {
			case 1:
				//安装类型
				if(ROMConfig.isInstalled(mActivity, huodong.getProductID())){
					anzhuang.setText("打开应用");
				}else{
					anzhuang.setText("安装应用");
				}
				break;
			case 2:
				//链接类型
				anzhuang.setText("打开");
				break;
			}
		}
	}
	
	private void initViews(){
		mActivity = this;
		pref = new XSharedPreferences(mActivity, "myphone");
		huodong = (Huodong)getIntent().getSerializableExtra("huodong");
		zhuti = (TextView)findViewById(R.id.hdzhuti);
		date = (TextView)findViewById(R.id.hddate);
		num = (TextView)findViewById(R.id.hdnum);
		status = (TextView)findViewById(R.id.hdstatus);
		webView = (WebView)findViewById(R.id.hdcontent);
		icon = (ImageView)findViewById(R.id.iv_hdicon);
		canjia = (Button)findViewById(R.id.canjia);
		anzhuang = (Button)findViewById(R.id.anzhuang);
		back = (Button)findViewById(R.id.bt_share_back);
		ll_canjia = (LinearLayout)findViewById(R.id.ll_canjia);
		back.setOnClickListener(this);
		canjia.setOnClickListener(this);
		anzhuang.setOnClickListener(this);
		// Fills the header fields from the Intent copy before the network reply, which later
		// replaces huodong.
		setValues();
		showProgress(mActivity, "正在加载数据...");
		getHuodong();
	}
	
	private void setValues() {
		if(huodong!=null) {
			zhuti.setText("活动主题: " + huodong.getName());
			date.setText("活动日期: " + ROMConfig.formateHuodongZhongwen(huodong.getStartDate()) + "-" + ROMConfig.formateHuodongZhongwen(huodong.getEndDate()));
			num.setText("参与人数: " + huodong.getPeople());
			// Status 0, 1 and 2 get black, green and red labels; any other value leaves the label
			// unchanged.
			switch (huodong.getStatus()) {
			case 0:
				status.setText("未开始");
				status.setTextColor(Color.BLACK);
				break;
			case 1:
				status.setText("进行中");
				status.setTextColor(mActivity.getResources().getColor(R.color.green));
				break;
			case 2:
				status.setText("已结束");
				status.setTextColor(Color.RED);
				break;
			}
			String imageUrl = huodong.getImageUrl(); 
			// loadDrawable may return a cached bitmap at once or deliver it later to the callback;
			// both paths skip recycled bitmaps.
			Bitmap bitmap = AsyncImageLoader.getInstance().loadDrawable(mActivity, imageUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(String aUrl, Bitmap imageDrawable) {
					if (imageDrawable != null && !imageDrawable.isRecycled()) {
						icon.setImageBitmap(imageDrawable);
					}
				}
			}, false);
			if (bitmap != null && !bitmap.isRecycled()) {
				icon.setImageBitmap(bitmap);
			}
		}
	}
	
	private void getHuodong() {
		StringBuilder sBuilder = new StringBuilder("http://api.example/Data.ashx?action=gethuodong");
		// Builds the query from the Huodong id and the stored device id; the reply comes back to
		// mHandler as code 33.
		sBuilder.append("&id=").append(huodong.getID()).append("&DeviceID=").append(pref.getDeviceid());
		new SuperThread(mActivity, 33, sBuilder.toString(), mHandler).start();
	}
	
	private Handler mHandler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				// Replaces the Intent copy with the server copy, which carries the HTML content
				// and the join flag.
				huodong = null;
				huodong = (Huodong)msg.obj;
				webView.loadDataWithBaseURL(null, huodong.getContent(), "text/html", "utf-8", null);
				if(huodong.isJoinThis()) {
					canjia.setText("查看中奖");
				} else {
					canjia.setText("参加活动");
				}
				// ll_canjia is shown only after a successful reply.
				showView(ll_canjia);
				dismissProgress();
				break;
			// Codes 1, 2, 3, 4 and 6 are treated as failures; any other code leaves the progress
			// dialog showing.
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				dismissProgress();
				showToast(mActivity, "获取数据失败");
				break;
			}
		}
	};
	
	private float x=0;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_share_back:
			finish();
			break;
		case R.id.canjia:
			//参加活动
			if(huodong!=null) {
				switch (huodong.getType()) {
				case 1:
					//安装类型
					if(huodong.getStatus()==0) {
						showToast(mActivity, "活动还未开始，不能参加活动");
					} else if(huodong.getStatus()==2 && !huodong.isJoinThis()) {
						showToast(mActivity, "活动已结束，不能参加活动");
					} else if(ROMConfig.isInstalled(mActivity, huodong.getProductID())){
						toCanjiahd();
					} else {
						showToast(mActivity, "您还未安装应用,不能参加活动");
					}
					break;
				case 2:
					//链接类型
					if(huodong.getStatus()==0) {
						showToast(mActivity, "活动还未开始，不能参加活动");
					} else if(huodong.getStatus()==2 && !huodong.isJoinThis()) {
						showToast(mActivity, "活动已结束，不能参加活动");
					} else {
						toCanjiahd();
					}
					break;
				}
			}
			break;
		case R.id.anzhuang:
			if(huodong!=null) {
				switch (huodong.getType()) {
				case 1:
					//安装类型
					if(ROMConfig.isInstalled(mActivity, huodong.getProductID())){
						Intent intent = getPackageManager().getLaunchIntentForPackage(huodong.getProductID());
						startActivity(intent);
						postAppOpen(mActivity, huodong.getProductID());
					}else{
						String path = huodong.getUrl();
						File downFile = DownloadUtils.getInstance().getHudongFile(path);
						// A file already on disk is handed to the installer only when no download
						// is running and the URL ends in ".apk".
						if(!isDown && downFile.exists()) {
							if(path.endsWith(".apk")){
								Intent i = new Intent();
								i.setAction(Intent.ACTION_VIEW);
								i.setDataAndType(Uri.fromFile(downFile), "application/vnd.android.package-archive");
								mActivity.startActivity(i);
							}
						} else {
							if(isDown) {
								showToast(mActivity, "正在下载安装");
							} else {
								isDown = true;
								DownloadInfo mDownloadInfo = new DownloadInfo();
								mDownloadInfo.setDownloadUrl(path);
								mDownloadInfo.setName(DownloadUtils.getInstance().getFilename(path));
								mDownloadInfo.setDownloadFile(downFile);
								// Callbacks post their toasts through runOnUiThread, so they may
								// be called from the download thread.
								new ApkDownloadThread(mDownloadInfo, new OnDownloadCallback() {
									@Override
									public void onError(final DownloadInfo aDownloadInfo) {
										isDown = false;
										// Deleting the partial file makes the next click download
										// again instead of installing it.
										File file = aDownloadInfo.getDownloadFile();
										if(file.exists()) {
											file.delete();
										}
										((Activity) mActivity).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(mActivity, aDownloadInfo.getName()+"下载失败", Toast.LENGTH_SHORT).show();
											}
										});
									}

									@Override
									public void onDownload(int percent) {
									}

									@Override
									public void onComplete(final DownloadInfo aDownloadInfo) {	
										isDown = false;
										((Activity) mActivity).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(mActivity, aDownloadInfo.getName()+"下载完成", Toast.LENGTH_SHORT).show();
												if(aDownloadInfo.getDownloadUrl().endsWith(".apk")){
													Intent i = new Intent();
													i.setAction(Intent.ACTION_VIEW);
													i.setDataAndType(Uri.fromFile(aDownloadInfo.getDownloadFile()), "application/vnd.android.package-archive");
													mActivity.startActivity(i);
												}
											}
										});
									}

									@Override
									public void onCancel(DownloadInfo aDownloadInfo) {
										isDown = false;								
									}
								}, mActivity).start();							}
						}
					}
					break;
				case 2:
					// Type 2 opens getUrl in whatever app handles ACTION_VIEW for that URI.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(huodong.getUrl()));
					startActivity(intent);
					break;
				}
			}
			break;
		}
	}
	
	private void toCanjiahd(){
		Intent intent = new Intent(mActivity, CanjiaActivity.class);
		intent.putExtra("huodong", huodong);
		// Request code 0 matches onActivityResult, where result 1 marks the Huodong as joined.
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 告诉服务端应用的打开
	 */
	private void postAppOpen(Context context,String pkgString){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// XCheck is the device id encrypted by RsaHelper with the public key from preferences.
		params.add(new BasicNameValuePair("XCheck", RsaHelper.encryptDataFromStr(pref.getDeviceid(), pref.getPbckey())));
		params.add(new BasicNameValuePair("ProductID", pkgString));
		// Response code 38 goes to a bare Handler, which ignores every message.
		PostThread postThread = new PostThread(context,
				38,
				"http://api.example/Data.ashx?action=createappopen",
				new Handler(),
				params);
		postThread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0 && resultCode==1) {
			huodong.setJoinThis(true);
			canjia.setText("查看中奖");
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			x = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float x_up = event.getX();
			// Same right-swipe close as the other screens, using the inherited finish_x threshold.
			if (x_up - x > finish_x) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
