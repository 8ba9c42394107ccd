/*
 * Callbacks PullListView fires when a pull-to-refresh or a footer tap starts loading.
 */
package com.ixrelix.core.widget.pullview;

public interface OnListViewListener {
	public void onRefresh();

	public void onLoadMore();
}
