/*
 * Scroll listener that calls onScrollEnd once when the last visible item comes within three items
 * of the end of the list. After that it stays silent until setLoadingFinish resets the flag.
 */
package com.solmetor.common;

import android.widget.AbsListView;

public class EndlessScrollListener implements AbsListView.OnScrollListener {

	// The minimum number of items remaining before we should loading more.
	private int visibleThreshold = 3;

	private boolean loading = false;
	private EndlessScrollListener.onRefreshListener mOnRefreshListener;

	public interface onRefreshListener {
		void onScrollEnd();
	}

	public EndlessScrollListener
			(EndlessScrollListener.onRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (totalItemCount == 0)
			return;
		// For example, 30 items, 10 visible and first index 17 gives 20 <= 20, so the callback
		// fires.
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			loading = true;
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onScrollEnd();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void setLoadingFinish() {
		loading = false;
	}

}
