/*
 * Shows one ROM package's detail screen. On create it starts two background requests through
 * SuperThread: one for the package details and one for the first page of comments. Both answers
 * come back to mHandler, keyed by the request code passed in. The detail answer fills the header,
 * description, star image and a row of preview images whose URLs are built from the id extra. The
 * comment answer moves the shared ROMConfig.COMMENTS into this screen's list and drives a
 * load-more footer, while clicks start a download, share, comment, expand text or open a preview,
 * and a rightward swipe closes the screen.
 */
package com.telrono.rom.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.telrono.rom.activities.download.DownLoadHelper;
import com.telrono.rom.adapter.CommentsAdapter;
import com.telrono.rom.customview.MyListView;
import com.telrono.rom.customview.PinglunDialog;
import com.telrono.rom.dao.Comments;
import com.telrono.rom.dao.PageInfo;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.net.SuperThread;
import com.telrono.rom.util.AsyncImageLoader;
import com.telrono.rom.util.ROMConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 刷机详情页面
 * 
 */
public class RomdetailsActivity extends ROMActivity implements View.OnClickListener, View.OnTouchListener {
	/** 评论相关 */
	MyListView lv_comments;
	/** 滑动监听 */
	ScrollView scrollView;
	/** 评论列表 */
	public List<Comments> COMMENTS;
	/** 刷机包id */
	private int mRomID;
	/** 开始位置的x */
	float x = 0;
	CommentsAdapter commentsAdapter;
	TextView tView;
	PageInfo mPageInfo;
	int page, page_count;
	/** 加载更多布局 */
	View loadMoreView;
	Button bt_loadmore;
	LinearLayout ll_loadmore;
	/** 点击加载更多是true */
	boolean isClick = false;

	/** 返回时是否设置结果 */
	private boolean isChange = false;
	/** 当前activity */
	private RomdetailsActivity mActivity;
	/** 返回按钮 */
	Button bt_back;
	/** 分享按钮 */
	Button bt_share;
	private int mScreenWidth;
	/** 刷机预览 */
	LinearLayout app_detail_image_gallery;

	/** 刷机信息 */
	RomInfo mRomInfo;
	/** 刷机说明 */
	String subDescription;
	int showCount = 200;
	/** isLong为true表示刷机介绍超过200字 */
	private boolean isLong = true;
	/** 刷机介绍 */
	TextView tv_romsay;
	/** 刷机简介 */
	TextView tv_rominfo;
	/** 刷机图标 */
	ImageView iv_rompic;
	/** 刷机名 */
	TextView tv_romname;
	/** 刷机版本 */
	TextView tv_romversion;
	/** 刷机详情页面星级 */
	ImageView iv_star;
	/** 下载 */
	LinearLayout ll_download;
	/** 下载按钮图片 */
	ImageView iv_download;
	/** 下载进度 */
	TextView tv_percent;
	/** 提交评论 */
	Button bt_commit;
	/** 更多按钮 */
	Button bt_scanmore;
	/** 更多布局 */
	LinearLayout ll_scanmore;
	private FrontiaSocialShare mFrontiaSocialShare;
	/** 刷机产品id */
	String productid;

	/**
	 * Order matters here: the views, the preview URLs and the adapter must all exist before the
	 * two requests are started, because the handler that receives their answers uses every one of
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.romdetails);
		mFrontiaSocialShare = Frontia.getSocialShare();
		mFrontiaSocialShare.setContext(this);
		mFrontiaSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_ID");
		mFrontiaSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mFrontiaSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mFrontiaSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "刷机助手");
		mFrontiaSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");

		// Read once so that each preview image can be sized to a third of the screen width in
		// setValue.
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

		mActivity = this;
		ROMConfig.COMMENTS.clear();
		COMMENTS = new ArrayList<Comments>();

		findViews();

		/** 获取传入的刷机id */
		mRomID = getIntent().getIntExtra("id", -1);
		productid = getIntent().getStringExtra("productid");

		// Preview URLs depend only on the integer id extra, while both requests use the productid
		// string extra instead.
		urls = getImageUrl(mRomID);

		ROMConfig.COMMENTS.clear();
		// Created before getCommentList runs, since the comment branch of mHandler attaches this
		// adapter to the list and refreshes it.
		commentsAdapter = new CommentsAdapter(mActivity, COMMENTS);
		getRomInfo();

		getCommentList(1);
	}

	/**
	 * The progress shown here is dismissed by mHandler on a network error, a data error or the
	 * detail answer, which arrives as code 17 with a RomInfo in msg.obj.
	 */
	private void getRomInfo() {
		showProgress(mActivity, "加载中...");
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", productid);
		String urlString = getUrlHasParam("RomDetail_Json", paramsMap);
		new SuperThread(mActivity, 17, urlString, mHandler).start();
	}

	/**
	 * 获取评论列表
	 * 
	 * @param index
	 */
	private void getCommentList(int index) {
		// Asks for ten comments per page; onCreate asks for index 1 and later pages come from the
		// load-more button, with the answer arriving as code 9.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("pid", productid);
		paramsMap.put("index", index);
		paramsMap.put("size", 10);
		String urlString = getUrlHasParam("CommentList", paramsMap);
		new SuperThread(this, 9, urlString, mHandler).start();
	}

	/***
	 * 初始化控件
	 */
	private void findViews() {
		app_detail_image_gallery = (LinearLayout) findViewById(R.id.app_detail_image_gallery);
		// Inflated without a parent because it is only attached to the list as a footer when the
		// first comment answer reports more than one page.
		loadMoreView = LayoutInflater.from(mActivity).inflate(R.layout.load_progress, null);
		bt_back = (Button) findViewById(R.id.bt_back);
		iv_star = (ImageView) findViewById(R.id.iv_star);
		bt_share = (Button) findViewById(R.id.bt_share);
		iv_rompic = (ImageView) findViewById(R.id.iv_rom);
		tv_romname = (TextView) findViewById(R.id.tv_romname);
		tv_rominfo = (TextView) findViewById(R.id.tv_rominfo);
		tv_romversion = (TextView) findViewById(R.id.tv_romversion);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
		tv_romsay = (TextView) findViewById(R.id.tv_romsay);
		lv_comments = (MyListView) findViewById(R.id.lv_comments);
		bt_scanmore = (Button) findViewById(R.id.bt_scanmore);
		ll_scanmore = (LinearLayout) findViewById(R.id.ll_scanmore);
		ll_download = (LinearLayout) findViewById(R.id.ll_download);
		scrollView = (ScrollView) findViewById(R.id.scroview);

		lv_comments.setCacheColorHint(Color.TRANSPARENT);
		setEmptyview();

		/** 初始化加载更多布局 */
		bt_loadmore = (Button) loadMoreView.findViewById(R.id.bt_loadmore);
		ll_loadmore = (LinearLayout) loadMoreView.findViewById(R.id.ll_loadmore);
		// The footer starts with its button showing and the progress row hidden; onClick swaps
		// them when a page is requested and mHandler swaps them back when it arrives.
		ll_loadmore.setVisibility(View.GONE);
		bt_loadmore.setVisibility(View.VISIBLE);

		bt_commit = (Button) findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(this);
		bt_loadmore.setOnClickListener(this);
		ll_download.setOnClickListener(this);
		bt_scanmore.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		ll_scanmore.setOnClickListener(this);
		scrollView.setOnTouchListener(this);
		ll_scanmore.setOnTouchListener(this);
		// Posted so the scroll runs after the first layout pass, leaving the screen opened at its
		// top.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);// 滑到起始处
			}
		});
	}

	/**
	 * Adds a loading label beside the comment list and makes it the list's empty view; mHandler
	 * later changes its text when the first answer reports zero or one page.
	 */
	private void setEmptyview() {
		tView = new TextView(this);
		tView.setText(R.string.loading);
		tView.setTextColor(getResources().getColor(R.color.gray));
		tView.setTextSize(16);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = 10;
		tView.setLayoutParams(params);
		((ViewGroup) lv_comments.getParent()).addView(tView);
		lv_comments.setEmptyView(tView);
	}

	/**
	 * Runs only from the detail branch of mHandler, after mRomInfo is set, and also reads the urls
	 * built in onCreate.
	 */
	private void setValue() {
		// A package already known to the download queue gets the gray downloading look and a
		// disabled button, so it cannot be started twice from here.
		if (mDownLoadEnqueue.isDownLoaded(mRomInfo.getProductId())) {
			tv_percent.setTextColor(mActivity.getResources().getColor(R.color.gray));
			tv_percent.setText(R.string.downloading);
			iv_download.setBackgroundResource(R.drawable.bt_download_unable_big);
			ll_download.setEnabled(false);
		} else {
			ll_download.setEnabled(true);
		}
		// 显示刷机相关信息
		final String imageUrl = new StringBuilder().append(ROMConfig.ROM_PICTURE).append(mRomInfo.getImageUrl())
				.toString();
		// The tag records which URL this view expects, so the callback only sets a bitmap that
		// still matches it; a bitmap returned directly is shown at once.
		iv_rompic.setTag(imageUrl);
		iv_rompic.setImageResource(R.drawable.rom_102_170);
		Bitmap bitmap = AsyncImageLoader.getInstance().loadDrawable(this, imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(String imageUrl, Bitmap imageDrawable) {
				String tag = (String) iv_rompic.getTag();
				if (imageDrawable != null && tag.equals(imageUrl)) {
					iv_rompic.setImageBitmap(imageDrawable);
				}
			}
		}, false);
		if (bitmap != null) {
			iv_rompic.setImageBitmap(bitmap);
		}
		// A 350-character description shows its first 200 characters plus "..." and reveals the
		// expand button, while one of 200 characters or fewer is shown whole and sets isLong
		// false.
		if (mRomInfo.getDescription().length() > showCount) {
			subDescription = mRomInfo.getDescription().subSequence(0, showCount) + "...";
			tv_romsay.setText(subDescription);
			showView(bt_scanmore);
			isLong = true;
		} else {
			isLong = false;
			tv_romsay.setText(mRomInfo.getDescription());
		}

		tv_romname.setText(mRomInfo.getName());

		tv_rominfo.setText(new StringBuilder(getString(R.string.uileixing)).append(mRomInfo.getUiType())
				.append(getString(R.string.daxiao)).append(mRomInfo.getRomFileSize()).toString());
		tv_romversion.setText(new StringBuilder(getString(R.string.anzhuobanben)).append(mRomInfo.getVersion())
				.toString());
		// Each preview is one third of the screen wide, starts with the placeholder image and gets
		// a click listener that remembers its index for the full-size view.
		for (int i = 0; i < urls.length; i++) {
			final ImageView image = new ImageView(mActivity);
			image.setImageResource(R.drawable.rom_102_170);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
			if (i != 3) {
				if (i == 4) {
					image.setPadding(3, 0, 3, 0);
				} else {
					image.setPadding(0, 0, 3, 0);
				}
			}
			final String url = urls[i];
			image.setTag(url);
			Bitmap bitmap2 = AsyncImageLoader.getInstance().loadDrawable(mActivity, url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(String imageUrl, Bitmap imageDrawable) {
					String urString = (String) image.getTag();
					if (urString != null && imageDrawable != null && imageUrl.equals(urString)) {
						image.setImageBitmap(imageDrawable);
					}
				}
			}, true);
			if (bitmap2 != null) {
				image.setImageBitmap(bitmap2);
			}
			image.setOnClickListener(new ImageClickListener(i));
			app_detail_image_gallery.addView(image);
		}
		setStar(mRomInfo.getStar());
	}

	/** 设置评分 */
	private void setStar(int star) {
		// Ratings 0 to 5 pick the matching star image; any other value leaves the current image
		// unchanged.
		switch (star) {
			case 0:
				iv_star.setImageResource(R.drawable.s0);
				break;
			case 1:
				iv_star.setImageResource(R.drawable.s1);
				break;
			case 2:
				iv_star.setImageResource(R.drawable.s2);
				break;
			case 3:
				iv_star.setImageResource(R.drawable.s3);
				break;
			case 4:
				iv_star.setImageResource(R.drawable.s4);
				break;
			case 5:
				iv_star.setImageResource(R.drawable.s5);
				break;
			default:
				break;
		}
	}

	String[] urls;

	/** 获取预览图url */
	private String[] getImageUrl(int pid) {
		// Builds four preview URLs from the id: for pid 12345 the folder is c12 (12345 / 1000 in
		// integer division), then 12345/PreviewImages/12345_1.png through 12345_4.png.
		String[] imageurl = new String[4];
		for (int i = 0; i < imageurl.length; i++) {
			StringBuffer sBuffer = new StringBuffer("http://img.romsite.example/ROMPic/c");
			sBuffer.append(pid / 1000).append("/").append(pid).append("/PreviewImages/").append(pid).append("_")
					.append(i + 1).append(".png");
			imageurl[i] = sBuffer.toString();
		}
		return imageurl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_download:
				DownLoadHelper.getInstance(mActivity).startDownload(mRomInfo);
				tv_percent.setTextColor(mActivity.getResources().getColor(R.color.gray));
				tv_percent.setText(R.string.downloading);
				iv_download.setBackgroundResource(R.drawable.bt_download_unable_big);
				break;
			case R.id.bt_loadmore:
				// page already points at the next page to fetch because mHandler increments it
				// after each answer; with three pages the clicks fetch 2 and then 3.
				if (page <= page_count) {
					isClick = true;
					getCommentList(page);
				}
				bt_loadmore.setVisibility(View.GONE);
				ll_loadmore.setVisibility(View.VISIBLE);
				break;
			case R.id.bt_commit:
				// The dialog is handed the product id and the comment adapter.
				new PinglunDialog(mActivity, R.style.mydialog, productid, commentsAdapter);
				break;
			case R.id.bt_back:
				if (isChange) {
					setResult(RESULT_CANCELED);
				}
				finish();
				break;
			case R.id.bt_share:
				final String content = mRomInfo.getName();
				FrontiaSocialShareContent fssc = new FrontiaSocialShareContent();
				fssc.setTitle("刷机助手：" + mRomInfo.getName());
				fssc.setContent(content);
				fssc.setLinkUrl("http://www.romsite.example/romdetail/" + mRomInfo.getProductId());
				mFrontiaSocialShare.show(mActivity.getWindow().getDecorView(), fssc, FrontiaSocialShare.FrontiaTheme.LIGHT,
						new FrontiaSocialShareListener() {
							public void onSuccess() {
								showToast(mActivity, "分享成功！");
							}

							public void onFailure(int errCode, String errMsg) {

							}

							public void onCancel() {
							}
						});
				break;
			case R.id.bt_scanmore:
			case R.id.ll_scanmore:
				// Toggles by comparing the text shown with the full description: if it is the full
				// text, the short version and down arrow come back, otherwise the full text and up
				// arrow are shown.
				if (isLong) {
					String textString = tv_romsay.getText().toString();
					if (mRomInfo.getDescription() != null && mRomInfo.getDescription().equals(textString)) {
						tv_romsay.setText(subDescription);
						bt_scanmore.setBackgroundResource(R.drawable.bottomarrow);
					} else {
						tv_romsay.setText(mRomInfo.getDescription());
						bt_scanmore.setBackgroundResource(R.drawable.toparrow);
					}
				}
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that lifts more than finish_x pixels to the right of where it went down closes
		// the screen with a slide animation.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float x_up = event.getX();
				if (x_up - x > finish_x) {
					if (isChange) {
						setResult(RESULT_CANCELED);
					}
					finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}

				break;
			default:
				break;
		}
		// Consumes every event that reaches the activity itself.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases each preview URL in AsyncImageLoader when the screen is destroyed; urls is then
		// set to null.
		if (urls != null) {
			for (String urlString : urls) {
				AsyncImageLoader.getInstance().release(urlString);
			}
		}
		urls = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float x_up = event.getX();
				if (x_up - x > finish_x) {
					if (isChange) {
						setResult(RESULT_CANCELED);
					}
					finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}

				break;
			default:
				break;
		}
		// Returning false lets the scroll view and the description area still handle the touch
		// normally after the swipe check.
		return false;
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where the views can be changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int responseCode = msg.what;
			switch (responseCode) {
				// 网络错误
				case 1:
				case 2:
				case 3:
				case 4:
					dismissProgress();
					showToast(mActivity, R.string.net_error);
					break;
				// 数据错误
				case 6:
					dismissProgress();
					showToast(mActivity, R.string.data_error);
					break;
				// 刷机详情
				case 17:
					dismissProgress();
					mRomInfo = (RomInfo) msg.obj;
					setValue();
					// Stores the fetched description under productid in DownloadInfoStorage.
					DownloadInfoStorage.getInstance(mActivity).updateRominfoDescription(mRomInfo.getDescription(),
							productid);
					break;
				// 评论列表
				case 9:
					// Copies whatever the shared ROMConfig.COMMENTS holds into this screen's list,
					// then empties it, so the next page adds only its own comments. That shared
					// list is also cleared in onCreate so comments left from an earlier detail
					// screen are not appended here.
					COMMENTS.addAll(ROMConfig.COMMENTS);
					ROMConfig.COMMENTS.clear();
					// Only the first comment answer sets up paging: with page_count 3 it stores
					// page 1, adds the footer and attaches the adapter, and later answers skip
					// this block.
					if (mPageInfo == null) {
						mPageInfo = (PageInfo) msg.obj;
						page = mPageInfo.getPageIndex();
						page_count = mPageInfo.getPageCount();
						if (page_count == 1 || page_count == 0) {
							tView.setText("暂无评论");
						} else {
							lv_comments.addFooterView(loadMoreView);
						}
						lv_comments.setAdapter(commentsAdapter);
					}
					if (isClick) {
						bt_loadmore.setVisibility(View.VISIBLE);
						ll_loadmore.setVisibility(View.GONE);
						isClick = false;
					}
					// Continuing the three-page case, the answer for page 3 removes the footer; a
					// single page never added it, hence the page != 1 check.
					if (page == page_count && page != 1) {
						lv_comments.removeFooterView(loadMoreView);
					}
					// Advances page to the next one to request, so after page 3 it becomes 4 and
					// further clicks fetch nothing.
					page++;
					commentsAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Passes the whole URL array and the clicked index to BigPictureActivity.
	 */
	class ImageClickListener implements View.OnClickListener {
		int i;

		public ImageClickListener(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, BigPictureActivity.class);
			intent.putExtra("urls", urls);
			intent.putExtra("position", i);
			startActivity(intent);
		}
	}
}
