/*
 * Adds a header row hidden by negative top padding equal to its own height. A touch that starts
 * while the first row is visible slides the header down by the drag distance; dragging past the
 * header height and lifting starts a refresh, which shows the progress bar and calls the listener.
 * The owner must call onRefreshComplete to hide the header again, and until then further drags are
 * ignored.
 */
package com.telrono.rom.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.flashrom.FileUtil;

/**
 * 下拉刷新ListView：在顶部下拉超过头部高度后松开即刷新
 */
public class RefressListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headHeight;
	/**
	 * -1 means the current gesture did not start at the top of the list and must not move the
	 * header.
	 */
	private int startY = -1;
	/**
	 * Set when a refresh starts and cleared only by onRefreshComplete.
	 */
	private boolean isRefreshing;
	/**
	 * Records whether the latest move passed the header height; reset on every up or cancel.
	 */
	private boolean isReleaseToRefresh;

	public RefressListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.ows_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar.setVisibility(View.GONE);
		// Measuring with 0 specs (UNSPECIFIED) gives the header's natural height before any layout
		// pass.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable header, so it sits at position 0, which is why ACTION_DOWN
		// checks getFirstVisiblePosition() == 0.
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? (int) ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRefreshing && startY != -1) {
				int offset = (int) ev.getY() - startY;
				if (offset > 0) {
					// Example: with a 100-pixel header, a 60-pixel drag gives padding -40 and
					// leaves it unarmed; a 130-pixel drag gives padding 30 and arms the release.
					headView.setPadding(0, offset - headHeight, 0, 0);
					isReleaseToRefresh = offset > headHeight;
					tipsTextview.setText(isReleaseToRefresh ? R.string.xxxxxx_release_to_refresh
							: R.string.xxxxxx_pull_to_refresh);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gesture that never armed only snaps the header back; an armed one needs a listener
			// already set, since onRefresh is called without a check.
			if (!isRefreshing && startY != -1) {
				if (isReleaseToRefresh) {
					isRefreshing = true;
					headView.setPadding(0, 0, 0, 0);
					arrowImageView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					tipsTextview.setText(R.string.xxxxxx_refreshing_label);
					refreshListener.onRefresh();
				} else {
					headView.setPadding(0, -headHeight, 0, 0);
				}
			}
			startY = -1;
			isReleaseToRefresh = false;
			break;
		}
		// The event is always passed on, so the list still scrolls normally while the header
		// moves.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新结束，重新隐藏头部
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		headView.setPadding(0, -headHeight, 0, 0);
		arrowImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipsTextview.setText(R.string.xxxxxx_pull_to_refresh);
		// Appends the current date and time from FileUtil after a prefix string resource.
		lastUpdatedTextView.setText(getContext().getString(R.string.xxxxxx_refreshing_update_time)
				+ FileUtil.getStandardDateTime());
	}
}
