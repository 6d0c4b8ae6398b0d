/*
 * A SeekBar laid out and drawn turned a quarter turn, with progress rising from bottom to top.
 * onMeasure and onSizeChanged swap width and height for the base class, and onDraw rotates the
 * canvas to match. Touches are handled here instead of by the base class. Vertical position sets
 * the progress directly, and the listener gets only start and stop callbacks.
 */
package com.jalnerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 垂直SeekBar
 */
public class VerticalSeekBar extends SeekBar {

    private OnVerticalSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onDraw(Canvas c) {
        // After the quarter turn counterclockwise and the shift by the height, the bar's x = 0
        // lands at the view's bottom and x = height at its top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // The base measures with swapped specs, as if horizontal; its result is then swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing swapped sizes lets the base class lay out the track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (!isEnabled()) {
            return result;
        }
        result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Top maps to max and bottom to 0. With max 100, height 400 and y 100 this gives
                // 100 - 25 = 75.
                setProgress(getMax()
                        - (int) (getMax() * event.getY() / getHeight()));
                Log.i("Progress", getProgress() + "");
                // Re-runs the swapped size handling so the base class repositions the thumb for
                // the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStopTrackingTouch();
                }
                break;
            default:
                break;
        }
        // True whenever enabled, so the whole gesture is consumed; super is never called, so the
        // base seek handling does not run.
        return result;
    }

    public void setOnVerticalSeekBarChangeListener(OnVerticalSeekBarChangeListener onVerticalSeekBarChangeListener) {
        this.listener = onVerticalSeekBarChangeListener;
    }

    public interface OnVerticalSeekBarChangeListener {
        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }

}
