/*
 * Linear layout manager whose smooth scrolling uses OffsetSmoothScroller. When offsetEnabled is
 * set, the scroller's offset is whatever AppUtils.dpToPx returns for 62.
 */
package com.jalnerix.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalnerix.util.AppUtils;

/**
 *可以设置偏移量的RecyclerView线性布局
 * */
public class SmoothLinearLayoutManager extends LinearLayoutManager {

    public boolean offsetEnabled;

    public SmoothLinearLayoutManager(Context context) {
        super(context);
    }

    // Smooth scroll to the given position, optionally stopping short by an offset
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The base scroller returns a null vector, so this subclass takes the direction from the
        // layout manager. The scroller moves toward the target with it until the target is laid
        // out.
        OffsetSmoothScroller scroller = new OffsetSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SmoothLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        // Read only here, when each scroll is created, so changing offsetEnabled affects the next
        // scroll only.
        if (offsetEnabled) scroller.offset = AppUtils.dpToPx(recyclerView.getContext(), 62.0F);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);

    }
}
