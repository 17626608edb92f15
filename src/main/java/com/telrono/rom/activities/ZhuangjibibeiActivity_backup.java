/*
 * Shows two swipeable list pages of recommended and must-have apps. Each page is a TuijianAdapter
 * over a static ROMConfig list, and a cursor image under the two title tabs slides between the
 * halves of the screen as the page changes. Tapping a title selects its page, and a rightward
 * fling on the first page closes the screen. Update counts held in ROMConfig appear as badges,
 * refreshed in onResume and whenever the app-specific broadcast arrives. The lists and counts are
 * written to the saved-state bundle and put back into ROMConfig on recreation, and cached images
 * for every listed URL are released on destroy.
 */
package com.telrono.rom.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.rom.adapter.TuijianAdapter;
import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.threads.ShowApplicationUpdateAsyn;
import com.telrono.rom.util.AsyncTuijianImageLoader;
import com.telrono.rom.util.ROMConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：装机必备Activity
 */
public class ZhuangjibibeiActivity_backup extends ROMActivity implements View.OnClickListener{
	/**
	 * Set to this in initViews; initTextViews and the page listener read it, so initViews must run
	 * before them.
	 */
	private ZhuangjibibeiActivity_backup mActivity; 
	private List<View> views;
	private ImageView imageView;
	private ViewPager viewPager;
	private Button bt_back;
	private ListView mtuijianListView;
	private ListView mbibeiListView;
	TuijianAdapter mTuijianAdapter;
	TuijianAdapter mBibeiAdapter;
	private TextView tv_tuijian_num;
	private TextView tv_bibei_num;
	private TextView tv_tuijian;
	private TextView tv_bibei;
	boolean isNonet = false;
	// 偏移量
	private int offset = 0;
	// 屏幕的宽度
	private int screenWidth;
	// 当前选中的item页
	private int currentItem;
	/**
	 * Message codes 1 to 4 only hide the progress indicator; code 6 also shows the data error
	 * toast; any other code is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
			case 2:
			case 3:
			case 4:
				dismissProgress();
				break;
			case 6:
				dismissProgress();
				showToast(mActivity, R.string.data_error);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Serves the two prebuilt list views held in views; each view is returned as its own key
	 * object, which is why isViewFromObject compares by identity.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter()
	{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the pager; it stays in views and instantiateItem adds
			// the same instance again later.
			container.removeView(views.get(position));
		}
		
		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuangjibibei);
		registerReceiver(mBroadcastReceiver, new IntentFilter("com.rom.zhuangji.receiver"));
		// Created before the layout is set up so that dispatchTouchEvent can use it from the first
		// touch.
		gestureDetector = new GestureDetector(new GuideViewTouch());
		// Static ROMConfig data does not survive a process restart, so a non-null bundle puts the
		// saved lists and counts back and starts ShowApplicationUpdateAsyn with the application
		// context.
		if (savedInstanceState != null) {
			ROMConfig.aTuijians = (ArrayList<Tuijian>) savedInstanceState.getSerializable("tuijian");
			ROMConfig.aBibeis = (ArrayList<Tuijian>) savedInstanceState.getSerializable("bibei");
			ROMConfig.UpdateTuijian = savedInstanceState.getInt("inttj");
			ROMConfig.UpdateBibei = savedInstanceState.getInt("intbb");
			new ShowApplicationUpdateAsyn(getApplicationContext()).start();
		}
		// Order matters: initViews finds the cursor and title views and sets mActivity, which
		// InitImageView and initTextViews then use.
		initViews();
		InitImageView();
		initTextViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("tuijian",ROMConfig.aTuijians);
		outState.putSerializable("bibei",ROMConfig.aBibeis);
		outState.putInt("inttj",ROMConfig.UpdateTuijian);
		outState.putInt("intbb",ROMConfig.UpdateBibei);
	}

	private GestureDetector gestureDetector;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled fling, the event becomes ACTION_CANCEL before normal
		// dispatch, so child views drop the touch they were tracking instead of, for example,
		// treating it as a list tap.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			/*
			 * 在第一页向右滑动足够距离时关闭页面
			 */
			if (currentItem == 0 && 
				e2.getX() - e1.getX() >= finish_x) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				result = true;
			}
			return result;
		}
	}
	
	private void initTextViews() {
		tv_tuijian.setOnClickListener(new MyOnClickListener(0));
		tv_bibei.setOnClickListener(new MyOnClickListener(1));
		// currentItem is still 0 on a fresh start, so the recommend title starts blue and the
		// must-have title gray.
		if (currentItem == 0) {
			tv_tuijian.setTextColor(mActivity.getResources().getColor(R.color.blue));
			tv_bibei.setTextColor(mActivity.getResources().getColor(R.color.gray));
		}
	}

	/** 初始化布局View视图 */
	private void initViews() {
		mActivity = this;
		imageView = (ImageView) findViewById(R.id.cursor);
		tv_tuijian = (TextView) findViewById(R.id.text1);
		tv_bibei = (TextView) findViewById(R.id.text2);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		bt_back = (Button) findViewById(R.id.bt_share_back);
		tv_tuijian_num = (TextView) findViewById(R.id.tv_tuijian_num);
		tv_bibei_num = (TextView) findViewById(R.id.tv_bibei_num);
		bt_back.setOnClickListener(this);
		views = new ArrayList<View>();

		mtuijianListView = (ListView)LayoutInflater.from(mActivity).inflate(R.layout.download,null);
		mbibeiListView = (ListView)LayoutInflater.from(mActivity).inflate(R.layout.download,null);
		mtuijianListView.setCacheColorHint(Color.TRANSPARENT);
		mbibeiListView.setCacheColorHint(Color.TRANSPARENT);
		// Each page is a separate ListView inflated from the same layout, with its own
		// TuijianAdapter given the matching ROMConfig list and that list view.
		mTuijianAdapter = new TuijianAdapter(ROMConfig.aTuijians, mActivity);
		mTuijianAdapter.setListview(mtuijianListView);
		mtuijianListView.setAdapter(mTuijianAdapter);
		mBibeiAdapter = new TuijianAdapter(ROMConfig.aBibeis,mActivity);
		mBibeiAdapter.setListview(mbibeiListView);
		mbibeiListView.setAdapter(mBibeiAdapter);
		// Insertion order fixes the page indices: 0 is the recommend list and 1 the must-have
		// list, matching the MyOnClickListener indices and onPageSelected.
		views.add(mtuijianListView);
		views.add(mbibeiListView);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 描述：ImageView 初始化
	 */
	private void InitImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// The cursor is half the screen wide so it covers one of the two titles; on a 1080-pixel
		// screen offset is 540, which is also the x position of the second title.
		offset = screenWidth / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		imageView.getLayoutParams().width = offset;
		imageView.setImageMatrix(matrix);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * A count above zero shows the number, e.g. UpdateBibei of 3 shows "3", while zero or less
	 * hides the badge; onResume runs the same logic.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			tv_bibei_num.setVisibility(ROMConfig.UpdateBibei > 0 ? View.VISIBLE
					: View.GONE);
			tv_bibei_num.setText(ROMConfig.UpdateBibei + "");
			tv_tuijian_num.setVisibility(ROMConfig.UpdateTuijian > 0 ? View.VISIBLE
					: View.GONE);
			tv_tuijian_num.setText(ROMConfig.UpdateTuijian + "");
			mTuijianAdapter.notifyDataSetChanged();
			mBibeiAdapter.notifyDataSetChanged();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		tv_bibei_num.setVisibility(ROMConfig.UpdateBibei > 0 ? View.VISIBLE
				: View.GONE);
		tv_bibei_num.setText(ROMConfig.UpdateBibei + "");
		tv_tuijian_num.setVisibility(ROMConfig.UpdateTuijian > 0 ? View.VISIBLE
				: View.GONE);
		tv_tuijian_num.setText(ROMConfig.UpdateTuijian + "");
		mTuijianAdapter.notifyDataSetChanged();
		mBibeiAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate. Every non-null entry of both lists then has
		// its image URL released from the shared loader.
		unregisterReceiver(mBroadcastReceiver);
		for (Tuijian temp : ROMConfig.aBibeis) {
			if (temp != null) {
				AsyncTuijianImageLoader.getInstance().release(
						temp.getImageUrl());
			}
		}
		for (Tuijian temp : ROMConfig.aTuijians) {
			if (temp != null) {
				AsyncTuijianImageLoader.getInstance().release(
						temp.getImageUrl());
			}
		}
	}

	/**
	 * 描述：标题添加监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this title selects; setCurrentItem fires onPageSelected, which does the
		 * recoloring and moves the cursor.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	};

	/**
	 * 描述：标题页的变化监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			if (position == 0) {
				tv_tuijian.setTextColor(mActivity.getResources().getColor(R.color.blue));
				tv_bibei.setTextColor(mActivity.getResources().getColor(R.color.gray));
				// Slides the cursor from x=offset back to 0, e.g. from 540 to 0 on a 1080-pixel
				// screen; the other branch moves it from 0 to offset.
				animation = new TranslateAnimation(offset, 0, 0, 0);
			} else if (position == 1) {
				tv_tuijian.setTextColor(
						getResources().getColor(R.color.gray));
				tv_bibei.setTextColor(
						getResources().getColor(R.color.blue));
				animation = new TranslateAnimation(0, offset, 0, 0);
			}

			// fillAfter keeps the cursor drawn at the end position after the 100 ms animation,
			// because the view's layout position itself never changes.
			animation.setFillAfter(true);
			animation.setDuration(100);
			imageView.startAnimation(animation);
			// Recorded for the fling check, which closes the screen only from page 0.
			currentItem = position;
		}
	}
}
