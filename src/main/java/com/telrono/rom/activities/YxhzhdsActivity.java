/*
 * Shows two paged lists in a ViewPager, game activities and winning users, each fetched ten rows
 * at a time by a SuperThread that reports back to its own Handler. A radio group and a sliding
 * indicator image follow the current page, and each can switch it. Each list keeps its own page
 * number, loading flag and footer flag. Stopping a scroll at the bottom requests the next page,
 * and the handler then appends the rows or rolls the page back on failure. The activities list
 * loads in onCreate, but the winners list loads only when its page is first shown.
 */
package com.telrono.rom.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.telrono.rom.adapter.HuodongAdapter;
import com.telrono.rom.adapter.ZjUserAdapter;
import com.telrono.rom.dao.Huodong;
import com.telrono.rom.dao.ZjUser;
import com.telrono.rom.net.SuperThread;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏活动
 * 
 */
public class YxhzhdsActivity extends ROMActivity implements View.OnClickListener {

	private Context mActivity;

	private RadioGroup hdrg;
	private ImageView hdcur;
	private ViewPager hdvp;
	private List<View> views;
	private ListView lv_hd;
	private ListView lv_zj;

	private HuodongAdapter hdadapter;
	private ZjUserAdapter zjadapter;

	private List<Huodong> huodongs;
	private List<ZjUser> zjUsers;

	private View viewload;
	private View viewzjload;

	/**
	 * 当前选中的标签
	 */
	private int currentIndex;

	/**
	 * Next page number to request for each list, starting at 1; it is incremented before each
	 * fetch and decremented on failure so the same page is retried.
	 */
	private int hdpage = 1;
	private int zjpage = 1;

	/**
	 * Whether the loading footer is attached, so add and remove calls stay idempotent.
	 */
	private boolean isHdAdd = false;
	private boolean isZjAdd = false;

	/**
	 * Blocks a new page request while one is in flight; it is also left true for good once the
	 * list is complete, which stops further loads.
	 */
	private boolean isHdLoading;
	private boolean isZjLoading;

	/**
	 * Set once the winners list has had its first fetch, so revisiting the tab does not fetch
	 * again.
	 */
	private boolean isGet = false;

	private Handler hdHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Codes 1, 2, 3, 4 and 6 are treated as failures; 32 is the same code getHuodongs
			// passes to SuperThread and is treated as success.
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				showToast(mActivity, "获取活动列表失败");
				removeHdFoot();
				// Undo the increment made by the scroll listener so the next bottom scroll asks
				// for the same page again.
				hdpage--;
				isHdLoading = false;
				break;
			case 32:
				List<Huodong> results = (List<Huodong>) msg.obj;
				huodongs.addAll(results);
				hdadapter.notifyDataSetChanged();
				// The rows are already copied into huodongs by addAll, so clearing the received
				// list does not empty the adapter's data.
				results.clear();

				isHdLoading = false;
				// msg.arg1 is the size at which paging stops; for example, arg1 = 25 stops after
				// the third page brings the size to 25.
				if (huodongs.size() >= msg.arg1) {
					isHdLoading = true;
					removeHdFoot();
				}
				break;
			}
		}
	};

	private Handler zjHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Mirrors hdHandler, with code 39 as the success value passed by getZjUsers.
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				showToast(mActivity, "获取中奖用户列表失败");
				removeZjFoot();
				zjpage--;
				isZjLoading = false;
				break;
			case 39:
				List<ZjUser> results = (List<ZjUser>) msg.obj;
				zjUsers.addAll(results);
				zjadapter.notifyDataSetChanged();
				results.clear();

				isZjLoading = false;
				if (zjUsers.size() >= msg.arg1) {
					isZjLoading = true;
					removeZjFoot();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodongs);

		initImageview();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void addHdFoot() {
		if (!isHdAdd) {
			lv_hd.addFooterView(viewload);
			isHdAdd = true;
		}
	}

	private void addZjFoot() {
		if (!isZjAdd) {
			lv_zj.addFooterView(viewzjload);
			isZjAdd = true;
		}
	}

	private void removeHdFoot() {
		if (isHdAdd) {
			lv_hd.removeFooterView(viewload);
			isHdAdd = false;
		}
	}

	private void removeZjFoot() {
		if (isZjAdd) {
			lv_zj.removeFooterView(viewzjload);
			isZjAdd = false;
		}
	}

	private void initImageview() {
		hdcur = (ImageView) findViewById(R.id.hdcur);
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		ViewGroup.LayoutParams lp = hdcur.getLayoutParams();
		// The indicator is one offset wide, the same distance it slides per page in
		// onPageSelected.
		lp.width = offset;
		hdcur.setImageMatrix(matrix);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		mActivity = this;
		viewload = getLayoutInflater().inflate(R.layout.load_progress, null);
		viewzjload = getLayoutInflater().inflate(R.layout.load_progress, null);
		hdvp = (ViewPager) findViewById(R.id.hdvp);
		hdrg = (RadioGroup) findViewById(R.id.hdrg);
		hdrg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb0) {
					hdvp.setCurrentItem(0);
				} else if (checkedId == R.id.rb1) {
					hdvp.setCurrentItem(1);
				}
			}
		});

		views = new ArrayList<View>();
		huodongs = new ArrayList<Huodong>();
		zjUsers = new ArrayList<ZjUser>();

		lv_hd = new ListView(mActivity);
		lv_zj = new ListView(mActivity);

		Drawable divider = getResources().getDrawable(R.drawable.line);

		// Footers are attached before setAdapter because older platform versions reject
		// addFooterView after an adapter is set.
		addHdFoot();
		hdadapter = new HuodongAdapter(huodongs, mActivity);
		lv_hd.setCacheColorHint(Color.TRANSPARENT);
		lv_hd.setDivider(divider);
		lv_hd.setAdapter(hdadapter);
		lv_hd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int count = parent.getCount();
				// The +1 accounts for the loading footer. If the counts match, the footer is
				// present as the last row and a click on it is ignored; otherwise every position
				// maps directly into huodongs.
				int dataCount = huodongs.size() + 1;
				if (dataCount == count) {
					if (position != dataCount - 1) {
						Intent i = new Intent(mActivity, YxhzhddetailActivity.class);
						i.putExtra("huodong", huodongs.get(position));
						startActivity(i);
					}
				} else {
					Intent i = new Intent(mActivity, YxhzhddetailActivity.class);
					i.putExtra("huodong", huodongs.get(position));
					startActivity(i);
				}
			}
		});
		lv_hd.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The last position is the footer while it is attached. Setting isHdLoading
					// after the call keeps later idle events from stacking requests until the
					// handler clears it.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && !isHdLoading) {
						hdpage++;
						getHuodongs();
						isHdLoading = true;
					}
					break;
				}
			}
		});

		addZjFoot();
		zjadapter = new ZjUserAdapter(zjUsers, mActivity);
		lv_zj.setCacheColorHint(Color.TRANSPARENT);
		lv_zj.setDivider(divider);
		lv_zj.setAdapter(zjadapter);
		lv_zj.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == view.getCount() - 1 && !isZjLoading) {
						zjpage++;
						getZjUsers();
						isZjLoading = true;
					}
					break;
				}
			}
		});

		views.add(lv_hd);
		views.add(lv_zj);
		// Pages are the two prebuilt ListViews: instantiateItem adds one and returns it as its
		// key, which isViewFromObject matches by identity.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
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
		hdvp.setAdapter(pagerAdapter);
		hdvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Slides the indicator from the old page to the new one; for example, going from
				// page 0 to page 1 moves it from 0 to offset pixels, and setFillAfter keeps it
				// there.
				Animation animation = new TranslateAnimation(currentIndex * offset, arg0 * offset, 0, 0);
				currentIndex = arg0;
				animation.setFillAfter(true);
				animation.setDuration(100);
				hdcur.startAnimation(animation);

				if (arg0 == 0) {
					hdrg.check(R.id.rb0);
				} else if (arg0 == 1) {
					if (!isGet) {
						getZjUsers();
						isGet = true;
					}
					hdrg.check(R.id.rb1);
				}
			}
		});

		getHuodongs();
	}

	/**
	 * 获取活动列表
	 */
	private void getHuodongs() {
		// Requests page hdpage with ten rows; the reply arrives on hdHandler.
		StringBuilder sb = new StringBuilder("http://api.example/Data.ashx?action=gethuodongs");
		sb.append("&page=").append(hdpage);
		sb.append("&size=").append(10);
		new SuperThread(mActivity, 32, sb.toString(), hdHandler).start();
	}

	/**
	 * 获取获奖用户列表
	 */
	private void getZjUsers() {
		// Same as getHuodongs for the winners list, using zjpage and code 39.
		StringBuilder sb = new StringBuilder("http://api.example/Data.ashx?action=getzhongjiagnusers");
		sb.append("&page=").append(zjpage);
		sb.append("&size=").append(10);
		new SuperThread(mActivity, 39, sb.toString(), zjHandler).start();
	}

	@Override
	public void onClick(View v) {
	}
}
