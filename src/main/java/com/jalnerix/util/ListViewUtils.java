/*
 * Scrolls an AbsListView to bring an adapter position into view, chosen by platform level. From
 * Honeycomb it smooth-scrolls the item to the top, then snaps to it with setSelection once
 * scrolling stops. On Froyo it only smooth-scrolls, and before that it jumps directly.
 * getChildAtPosition maps an adapter position to its on-screen child, or to null when the item is
 * off screen.
 */
package com.jalnerix.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

public class ListViewUtils {
	static View getChildAtPosition(final AdapterView view,
			final int position) {
		// Children are numbered from the first visible position: with the first visible at 10,
		// position 12 is child 2. A position outside the visible range gives null.
		final int index = position - view.getFirstVisiblePosition();
		for (int i = 0; i < view.getChildCount(); i++) {
			if (i == index) {
				return view.getChildAt(i);
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	public static void scrollToPosition(final AbsListView view, final int position) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			smoothScrollToPositionIfNeeded(view, position);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			int lastPosition = view.getLastVisiblePosition();
			if (position < view.getFirstVisiblePosition()) {
				view.smoothScrollToPosition(position);
			} else {
				// For a target below the screen, this aims past it by the screen's span: with 10
				// to 15 visible and target 20, it scrolls toward 23.
				view.smoothScrollToPosition(lastPosition + position
						- view.getFirstVisiblePosition() - 2);
			}
		} else {
			view.setSelection(position);
		}
	}

	// 需要在api11或更高版本调用
	@SuppressLint("NewApi")
	static void smoothScrollToPositionIfNeeded(final AbsListView view,
			final int position) {
		View childView = getChildAtPosition(view, position);
		// 目标项已在顶部（或已无法继续滚动）时不再滚动
		if (childView == null
				|| !(childView.getTop() == 0 || (childView.getTop() > 0 && !view
						.canScrollVertically(1)))) {
			view.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(final AbsListView listView, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						// The listener removes itself at the first idle state, so the snap runs
						// once per call. Setting it replaces any scroll listener the list already
						// had.
						listView.setOnScrollListener(null);
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(position);
							}
						});
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					view.smoothScrollToPositionFromTop(position, 0);
				}
			});
		}
	}
}
