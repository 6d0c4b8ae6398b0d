/*
 * Touch callback that takes only a MotionEvent and returns a boolean.
 */
package com.jalnerix.listener;

import android.view.MotionEvent;

public interface TouchListener {
	public boolean onTouch(MotionEvent event);
}
