/*
 * Shows a pageable, pull-to-refresh list of ROM entries for one product id, filled either from
 * pages cached in DownloadInfoStorage or from SuperThread requests whose replies mHandler
 * dispatches by message code. When the intent says the pid is already stored, the list is
 * requested at once; otherwise a background model match picks the pid first. The first list reply
 * starts the banner request and the key fetch, and the key reply starts the update check, which
 * then starts the app-list and optional phone-list requests, so the handler cases run in the chain
 * 7, 35, 16, then 20 and 29. The scroll listener, the pull-to-refresh listener and the broadcast
 * receiver all re-enter the list requests and share page, page_count, isGetData and isLoading with
 * the handler.
 */
package com.telrono.rom.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrono.rom.activities.R;
import com.telrono.rom.adapter.RomInfoAdapter;
import com.telrono.rom.customview.ChooseJixingDialog;
import com.telrono.rom.customview.RefressListView;
import com.telrono.rom.customview.UpdateDialog;
import com.telrono.rom.dao.DownloadInfo;
import com.telrono.rom.dao.Guanggao;
import com.telrono.rom.dao.MyPhoneInfo;
import com.telrono.rom.dao.PageInfo;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.dao.UpdateInfo;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.flashrom.RootCmd;
import com.telrono.rom.interfaces.OnDownloadCallback;
import com.telrono.rom.net.PostThread;
import com.telrono.rom.net.SuperThread;
import com.telrono.rom.service.ApkdownloadService;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.threads.ApkDownloadThread;
import com.telrono.rom.threads.ShowApplicationUpdateAsyn;
import com.telrono.rom.util.AsyncImageLoader;
import com.telrono.rom.util.PipeiJixing;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RomMarketActivity extends ROMActivity {
	/**
	 * Product id sent as "pid" in every list request; it comes from the "phone_info" preferences,
	 * the match result, or a type 22 broadcast.
	 */
	int pid;
	RefressListView lv_rommarket;
	FrameLayout contentFrame;
	RomInfoAdapter romInfoAdapter;
	/**
	 * Last "type" extra received by the broadcast receiver; requestRomList skips its progress
	 * dialog while this is 22, because the receiver shows a toast instead.
	 */
	int type;
	/**
	 * True when the launching intent marks the pid as already stored, so model matching is
	 * skipped.
	 */
	boolean isfirst;
	SharedPreferences preferences;
	SuperThread mSuperThread;
	/**
	 * Tracks whether nonetView is attached, so a second nonet() call removes the old view before
	 * adding a new one.
	 */
	boolean isNonet = false;
	String model = null;
	String MANUFACTURER = null;
	UpdateInfo aInfo;
	/**
	 * Footer shown while more pages remain; it is removed once page reaches page_count.
	 */
	View mLoadView;
	private MyPhoneInfo aMyPhoneInfo;
	/**
	 * Last list URL built; the retry button in nonet() resends exactly this request.
	 */
	String aUrl = null;
	boolean  isExist = true;
	private View emptyView = null;
	final int TO_ROMDETAILS_REQUESTCODE = 1;
	/**
	 * Current page index and total page count, read from the stored PageInfo on the first reply of
	 * a load; scrolling advances page and stops requesting once it passes page_count.
	 */
	private int page = 0;
	private int page_count = 0;
	PageInfo mPageInfo;
	/**
	 * Backing list shared with romInfoAdapter; it is cleared only on the first reply of a fresh
	 * load, and later pages are appended.
	 */
	ArrayList<RomInfo> mRomInfos = new ArrayList<RomInfo>();
	/**
	 * True means the next code 7 reply starts a fresh load and resets the list, adapter and
	 * footer; refresh and pid changes remove the footer before setting it back to true, so the
	 * footer is never added twice.
	 */
	boolean isGetData = true;
	/**
	 * Makes the banner and key requests start only with the very first list reply of the activity.
	 */
	boolean isUpdate = true;
	private RomMarketActivity marketActivity;
	
	/**
	 * Runs on the main thread and reacts to each worker reply by its message code, often by
	 * starting the next request in the chain.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A page of RomInfo. Example: the first reply with stored PageInfo index 1 and count 1
			// resets the list, adds the footer, then removes it at once because page equals
			// page_count.
			case 7:
				List<RomInfo> romInfos = (List<RomInfo>) msg.obj;
				if (isGetData) {
					if (isUpdate) {
						// 获取滚动图片
						new SuperThread(marketActivity, 40,
								"http://www.store.example/api/getguanggao", guanggaoHandler).start();
						// 更新接口 获取公钥
						new SuperThread(marketActivity, 35,
								"http://www.store.example/api/GetRsaKey", mHandler).start();
						isUpdate = false;
					}
					mRomInfos.clear();
					lv_rommarket.setAdapter(romInfoAdapter);
					lv_rommarket.addFooterView(mLoadView);
					// Paging state is read back from storage rather than from the message; if
					// nothing is stored, page and page_count stay 0, which counts as the last
					// page.
					mPageInfo = DownloadInfoStorage.getInstance(marketActivity)
							.getPageinfo();
					if (mPageInfo != null) {
						page = mPageInfo.getPageIndex();
						page_count = mPageInfo.getPageCount();
					}
					isGetData = false;
					lv_rommarket.onRefreshComplete();
					dismissProgress();
				}
				mRomInfos.addAll(romInfos);
				if (page == page_count) {
					lv_rommarket.removeFooterView(mLoadView);
				}
				romInfoAdapter.notifyDataSetChanged();
				// Re-arms the scroll listener so the next bottom-of-list stop may request another
				// page.
				isLoading = true;
				break;
			// Model matching runs off the main thread through PipeiJixing; the result is either a
			// pid or -1.
			case 8:
				new AsyncTask<String, Integer, Integer>() {
					protected void onPostExecute(Integer result) {
						dismissProgress();
						if (result == -1) {
							// With no match the user picks a model in the dialog; on dismiss the
							// pid is re-read from preferences and the list requested. Both
							// branches remove no_modelView.
							Dialog dialog = new ChooseJixingDialog(
									marketActivity, R.style.mydialog);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									showProgress(marketActivity,
											R.string.load_data);
									pid = preferences.getInt("pid", 0);
									requestRomList(pid);
									contentFrame.removeView(no_modelView);
									no_modelView = null;
								}
							});
						} else {
							pid = result;
							requestRomList(pid);
							contentFrame.removeView(no_modelView);
							no_modelView = null;
						}
					};

					@Override
					protected Integer doInBackground(String... params) {
						// Starts at -1, so a JSONException takes the same path as a failed match.
						int pipeiResult = -1;
						try {
							pipeiResult = new PipeiJixing(marketActivity)
									.pipeiJixing(model, MANUFACTURER);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return pipeiResult;
					}
				}.execute("");
				break;

			// Update-check reply. A forced update always shows the dialog and sets isForced;
			// otherwise the dialog shows only when isNewer finds the server version newer than the
			// client version in aMyPhoneInfo.
			case 16:
				dismissProgress();
				aInfo = (UpdateInfo) msg.obj;
				if (aInfo.isForced()) {
					isForced = true;
					new UpdateDialog(marketActivity, R.style.mydialog, aInfo,
							aInfo.isForced());
				} else {
					if (isNewer(aInfo.getVersion(), aMyPhoneInfo
							.getReqClientVersion())) {
						new UpdateDialog(marketActivity, R.style.mydialog,
								aInfo, aInfo.isForced());
					}
				}
				// The app-list request starts whatever the check decided; its reply in case 20
				// starts ShowApplicationUpdateAsyn.
				mSuperThread = new SuperThread(marketActivity, 20,
						"http://www.store.example/api/getapps", mHandler);
				mSuperThread.start();
				XSharedPreferences pre = new XSharedPreferences(marketActivity, "update");
				int manufac = pre.getInteger("ManufacturerCount", 0);
				int phonec = pre.getInteger("PhoneCount", 0);
				// The manufacturer and phone list is fetched again only when the stored counts
				// differ from the server's; case 29 then stores the new counts, so an unchanged
				// list is not fetched twice.
				if (manufac != aInfo.getManfacturerCount() || phonec != aInfo.getPhoneCount()) {
					new SuperThread(marketActivity, 29,
							"http://www.store.example/api/AllMF_Json", mHandler).start();
				}
				break;
			case 20:
				new ShowApplicationUpdateAsyn(marketActivity).start();
				break;
			case 29:
				// The counts come from the last update reply, so nothing is stored when none has
				// arrived.
				if (aInfo != null) {
					XSharedPreferences pref = new XSharedPreferences(marketActivity, "update");
					pref.putInt("ManufacturerCount", aInfo.getManfacturerCount());
					pref.putInt("PhoneCount", aInfo.getPhoneCount());
				}
				break;
			// The public key must be saved and used to build the post body before the update check
			// can be sent, which is why case 16 always follows case 35.
			case 35:
				String rsa = (String) msg.obj;
				// 保存公钥后检查更新
				XSharedPreferences pref = new XSharedPreferences(marketActivity, "myphone");
				aMyPhoneInfo = pref.getMyPhoneInfo();
				pref.putPbckey(rsa);
				PostThread aPostThread = new PostThread(marketActivity, 16,
						"http://www.store.example/api/CheckUpdate_rsa", mHandler,
						postUpdate(aMyPhoneInfo, rsa));
				aPostThread.start();
				break;
			// These codes only close the progress dialog.
			case 1:
			case 2:
			case 3:
			case 4:
				dismissProgress();
				break;
			// Posted three seconds after showExist, which re-arms the isExist flag.
			case -1: // 标记退出时间的flag置为true
				isExist = true;
				break;
			// Reply with bad data: the progress dialog is closed and an error toast shown.
			case 6:
				dismissProgress();
				showToast(marketActivity, R.string.data_error);
				break;
			default:
				break;
			}

		};
	};
	private ImageView adImageView;
	private Guanggao guanggao;
	private boolean isDown;

	/**
	 * Handles the banner reply. loadDrawable may return a cached bitmap at once or null with the
	 * callback firing later; both paths set the image and show the view only when the banner is
	 * flagged to show.
	 */
	private Handler guanggaoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 40:
				Guanggao aguanggao = (Guanggao) msg.obj;
				if (aguanggao != null) {
					guanggao = aguanggao;
					Bitmap bitmap = AsyncImageLoader.getInstance().loadDrawable(
							marketActivity, guanggao.getImageUrl(),
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(String imageUrl,
										Bitmap imageDrawable) {
									if (imageDrawable != null) {
										adImageView.setImageBitmap(imageDrawable);
										if (guanggao.isIsShow()) {
											showView(adImageView);
										}
									}
								}
							}, false);
					if (bitmap != null) {
						adImageView.setImageBitmap(bitmap);
						if (guanggao.isIsShow()) {
							showView(adImageView);
						}
					}
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Placeholder laid over the content during model matching; it is removed and cleared once a
	 * pid is known.
	 */
	private View no_modelView;

	/**
	 * Wires views and listeners, then either requests the list for the stored pid or shows the
	 * placeholder and starts matching.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rommarket);
		marketActivity = this;
		registerReceiver(mBroadcastReceiver,
				new IntentFilter("com.rom.rommarket.receiver"));
		emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view,
				null);
		lv_rommarket = (RefressListView) findViewById(R.id.lv_rommarket);
		contentFrame = (FrameLayout) findViewById(R.id.fff);
		adImageView = (ImageView) findViewById(R.id.ivgg);
		adImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Banner type 1 opens its URL in a viewer; type 2 downloads the file or, once it
				// is downloaded, opens it.
				if (guanggao != null) {
					switch (guanggao.getType()) {
					case 1: // 网址 URL
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content = Uri.parse(guanggao.getUrl());
						intent.setData(content);
						startActivity(intent);
						break;
					case 2: // 下载
						String path = guanggao.getUrl();
						final File downFile = DownloadUtils.getInstance().getGuanggaoFile(path);
						// An existing file opens the package installer only if the URL ends in
						// ".apk"; isDown stops a tap during a running download from starting a
						// second one.
						if (downFile.exists() && !isDown) {
							if (path.endsWith(".apk")) {
								Intent i = new Intent();
								i.setAction(Intent.ACTION_VIEW);
								i.setDataAndType(Uri.fromFile(downFile), "application/vnd.android.package-archive");
								marketActivity.startActivity(i);
							}
						} else {
							if (isDown) {
								showToast(marketActivity , "正在下载安装");
								return;
							}
							isDown = true;
							final DownloadInfo mDownloadInfo = new DownloadInfo();
							mDownloadInfo.setDownloadUrl(path);
							mDownloadInfo.setName(DownloadUtils.getInstance().getFilename(path));
							mDownloadInfo.setDownloadFile(downFile);
							new ApkDownloadThread(mDownloadInfo, new OnDownloadCallback() {
								
								@Override
								public void onError(final DownloadInfo aDownloadInfo) {
									// Clears the download flag and deletes the partial file, so
									// the next tap downloads again instead of opening an
									// incomplete package.
									isDown = false;
									File file = aDownloadInfo.getDownloadFile();
									if (file.exists()) {
										file.delete();
									}
									// The toast is posted with runOnUiThread.
									marketActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(marketActivity, aDownloadInfo.getName() +  "下载失败" , Toast.LENGTH_SHORT).show();
										}
									});
								}
								
								@Override
								public void onDownload(int size) {
									
								}
								
								@Override
								public void onComplete(final DownloadInfo aDownloadInfo) {
									isDown = false;
									// On success the toast and, for ".apk" URLs, the installer
									// intent are posted with runOnUiThread.
									marketActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(marketActivity, aDownloadInfo.getName() + "下载完成" ,  Toast.LENGTH_SHORT).show();
											if (aDownloadInfo.getDownloadUrl().endsWith(".apk")) {
												Intent i = new Intent();
												i.setAction(Intent.ACTION_VIEW);
												i.setDataAndType(Uri.fromFile(aDownloadInfo.getDownloadFile()), "application/vnd.android.package-archive");
												marketActivity.startActivity(i);
											}
										}
									});
								}
								
								@Override
								public void onCancel(DownloadInfo aDownloadInfo) {
									isDown = false;
								}
							}, marketActivity).start();
						}
						
						break;
					default:
						break;
					}
				}
			}
		});
		mLoadView = LayoutInflater.from(this).inflate(R.layout.load_progress,
				null);
		lv_rommarket.setOnItemClickListener(mOnItemClickListener);
		lv_rommarket.setOnScrollListener(mOnScrollListener);
		lv_rommarket.setCacheColorHint(Color.TRANSPARENT);
		((ViewGroup) lv_rommarket.getParent()).addView(emptyView);
		lv_rommarket.setEmptyView(emptyView);
		// Pull-to-refresh deletes the cached lists and page info, then requests page 1 straight
		// from the network, so the reply resets the list.
		lv_rommarket.setOnRefreshListener(new RefressListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				DownloadInfoStorage.getInstance(marketActivity)
						.deleteRominfos();
				DownloadInfoStorage.getInstance(marketActivity)
						.deletePageinfo();
				// The footer is only attached after a first reply, so it is removed only then,
				// keeping add and remove paired.
				if (!isGetData) {
					lv_rommarket.removeFooterView(mLoadView);
					isGetData = true;
				}
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("pid", pid);
				paramsMap.put("mid", 0);
				paramsMap.put("verid", 0);
				paramsMap.put("uiid", 0);
				paramsMap.put("index", 1); // 下拉刷新时 index为 1
				paramsMap.put("size", 10);
				aUrl = getUrlHasParam("RomList_Json", paramsMap);
				mSuperThread = new SuperThread(marketActivity, 7, aUrl, mHandler);
				mSuperThread.start();
			}
		});
		romInfoAdapter = new RomInfoAdapter(marketActivity, mRomInfos);
		preferences = getSharedPreferences("phone_info", Context.MODE_PRIVATE);
		isfirst = getIntent().getBooleanExtra("isfirst", false);
		if (isfirst) {
			showProgress(this, R.string.load_data);
			pid = preferences.getInt("pid", 0);
			requestRomList(pid);
		} else {
			no_modelView = LayoutInflater.from(marketActivity).inflate(R.layout.no_model, null);
			showProgress(this, R.string.pipei_data);
			contentFrame.addView(no_modelView);
			model = getIntent().getStringExtra("model"); 
			MANUFACTURER = getIntent().getStringExtra("MANUFACTURER");
			// Without a network the no-network view is shown, but matching is still started below.
			if (!isHaveNet(marketActivity)) {
				if (isNonet) {
					removeNonetView(contentFrame, nonetView);
				}
				nonet();
			}
			// 匹配机型
			mHandler.sendEmptyMessage(8);
		}
		// Starts ApkdownloadService and runs the root check on a separate thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Intent service = new Intent(marketActivity, ApkdownloadService.class);
				marketActivity.startService(service);
				RootCmd.haveRoot();
			}
		}).start();
	}
	/**
	 * 请求rom列表 
	 */
	private void requestRomList(int pid) {
		// Builds the page 1 URL. If storage holds entries for that exact URL they are posted as a
		// code 7 message; otherwise the request goes to the network, or the no-network view is
		// shown.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("pid", pid);
		paramsMap.put("mid", 0);
		paramsMap.put("verid", 0);
		paramsMap.put("uiid", 0);
		paramsMap.put("index", 1); // 刚进去的时候 index为 1
		paramsMap.put("size", 10); // 10条
		aUrl = getUrlHasParam("RomList_Json", paramsMap);
		List<RomInfo> aInfos = DownloadInfoStorage.getInstance(marketActivity)
				.getRomInfos(aUrl);
		if (aInfos.size() != 0) {
			Message message = mHandler.obtainMessage(7,
					aInfos);
			mHandler.sendMessage(message);
		} else {
			// The dialog is closed and then shown again before the request, except for
			// broadcast-driven reloads where type is 22.
			dismissProgress();
			mSuperThread = new SuperThread(marketActivity, 7, aUrl, mHandler);
			if (isHaveNet(marketActivity)) {
				if (type != 22) {
					showProgress(marketActivity, R.string.load_data);
				}
				mSuperThread.start();
			} else {
				if (isNonet) {
					removeNonetView(contentFrame, nonetView);
				}
				nonet();
			}
		}
	}
	/**
	 * 
	 * 请求romList 加载分页时
	 * @param pageIndex 当前页
	 */
	private void requestRomList(int pid, int pageIndex) {
		// Paging variant: same cache-first lookup for the given page, but with no network check or
		// progress dialog; the footer is the only loading sign.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("pid", pid);
		paramsMap.put("mid", 0);
		paramsMap.put("verid", 0);
		paramsMap.put("uiid", 0);
		paramsMap.put("index", pageIndex);
		paramsMap.put("size", 10); // 10条
		aUrl = getUrlHasParam("RomList_Json", paramsMap);
		List<RomInfo> aInfos = DownloadInfoStorage.getInstance(marketActivity)
				.getRomInfos(aUrl);
		if (aInfos.size() != 0) {
			Message message = mHandler.obtainMessage(7,
					aInfos);
			mHandler.sendMessage(message);
		} else {
			mSuperThread = new SuperThread(marketActivity, 7, aUrl, mHandler);
			mSuperThread.start();
		}
	}

	/**
	 * Sets isExist to false and posts message -1 to set it back after three seconds.
	 */
	private void showExist() {
		isExist = false;
		mHandler.sendEmptyMessageDelayed(-1, 3 * 1000);
		showToast(marketActivity, R.string.exist);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 from the details screen redraws the list.
		if (requestCode == TO_ROMDETAILS_REQUESTCODE && resultCode == 0) {
			romInfoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The item comes from the parent's adapter, so the clicked position maps to the right
			// entry even when the list adds header or footer rows.
			RomInfo info = (RomInfo) parent.getAdapter().getItem(position);
			Intent intent = new Intent(marketActivity, RomdetailsActivity.class);
			intent.putExtra("id", info.getId());
			intent.putExtra("productid", info.getProductId());
			startActivity(intent);
		}
	};

	boolean isLoading = true;
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Fires when scrolling stops with the last row visible and no page request
				// pending. Example: page 1 of 3 requests page 2, and isLoading stays false until
				// case 7 arrives; page still increases past page_count, but then no request is
				// sent.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && isLoading) {
						page++;
					if (page <= page_count) {
						requestRomList(pid, page);
						isLoading = false;
					}
				}
				break;

			default:
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	};
	
	/**
	 * Type 21 only redraws the list; type 22 with a pid clears the cache and paging state and
	 * reloads the list for the new product.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			type = intent.getIntExtra("type", -1);
			if (type != -1) {
				if (type == 21) {
					romInfoAdapter.notifyDataSetChanged();
				} else if(type == 22) {
					int pd = intent.getIntExtra("pid", -1);
					if (pd != -1) {
						DownloadInfoStorage.getInstance(marketActivity)
								.deleteRominfos();
						DownloadInfoStorage.getInstance(marketActivity)
								.deletePageinfo();
						if (!isGetData) {
							lv_rommarket.removeFooterView(mLoadView);
							isGetData = true;
						} 
						pid = pd;
						showToast(marketActivity, R.string.rommarket_chongxinjiazaishuju);
						requestRomList(pid);
					}
				}
			} 
		}
	};

	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Adds the no-network view; its retry button checks the network again and resends the last
	 * request in aUrl with code 7.
	 */
	private void nonet() {
		nonetView = LayoutInflater.from(marketActivity).inflate(
				R.layout.no_net, null);
		isNonet = true;
		addNonetView(contentFrame, nonetView);
		nonetView.findViewById(R.id.bt_fresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isHaveNet(marketActivity)) {
							Toast.makeText(marketActivity, R.string.checknet,
									Toast.LENGTH_SHORT).show();
						} else {
							showProgress(marketActivity, R.string.load_data);
							removeNonetView(contentFrame, nonetView);
							isNonet = false;
							mSuperThread = new SuperThread(marketActivity, 7, aUrl, mHandler);
							mSuperThread.start();
						}
					}
				});
	}

	
	
}
