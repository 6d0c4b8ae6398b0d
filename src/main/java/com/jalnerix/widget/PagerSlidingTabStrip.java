/*
 * A horizontal tab bar for a ViewPager. setViewPager builds one TextView tab per page title and
 * installs an internal listener on the pager. That listener records the scroll position and
 * offset, scrolls the strip and redraws, and onDraw uses those values to slide the indicator
 * between neighbouring tabs. Styling setters change shared fields and then either restyle the
 * existing tabs or redraw.
 */
package com.jalnerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标题，指示条跟随页面滑动
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    /**
     * The only listener the strip installs on the pager; outside code hears page events through
     * delegatePageListener.
     */
    private final PageListener pageListener = new PageListener();
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ViewPager pager;

    /**
     * Counts the tabs built by the last setViewPager; while it is zero, drawing and scrolling do
     * nothing.
     */
    private int tabCount;
    /**
     * Together with currentPositionOffset, updated on every onPageScrolled and read by onDraw to
     * place the indicator.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * The last scroll target, kept so repeated scroll callbacks with the same result skip
     * scrollTo.
     */
    private int lastScrollX = 0;

    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    /**
     * Colours are ARGB ints; the 0x1A alpha makes the underline and dividers a faint tint of
     * black.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int tabTextColor = 0xFF666666;
    private boolean shouldExpand = false;
    private boolean dividerVisibility = true;
    private int indicatorPadding = 0;
    /**
     * Pixels subtracted from a tab's left edge when scrolling to it, so part of the tab before it
     * stays visible.
     */
    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int tabTextSize;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tab container stretch to the strip's width, which the weighted layout used by
        // shouldExpand needs in order to fill the bar.
        setFillViewport(true);
        // A view group normally skips onDraw; the indicator, underline and dividers are drawn
        // there, so drawing has to be turned on.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes are given in dp and converted to pixels once; at a density of 2.0, for example,
        // the 52 dp scroll offset becomes 104 px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        // Scaled as sp so the tab text follows the user's font size setting, then applied later as
        // raw pixels.
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
    }

    /**
     * The strip becomes the pager's page change listener and passes each event on to the
     * listener given to setOnPageChangeListener.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // This replaces any listener already set on the pager.
        pager.setOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The pager must already have an adapter; its count and page titles fix the tabs until
        // setViewPager is called again.
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        updateTabStyles();
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        // Tab positions are zero until layout has run, so the first scroll waits for the next
        // layout pass and then removes its own listener so it runs only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollToChild(currentPosition, 0);
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab captures its own index, so a click always selects the page the tab was
                // built for.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // With shouldExpand, each tab gets zero width and weight 1 so the width is split
            // equally; otherwise tabs take the width of their text.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // The size is already in pixels, so it is applied as px to avoid scaling it a second
            // time.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setTextColor(tabTextColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        // The offset carries the partial scroll toward the next page. For example, a third tab
        // with its left edge at 300 px and no offset gives 300 − 104 = 196 px at density 2.0.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at rest is not shifted, so the strip settles fully to the left instead of
        // at a negative position.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // The indicator slides between the current tab and the next one as the page scrolls.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolates between the two tabs: with the current tab at 0–200, the next at 200–350
        // and an offset of 0.25, the indicator spans 50 to 237.5.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft + indicatorPadding, height - indicatorHeight, lineRight - indicatorPadding, height, rectPaint);

        rectPaint.setColor(underlineColor);
        // Drawn after the indicator and across the whole container width, so where the two overlap
        // the underline covers the bottom of the indicator.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        if (dividerVisibility) {
            dividerPaint.setColor(dividerColor);
            // One divider at the right edge of each tab except the last, inset vertically by
            // dividerPadding.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The offset is turned into pixels of the current tab's width, so the strip scrolls in
            // step with the page.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            // Redraws so the indicator follows the new position and offset.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, the strip snaps to the settled page with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    public void setDividerVisibility(boolean dividerVisibility) {
        this.dividerVisibility = dividerVisibility;
        invalidate();
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        // Restyles only the tabs that exist now; tabs built later by setViewPager also get the
        // current values, since it calls updateTabStyles too.
        updateTabStyles();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /**
     * Insets the indicator by this many pixels on each side of the tab.
     */
    public void setIndicatorPadding(int indicatorPaddingPx) {
        this.indicatorPadding = indicatorPaddingPx;
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }
}
