/*
 * A ListView whose first header is a frame holding a centre-cropped image and a bottom shadow. The
 * frame stretches while the user drags down with the header fully shown, and springs back on
 * release. Both touch handlers track one active pointer and the last y. Each move sets the header
 * height from a damped, clamped zoom ratio. On release ZoomRunnable posts itself, shrinking the
 * height toward the base height, and calls the refresh listener when done. onScroll shifts the
 * image for parallax and forwards to the caller's scroll listener. The constructor's Context must
 * be an Activity, because initView casts it to read the screen size.
 */
package com.jalnerix.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;

import com.jalnerix.listener.RefreshListener;

/**
 * 类描述：可以上下缩放headerView的ListView
 */
public class PullToZoomListView extends ListView implements
        OnScrollListener {
    /**
     * Maps progress t to 1 + (t - 1)^5: 0 at t = 0 and 1 at t = 1, rising fast at first and
     * flattening toward the end.
     */
    private final static Interpolator zoomInterpolator = new Interpolator() {
        public float getInterpolation(float input) {
            float f = input - 1.0F;
            return 1.0F + f * (f * (f * (f * f)));
        }
    };
    /**
     * Base, unzoomed header height in pixels; every zoom ratio is the header's bottom divided by
     * this.
     */
    private int headerHeight;
    private ImageView headerImage;
    private int screenHeight;
    private FrameLayout headerContainer;
    private ZoomRunnable zoomAnimator;
    /**
     * The list registers itself as its own scroll listener, so the caller's listener is kept here
     * and called from onScroll and onScrollStateChanged.
     */
    private OnScrollListener externalScrollListener;
    private ImageView shadowView;
    /**
     * The pointer and ratio fields use -1 as "unset"; resetPointers restores all four.
     */
    int activePointerId = -1;
    float lastTouchY = -1;
    float zoomRatio = -1;
    float maxZoomRatio = -1;
    /**
     * Turns the parallax shift in onScroll on or off.
     */
    private boolean scrollable = true;

    /**
     * 可否配置缩放属性，true表示可以外部设置 缩放属性，false则不匹配
     */
    private boolean configurable = true;
    /**
     * true表示支持缩放，false 没有缩放功能；
     */
    private boolean zoomable = true;
    private RefreshListener refreshListener;

    public PullToZoomListView(Context context) {
        super(context);
        initView(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        screenHeight = dm.heightPixels;

        headerContainer = new FrameLayout(context);
        headerImage = new ImageView(context);
        headerImage.setScaleType(ScaleType.CENTER_CROP);
        int screenWidth = dm.widthPixels;
        // 16:9 header
        int initialHeaderHeight = (int) (9.0F * (screenWidth / 16.0F));
        // The container has no layout params yet, so setHeaderSize creates
        // AbsListView.LayoutParams for it and records headerHeight.
        setHeaderSize(screenWidth, initialHeaderHeight);
        shadowView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        shadowView.setLayoutParams(params);
        headerContainer.addView(headerImage);
        // Added after the image, so the shadow is drawn over the image's bottom edge.
        headerContainer.addView(shadowView);
        addHeaderView(headerContainer);
        zoomAnimator = new ZoomRunnable();
        // Calls super because this class's override only stores an external listener.
        super.setOnScrollListener(this);
    }

    /**
     * Pointer index is read from the action's index bits. The switch to pointer 0 happens only
     * when the lifted pointer is the active one and is not pointer 0 itself.
     */
    private void handleSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        Log.d("onSecondaryPointerUp", pointerIndex + "");
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId && pointerIndex != 0) {
            // The active pointer went up; fall back to the first pointer.
            lastTouchY = ev.getY(0);
            activePointerId = ev.getPointerId(0);
        }
    }

    private void animateBack() {
        if (headerContainer.getBottom() >= headerHeight) {
            Log.d("mmm", "endScraling");
        }
        // Always starts a 200 ms spring-back; the height check above only logs.
        zoomAnimator.start(200);
    }

    private void resetPointers() {
        activePointerId = -1;
        lastTouchY = -1;
        maxZoomRatio = -1;
        zoomRatio = -1;
    }

    /**
     * Ignored when configurable is false. Reuses any existing params, so the list's params type is
     * kept, and updates the base height for later ratios.
     */
    public void setHeaderSize(int width, int height) {
        if (!configurable) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(width, height);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        headerContainer.setLayoutParams(layoutParams);
        this.headerHeight = height;
    }

    /**
     * The view is stacked above the image and shadow, so it is resized along with the header.
     */
    public void addZoomView(View view) {
        headerContainer.addView(view);
        headerContainer.invalidate();
    }

    public ImageView getHeaderView() {
        return headerImage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!zoomable) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                // Float division: 1920 / 607 gives about 3.16.
                this.maxZoomRatio = (float) screenHeight / this.headerHeight;
                break;
            case MotionEvent.ACTION_UP:
                resetPointers();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                int index = ev.getActionIndex();
                activePointerId = ev.getPointerId(index);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                handleSecondaryPointerUp(ev);
                break;
            }
        }
        // Always returns the base result: pointer state is recorded but the list never intercepts
        // because of zooming.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t,
                            int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Fallback when no height was set: take the measured container height.
        if (headerHeight == 0) {
            headerHeight = headerContainer.getHeight();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollable) {
            Log.d("PullToZoomListView", "onScroll");
            // scrolledOff is how much of the header has scrolled off the top. While it is partly
            // visible, the image shifts by 65% of that for a parallax effect: scrolledOff = 100
            // gives scrollTo(0, -65).
            float scrolledOff = headerHeight - headerContainer.getBottom();
            Log.d("onScroll", "f|" + scrolledOff);

            if (scrolledOff > 0 && scrolledOff < headerHeight) {
                Log.d("onScroll", "1");
                headerImage.scrollTo(0, -(int) (scrolledOff * 0.65));
            } else if (headerImage.getScrollY() != 0) {
                Log.d("onScroll", "2");
                headerImage.scrollTo(0, 0);
            }
        }

        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view,
                                     int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view,
                    scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("PullToZoomListView", "" + (ev.getAction() & MotionEvent.ACTION_MASK));
        if (!zoomable) {
            Log.i("zoom", "zoom");
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_OUTSIDE: {
                // A new touch stops a running spring-back so the finger takes over at the current
                // height.
                if (!zoomAnimator.finished) {
                    zoomAnimator.cancel();
                }
                lastTouchY = ev.getY();
                activePointerId = ev.getPointerId(0);
                this.maxZoomRatio = (float) screenHeight / this.headerHeight;
                // Starting ratio from the current bottom: a bottom of 900 over a base of 600 gives
                // 1.5.
                this.zoomRatio = (float) headerContainer.getBottom()
                        / (this.headerHeight);
                break;
            }
            case MotionEvent.ACTION_UP:
                resetPointers();
                animateBack();
                break;

            case MotionEvent.ACTION_MOVE: {
                Log.d("onTouchEvent", "mActivePointerId" + activePointerId);
                // Returns -1 when the tracked pointer is not in this event; the move is then
                // skipped.
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e("PullToZoomListView",
                            "Invalid pointerId=" + activePointerId
                                    + " in onTouchEvent");
                    break;
                }
                if (lastTouchY == -1) {
                    lastTouchY = ev.getY(pointerIndex);
                }
                // Zoom applies only while the header is at least its base height on screen,
                // meaning the list is at its top.
                if (headerContainer.getBottom() >= headerHeight) {
                    ViewGroup.LayoutParams layoutParams = headerContainer
                            .getLayoutParams();
                    float ratio = (headerContainer.getBottom() + (ev
                            .getY(pointerIndex) - lastTouchY))
                            / (this.headerHeight);
                    // Halves the change in ratio to damp the drag. With base 600, bottom 600,
                    // zoomRatio 1 and a 120 px drag, ratio is 1.2, necessaryRatio 1.1 and height
                    // 660.
                    float necessaryRatio = (ratio - zoomRatio) / 2 + zoomRatio;
                    // 手指向上恢复
                    if (zoomRatio <= 1 && necessaryRatio < zoomRatio) {
                        layoutParams.height = this.headerHeight;
                        headerContainer.setLayoutParams(layoutParams);
                    }
                    zoomRatio = Math.min(Math.max(necessaryRatio, 1.0f),
                            this.maxZoomRatio);

                    layoutParams.height = (int) (this.headerHeight * zoomRatio);
                    // A height that reaches screenHeight is not applied, so the header stays
                    // shorter than the screen.
                    if (layoutParams.height < screenHeight) {
                        headerContainer.setLayoutParams(layoutParams);
                    }
                    lastTouchY = ev.getY(pointerIndex);
                }
                // Updated on every move, so the next delta is measured from this event even when
                // the header was not resized.
                lastTouchY = ev.getY(pointerIndex);
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                // The new finger becomes active; taking its y avoids a jump in the next delta.
                lastTouchY = ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                handleSecondaryPointerUp(ev);
                // Re-reads y from whichever pointer is now active so the next move measures from
                // it.
                lastTouchY = ev.getY(ev.findPointerIndex(activePointerId));
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 设置是否可以使用滚动属性
     */
    public void setScrollable(boolean scrollable) {
        // Like the other setters here, this does nothing when configurable is false.
        if (!configurable) {
            return;
        }
        this.scrollable = scrollable;
    }

    /**
     * 设置阴影
     */
    public void setShadow(int resId) {
        if (!configurable) {
            return;
        }
        shadowView.setBackgroundResource(resId);
    }

    /**
     * 设置是否可以使用缩放属性的开关
     */
    public void setZoomable(boolean zoomable) {
        if (!configurable) {
            return;
        }
        this.zoomable = zoomable;
    }

    /**
     * Spring-back animation. Each run computes a scale from elapsed time, sets the height to base
     * times scale and posts itself again until the scale falls to 1 or below.
     */
    class ZoomRunnable implements Runnable {
        long duration;
        boolean finished = true;
        float startScale;
        long startTime;

        public void cancel() {
            finished = true;
        }

        @Override
        public void run() {
            // startScale of 1 or less means the header was not stretched. Nothing animates then,
            // and onRefresh is not called.
            if (finished || startScale <= 1) {
                return;
            }

            // After the duration passes, progress exceeds 1, the curve exceeds 1 and scale drops
            // below 1, which ends the loop.
            float progress = ((float) SystemClock.uptimeMillis() - startTime)
                    / duration;
            // Worked example: startScale 1.5 at progress 0.5 gives 1.5 - 0.5 * 0.969, about 1.016.
            float scale = startScale - (startScale - 1) * zoomInterpolator.getInterpolation(progress);

            ViewGroup.LayoutParams layoutParams = headerContainer
                    .getLayoutParams();
            if (scale > 1) {
                Log.d("mmm", "f2>1.0");
                layoutParams.height = headerHeight;
                layoutParams.height = (int) (headerHeight * scale);
                headerContainer.setLayoutParams(layoutParams);
                // Schedules the next step on the view's message queue.
                post(this);
            } else {
                finished = true;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }

        }

        public void start(long duration) {
            this.startTime = SystemClock.uptimeMillis();
            this.duration = duration;
            // Scale is taken from the current bottom before posting, e.g. bottom 900 over base 600
            // gives 1.5.
            startScale = (float) headerContainer.getBottom() / headerHeight;
            finished = false;
            post(this);
        }
    }
}
