/*
 * A ScrollView that passes each scroll position change, with the old and new coordinates, to at
 * most one listener. setScrollListener replaces the listener, and null stops the forwarding.
 */
package com.jalnerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jalnerix.listener.ScrollListener;

/**
 * 把滚动位置变化通知给ScrollListener的ScrollView
 */
public class MobokScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public MobokScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The ScrollView's own handling runs first, so the listener sees the view already at its
        // new position.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
