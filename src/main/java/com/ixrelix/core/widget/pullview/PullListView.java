/*
 * Drives a header whose height follows a downward drag at the top of the list, and a footer that
 * loads more when tapped, with the refreshing and loading flags guarding against repeat starts.
 * onTouchEvent grows or shrinks the header through setHeaderHeight, which also picks the header
 * text from the height and the threshold; on release the header either snaps to the threshold and
 * fires onRefresh, or collapses. The owner must call stopRefresh or stopLoadMore to clear the
 * flags, or no further refresh or load will start.
 */
package com.ixrelix.core.widget.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelix.core.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView that refreshes when pulled down past its header, and loads more when its footer is
 * tapped. The owner ends each with stopRefresh / stopLoadMore.
 */
public class PullListView extends ListView {
	private TextView header;
	private TextView footer;
	private OnListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float lastY = -1;
	private int headerHeight;
	private int threshold;
	private String lastRefreshTime;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The release threshold is 60 dp in pixels; at density 2 that is 120 px, and the footer
		// gets a quarter of it, 30 px, as top and bottom padding.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		setHeaderHeight(0);
		// Added in the constructor, before any adapter can be set, and as non-selectable so the
		// list never treats them as items.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int pad = threshold / 4;
		footer.setPadding(0, pad, 0, pad);
		footer.setText(R.string.listview_footer_load_more);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setOnListViewListener(OnListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		// The time is stored before collapsing so later header texts show it.
		lastRefreshTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
		setHeaderHeight(0);
	}

	/** @param hasMore false shows that everything has been loaded */
	public void stopLoadMore(boolean hasMore) {
		loading = false;
		footer.setText(hasMore ? R.string.listview_footer_load_more : R.string.listview_footer_all_geted);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footer.setText(R.string.listview_footer_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights from an upward drag clamp to zero, which hides the header.
		headerHeight = Math.max(0, height);
		header.setHeight(headerHeight);
		header.setVisibility(headerHeight > 0 ? VISIBLE : GONE);
		// Refreshing wins; otherwise a header at or past the threshold asks to release, and a
		// shorter one asks to pull.
		int res = refreshing ? R.string.listview_header_refreshing
				: headerHeight >= threshold ? R.string.listview_header_release_refresh
						: R.string.listview_header_pull_refresh;
		String text = getContext().getString(res);
		if (lastRefreshTime != null) {
			text += "\n" + getContext().getString(R.string.listview_header_last_time) + lastRefreshTime;
		}
		header.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullRefreshEnable && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// lastY is -1 when no down was recorded for this gesture, so the first move only
				// sets the baseline.
				if (lastY < 0) {
					lastY = ev.getRawY();
				}
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// Acts only at the top row, and only to start a downward pull or to keep adjusting
				// a header that is already open; consuming the move while the header shows keeps
				// the list from scrolling at the same time.
				if (getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
					// Half the finger's travel, so the header lags behind the finger.
					setHeaderHeight(headerHeight + (int) (dy / 2));
					if (headerHeight > 0) {
						return true;
					}
				}
				break;
			// Any other action, such as up or cancel, ends the gesture: a 200 px drag raises the
			// header by 100 px, short of a 120 px threshold, so it collapses; at 240 px it reaches
			// 120, starts a refresh and stays at 120.
			default:
				lastY = -1;
				if (headerHeight >= threshold) {
					refreshing = true;
					setHeaderHeight(threshold);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
