/*
 * Staggered grid that is its own scroll and touch listener and reports to one
 * CommonListViewListener. It reports the top offset of the first visible child, the direction the
 * finger moves, mode changes, and when the end of the list is near. The end callback fires once
 * and then waits until setLoadingFinish is called. Callers must therefore call setLoadingFinish
 * after loading more items, or no further end callback will come.
 */
package com.solmetor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.etsy.android.grid.StaggeredGridView;

public class CommonListView extends StaggeredGridView implements
		AbsListView.OnScrollListener, View.OnTouchListener {
	public interface CommonListViewListener {
		void onScrollUp();

		void onScrollDown();

		void onScrollEnd();

		void onTop(int y);

		void onModeChanged(int mode);

	}

	private float mInitialX;
	private float mInitialY;
	private int visibleThreshold = 1;
	private boolean loading = false;
	private CommonListViewListener listener;

	public CommonListView(Context context) {
		super(context);

		init();
	}

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		setOnScrollListener(this);
		setOnTouchListener(this);
	}

	protected void setSelectionInt(int position) {
		throw new AbstractMethodError();
	}

	/**
	 * Grid mode uses two columns, and list and single modes both use one. Other values leave the
	 * column count unchanged but are still passed to onModeChanged.
	 */
	public void setMode(int mode) {
		// 1 = list, 2 = grid, 3 = single
		if (mode == 1) {
			setColumnCount(1);
		} else if (mode == 2) {
			setColumnCount(2);
		} else if (mode == 3) {
			setColumnCount(1);
		}

		if (listener != null) {
			listener.onModeChanged(mode);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		int top = 0;

		if (getChildCount() != 0) {
			View vi = getChildAt(0);
			top = vi.getTop();
		}

		if (listener != null) {
			listener.onTop(top);
		}

		if (totalItemCount <= 0)
			return;
		// With a threshold of 1: 20 items, 5 visible and first index 14 gives 15 <= 15, so loading
		// starts.
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			loading = true;
			if (listener != null) {
				listener.onScrollEnd();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void setLoadingFinish() {
		loading = false;
	}

	public void setCommonListViewListener(CommonListViewListener _listener) {
		listener = _listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		// There is no break here: the down event falls into the move case, where yDiff is 0 and no
		// callback fires.
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
		case MotionEvent.ACTION_MOVE:

			float x = event.getX();
			float y = event.getY();

			float yDiff = y - mInitialY;

			// A positive yDiff means the finger has moved down the screen since it was pressed.
			if (yDiff > 0.0) {
				if (listener != null) {
					listener.onScrollDown();
				}
			} else if (yDiff < 0.0) {
				if (listener != null) {
					listener.onScrollUp();
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets the grid still handle the touch and scroll.
		return false;
	}
}
