/*
 * Shows a paged list of feedback entries loaded from the server, with pull-to-refresh, load-more
 * on scroll and a right swipe that closes the screen. findViews requests page 1 through a
 * SuperThread, and mHandler handles reply 26 by appending the entries held in the shared
 * ROMConfig.YIJIANFANKUIS to the local list behind commentsAdapter. isFirst marks the first reply
 * of a load cycle, when the list is cleared and the adapter, footer and page counts are set up.
 * isLoading blocks a second next-page request until the current one returns.
 */
package com.telrono.rom.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrono.rom.customview.RefressListView;
import com.telrono.rom.dao.PageInfo;
import com.telrono.rom.dao.YijianFanKui;
import com.telrono.rom.net.SuperThread;
import com.telrono.rom.util.ROMConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 *
 */
public class YijianfankuiActivity extends ROMActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	YijianfankuiActivity mActivity;
	
	/**
	 * Backing list for commentsAdapter, which grows by one page per reply. ROMConfig.YIJIANFANKUIS
	 * only holds what the handler copies in next.
	 */
	private List<YijianFanKui> YIJIANFANKUIS;
	
	RefressListView lv_comments;
	TextView tv_fankui;
	View loadMoreView;
	LinearLayout ll_loadmore;
	private Button bt_share_back;
	PageInfo mPageInfo;
	/**
	 * page is the last requested page index; page_count is the total, both read from the first
	 * PageInfo received.
	 */
	int page,page_count;
	boolean isClick = false,isLoading = true,isFirst = true;
	
	/**
	 * X coordinate of the last ACTION_DOWN, compared on ACTION_UP to detect a right swipe.
	 */
	float x = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijianfankui);
		
		mActivity = this;
		
		findViews();
		
		// Emptying the shared list here keeps entries left over from an earlier screen out of the
		// first reply's addAll.
		ROMConfig.YIJIANFANKUIS.clear();
		YIJIANFANKUIS = new ArrayList<YijianFanKui>();
		
		lv_comments.setCacheColorHint(Color.TRANSPARENT);
		lv_comments.setOnItemClickListener(this);
		lv_comments.setOnScrollListener(mOnScrollListener);
		lv_comments.setOnRefreshListener(new RefressListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a load, refresh removes the footer, resets isFirst and goes back to page
				// 1, so the handler clears the list and re-adds the footer.
				if(!isFirst) {
					lv_comments.removeFooterView(loadMoreView);
					isFirst = true;
					page = 1;
				}
				getYijianList(page);
			}
		});
	}

	private void findViews() {
		lv_comments = (RefressListView)this.findViewById(R.id.lv_comments);
		tv_fankui = (TextView)this.findViewById(R.id.tv_fankui);

		loadMoreView = LayoutInflater.from(mActivity).inflate(R.layout.load_progress, null);
		bt_share_back = (Button)this.findViewById(R.id.bt_share_back);
		bt_share_back.setOnClickListener(this);
		tv_fankui.setOnClickListener(this);
		
		showProgress(mActivity, R.string.load_data);
		getYijianList(1);	
	}
	
	/**
	 * Asks for 20 entries per page; 26 is the code mHandler switches on when the reply arrives.
	 */
	private void getYijianList(int index) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("index", index);
		paramsMap.put("size", 20);
		String aUrl = getUrlHasParam("FeedBackList_Phone", paramsMap);
		new SuperThread(mActivity, 26, aUrl, mHandler).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null) {
			// Request code 0 is the FankuiActivity launch; result 1 carries the new entry under
			// "yijian", which goes to the top of the list.
			if(requestCode==0 && resultCode==1) {
				YIJIANFANKUIS.add(0, (YijianFanKui)data.getSerializableExtra("yijian"));
				commentsAdapter.notifyDataSetChanged();
			}
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 26:
				// Runs once per load cycle. mPageInfo is kept from the first reply only, so later
				// pages do not overwrite page or page_count.
				if(isFirst) {
					YIJIANFANKUIS.clear();
					lv_comments.setAdapter(commentsAdapter);
					lv_comments.addFooterView(loadMoreView);
					if(mPageInfo==null) {
						mPageInfo = (PageInfo)msg.obj;
						page = mPageInfo.getPageIndex();
						page_count = mPageInfo.getPageCount();
					}
					isFirst = false;
					lv_comments.onRefreshComplete();
				}
				YIJIANFANKUIS.addAll(ROMConfig.YIJIANFANKUIS);
				// Drops the footer after the last page of a multi-page list; for example, with
				// page_count 3 this happens once page 3 arrives. A single page keeps its footer,
				// only hidden.
				if(page==page_count && page!=1) {
					lv_comments.removeFooterView(loadMoreView);
				}
				commentsAdapter.notifyDataSetChanged();
				// Re-opens the load-more gate and hides the footer now that the request is done.
				isLoading = true;
				loadMoreView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bt_share_back:
			finish();
			break;
		case R.id.tv_fankui:
			startActivityForResult(new Intent(mActivity,FankuiActivity.class), 0);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is a leading row, so entries are read at position-1. When the count equals
		// size+2, the footer is attached and the last row is ignored too; for example, 20 entries
		// give 22 rows, and only positions 1 to 20 open an entry.
		int count = parent.getCount();
		int clickCount = YIJIANFANKUIS.size() + 2;
		if(clickCount==count) {
			if(clickCount!=2 && position!=0 && position!=clickCount-1) {
				startActivity(new Intent(mActivity, YiJianActivity.class).putExtra("fankui", YIJIANFANKUIS.get(position-1)));
			}
		} else {
			if(position!=0) {
				startActivity(new Intent(mActivity, YiJianActivity.class).putExtra("fankui", YIJIANFANKUIS.get(position-1)));
			}
		}
	}
	
	BaseAdapter commentsAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.yijian_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_time_user = (TextView)convertView.findViewById(R.id.tv_time_user);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// tv_time_user gets the name and tv_content gets the formatted creation date.
			viewHolder.tv_time_user.setText(YIJIANFANKUIS.get(position).getName());
			viewHolder.tv_content.setText(ROMConfig.getDate(YIJIANFANKUIS.get(position).getCreateDate_Json()));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return YIJIANFANKUIS.get(position);
		}

		@Override
		public int getCount() {
			return YIJIANFANKUIS.size();
		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Fires only after the first load, when scrolling stops with the footer row
				// visible. For example, at page 2 of 3, page becomes 3, page 3 is requested and
				// isLoading stays false until its reply.
				if (!isFirst && view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMoreView.setVisibility(View.VISIBLE);
					if(isLoading) {
						page++;
						if(page<=page_count) {
							getYijianList(page);
							isLoading = false;
						}
					}
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	static class ViewHolder {
		TextView tv_time_user,tv_content;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			x = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float x_up = event.getX();
			// finish_x is the swipe threshold from ROMActivity. The event is still passed to
			// super, so child views get every touch.
			if (x_up - x > finish_x) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
