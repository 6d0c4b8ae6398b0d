/*
 * Receives a MobokScrollView's new and previous scroll offsets along both axes.
 */
package com.jalnerix.listener;

import com.jalnerix.widget.MobokScrollView;

public interface ScrollListener {
	public void onScrollChanged(MobokScrollView scrollView, int x, int y, int oldX, int oldY);
}
