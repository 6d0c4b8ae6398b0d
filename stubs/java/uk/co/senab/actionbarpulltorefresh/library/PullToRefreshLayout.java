package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for ActionBar-PullToRefresh's PullToRefreshLayout (not served by any Maven registry).
 * The app only finds it in a layout; it lays out its child as a FrameLayout does.
 */
public class PullToRefreshLayout extends FrameLayout {

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
