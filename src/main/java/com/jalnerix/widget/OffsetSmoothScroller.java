/*
 * Smooth scroller that moves a found target view to its snap position, shifted vertically by
 * offset pixels, and runs every final move for the shared duration. Subclasses supply
 * computeScrollVectorForPosition, as SmoothLinearLayoutManager does.
 */
package com.jalnerix.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OffsetSmoothScroller extends LinearSmoothScroller {

    public static int duration = 500;
    /**
     * Subtracted from dy in onTargetFound, so the vertical move is dy - offset and the view stops
     * offset pixels away from its snap position.
     */
    public int offset = 0;

    public OffsetSmoothScroller(Context context) {
        super(context);
    }

    // Scroll vector toward the target position
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
    }


    // Target view found: scroll it into view, keeping the vertical offset
    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        final int distance = (int) Math.sqrt(dx * dx + dy * dy);
        final int time = calculateTimeForDeceleration(distance);
        // The computed time only gates the update: zero distance gives zero time and no move, even
        // with a nonzero offset.
        if (time > 0) {
            action.update(-dx, -(dy - offset), duration, mDecelerateInterpolator);
        }
    }

}
