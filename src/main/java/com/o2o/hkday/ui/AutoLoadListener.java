package com.o2o.hkday.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Scroll listener for paged lists. When the list comes to rest with its last item in view it asks
 * for more (execute(0)); while the first visible item moves down it asks to hide the bar above
 * the list (execute(1)) and while it moves up to show it (execute(2)). The optional floating
 * button callback hears 1 once the list has left its first item and 0 at the top.
 */
public class AutoLoadListener implements OnScrollListener {
	private static final int LOAD_MORE = 0;
	private static final int HIDE = 1;
	private static final int SHOW = 2;

	private final AutoLoadCallBack mCallback;
	private final IsShowFloatingButton mFloatingCallback;
	private int mLastFirstVisibleItem = 0;

	public AutoLoadListener(AutoLoadCallBack callback) {
		this(callback, null);
	}

	public AutoLoadListener(AutoLoadCallBack callback, IsShowFloatingButton floatingCallback) {
		this.mCallback = callback;
		this.mFloatingCallback = floatingCallback;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			mCallback.execute(LOAD_MORE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem > mLastFirstVisibleItem) {
			mCallback.execute(HIDE);
		} else if (firstVisibleItem < mLastFirstVisibleItem) {
			mCallback.execute(SHOW);
		}
		mLastFirstVisibleItem = firstVisibleItem;
		if (mFloatingCallback != null) {
			mFloatingCallback.isShow(firstVisibleItem > 0 ? 1 : 0);
		}
	}

	public interface AutoLoadCallBack {
		void execute(int state);
	}

	public interface IsShowFloatingButton {
		void isShow(int flag);
	}
}
