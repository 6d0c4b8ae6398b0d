package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Stands in for trinea's AutoScrollViewPager (not served by any Maven registry).
 * While started, moves to the next page every interval, back to the first after the last; the
 * slide of such a move takes durationFactor times the pager's usual time.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private FactorScroller scroller;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                if (scroller != null) scroller.autoScrolling = true;
                setCurrentItem((getCurrentItem() + 1) % count, true);
                if (scroller != null) scroller.autoScrolling = false;
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new FactorScroller(context, (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        if (scroller != null) scroller.factor = factor;
    }

    /**
     * Touches do not pause scrolling in this stub, unlike trinea's AutoScrollViewPager, which by
     * default stops on touch and restarts afterwards.
     */
    public void startAutoScroll() {
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, interval);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(advance);
    }

    private static class FactorScroller extends Scroller {
        double factor = 1;
        boolean autoScrolling;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, autoScrolling ? (int) (duration * factor) : duration);
        }
    }
}
