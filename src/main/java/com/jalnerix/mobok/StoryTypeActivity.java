/*
 * Hosts a pager of story-category pages, one per tag loaded from StoryCache, with a tab strip
 * above it and a fading sort menu that switches between two sort types. initTabs builds the pages
 * and must run after viewPager and tabStrip are assigned, since it calls them directly. The
 * activity holds the selected page index and the sort type. Both a page selection and a sort
 * choice end in setSortType, which tells the current page's fragment to reload when that page's
 * own sort type differs. Each fragment reads the sort type back through getSortType, and analytics
 * page tracking brackets onResume and onPause.
 */
package com.jalnerix.mobok;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.adapter.StoryTagPagerAdapter;
import com.jalnerix.api.StoryCache;
import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.util.AppUtils;
import com.jalnerix.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryTypeActivity extends FragmentActivity {

    ViewPager viewPager;

    PagerSlidingTabStrip tabStrip;

    RelativeLayout sortMask;

    ImageView sortArrow;

    TextView sortLabel;

    TextView latestLabel;

    TextView hottestLabel;

    StoryCache storyCache;

    private StoryTagPagerAdapter pagerAdapter;

    /**
     * Set from the launch extra in initTabs and from onPageSelected. It can exceed the page count
     * when the extra asks for a page that does not exist.
     */
    private int currentPage = 0;

    /**
     * Flipped only when a fade animation ends, so while a fade runs it still holds the state the
     * fade started from.
     */
    private boolean sortMenuOpen = false;

    /**
     * 1 after selectLatest and 2 after selectHottest. Fragments also fall back to 1 when they
     * cannot reach this activity.
     */
    private int sortType = 1;

    /**
     * 统计此页面名称
     */
    private String pageName = "作品分类页面";

    void initTabs() {
        storyCache = new StoryCache(this);
        Intent intent = getIntent();
        if (intent != null) {
            currentPage = intent.getIntExtra("EXTRA_DEFAULT_SELECTED_PAGE_INDEX", 0);
        }
        List<StoryTypeTag> tags = new ArrayList<StoryTypeTag>();
        // A missing cache or a failed load leaves the tag list empty. That gives a pager with no
        // pages rather than an error.
        try {
            if(storyCache.hasStoryTypeTags()) {
                StoryTypeTag[] cachedTags = storyCache.loadStoryTypeTags();
                tags.addAll(Arrays.asList(cachedTags));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        pagerAdapter = new StoryTagPagerAdapter(getSupportFragmentManager(), tags);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // The launch index is applied only when that page exists. For example, index 3 with two
        // tags leaves the pager on page 0 while currentPage stays 3, and setSortType skips
        // dispatch until a page is selected.
        if (tags.size() > currentPage) {
            viewPager.setCurrentItem(currentPage);
        }

        tabStrip.setUnderlineColor(Color.parseColor("#D7D7D7"));
        tabStrip.setUnderlineHeight(1);
        tabStrip.setDividerVisibility(false);
        tabStrip.setIndicatorColor(Color.parseColor("#F22A5C"));
        tabStrip.setIndicatorHeight(AppUtils.dpToPx(this, 3.0f));
        tabStrip.setTextColor(Color.parseColor("#929292"));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new PageChangeListener());
    }

    void closeActivity() {
        finish();
    }

    public int getSortType() {
        return sortType;
    }

    void setSortType(int sortType) {
        this.sortType = sortType;
        // The bounds check covers a currentPage that was never clamped. The fragment's
        // onSortChanged reloads only when its stored sort type differs from this one, so resending
        // an unchanged value to an up-to-date page does nothing.
        if (currentPage < pagerAdapter.getCount()) {
            if (pagerAdapter.getItem(currentPage) != null) {
                if (pagerAdapter.getItem(currentPage) instanceof Refreshable) {
                    ((StoryTypeFragment) pagerAdapter.getItem(currentPage)).onSortChanged();
                }
            }
        }
    }

    /**
     * Fades the mask from 0 to 1 when the menu is closed and from 1 to 0 when it is open, over 200
     * ms. The mask is made visible at the start of a fade-in and hidden at the end of a fade-out.
     */
    void animateSortMenu() {
        float begin = 1.0f;
        float end = 0.0f;
        if (!sortMenuOpen) {
            begin = 0.0f;
            end = 1.0f;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(sortMask, "Alpha", new float[]{begin, end});
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                sortMenuOpen = !sortMenuOpen;
                // A closed menu's mask leaves the screen, or its labels would still take taps.
                if (!sortMenuOpen) {
                    sortMask.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The flag has not flipped yet at this point, so the arrow image reflects the
                // state being left: ic_sort_type_close while an open menu closes,
                // ic_sort_type_open while a closed menu opens.
                if (!sortMenuOpen) {
                    sortMask.setVisibility(View.VISIBLE);
                }
                if (sortMenuOpen) {
                    sortArrow.setImageResource(R.drawable.ic_sort_type_close);
                } else {
                    sortArrow.setImageResource(R.drawable.ic_sort_type_open);
                }
            }
        });
        animator.start();
    }

    void selectLatest() {
        sortLabel.setText("最新");
        latestLabel.setTextColor(Color.parseColor("#F22A5C"));
        hottestLabel.setTextColor(Color.parseColor("#434343"));
        // The menu is toggled before the sort type changes, so the fade starts even if the current
        // page then begins a reload.
        animateSortMenu();
        setSortType(1);
    }

    void selectHottest() {
        // Same steps as selectLatest with sort type 2, plus an analytics event.
        MobclickAgent.onEvent(this, "ChangeSortTypeToHottest");
        sortLabel.setText("最热");
        latestLabel.setTextColor(Color.parseColor("#434343"));
        hottestLabel.setTextColor(Color.parseColor("#F22A5C"));
        animateSortMenu();
        setSortType(2);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Updated before the dispatches below, because setSortType uses currentPage to find
            // the fragment to notify.
            currentPage = position;
            if (position < pagerAdapter.getCount()) {
                if (pagerAdapter.getItem(position) != null) {
                    // refresh records the page start for analytics and reloads when the page's
                    // stored sort type differs from the activity's. For example, a page last
                    // loaded with 1 reloads after the user picked 2 while on another page.
                    if (pagerAdapter.getItem(position) instanceof Refreshable) {
                        ((Refreshable) pagerAdapter.getItem(position)).refresh();
                    }
                }
            }
            // Resending the current value passes it to the newly shown page through onSortChanged,
            // which stores it on that page.
            setSortType(sortType);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default title bar with a custom layout, only when the window has an action
        // bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_story_type);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pageName must match the onPageStart call in onResume so the analytics SDK can pair the
        // two.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }
}
