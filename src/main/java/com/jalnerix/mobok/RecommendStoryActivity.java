/*
 * Shows recommended stories as three swipeable tabs (day, week and month). SearchPagerAdapter
 * builds each tab from a title and a search condition string. setupTabs reads the starting tab
 * from the intent, installs the adapter, styles the tab strip and links it to the pager; each page
 * change then refreshes the fragment shown. onCreate sets up the custom action bar, and onPause
 * and onResume report page end and page start to analytics.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.jalnerix.adapter.SearchPagerAdapter;
import com.jalnerix.entity.PageSearchCondition;
import com.jalnerix.util.AppUtils;
import com.jalnerix.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RecommendStoryActivity extends FragmentActivity {
    PagerSlidingTabStrip tabStrip;
    ViewPager pager;

    private SearchPagerAdapter pagerAdapter;
    /**
     * Index of the tab shown first; 1 selects the second entry, the week tab, unless the intent
     * gives another index.
     */
    private int selectedPage = 1;

    void setupTabs() {
        Intent intent = getIntent();
        // Without an intent the default of 1 is kept.
        if (intent != null) {
            selectedPage = intent.getIntExtra("EXTRA_DEFAULT_SELECTED_PAGE_INDEX", 1);
        }
        ArrayList<PageSearchCondition> pageSearchConditions = new ArrayList<PageSearchCondition>();
        pageSearchConditions.add(new PageSearchCondition(getString(R.string.search_condition_title_day), getString(R.string.search_condition_day)));
        pageSearchConditions.add(new PageSearchCondition(getString(R.string.search_condition_title_week), getString(R.string.search_condition_week)));
        pageSearchConditions.add(new PageSearchCondition(getString(R.string.search_condition_title_month), getString(R.string.search_condition_month)));

        // List order is tab order: 0 is day, 1 is week, 2 is month.
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), pageSearchConditions);

        pager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(new RecommendPageChangeListener());
        // The adapter is set before the current item is chosen; ViewPager clamps a value outside 0
        // to 2 to the nearest tab.
        pager.setCurrentItem(selectedPage);
        tabStrip.setUnderlineColor(Color.parseColor("#D7D7D7"));
        tabStrip.setUnderlineHeight(1);
        tabStrip.setDividerVisibility(false);
        tabStrip.setIndicatorColor(Color.parseColor("#F22A5C"));
        // Sizes are given in dp and converted to pixels for this screen by AppUtils.dpToPx.
        tabStrip.setIndicatorHeight(AppUtils.dpToPx(this, 3.0F));
        tabStrip.setShouldExpand(true);
        tabStrip.setTextColor(Color.parseColor("#929292"));
        tabStrip.setTabPaddingLeftRight(AppUtils.dpToPx(this, 5.0F));
        tabStrip.setIndicatorPadding(AppUtils.dpToPx(this, 30.0F));
        // The strip is connected to the pager last, after all the styling calls.
        tabStrip.setViewPager(pager);
    }

    void close() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Only the custom layout is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_recommend_story);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.title_activity_recommend_story));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.title_activity_recommend_story));
        MobclickAgent.onResume(this);
    }

    class RecommendPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * The fragment at that position may not be cached or may not implement Refreshable; in
         * either case nothing is refreshed.
         */
        @Override
        public void onPageSelected(int position) {
            // Refresh the page that became visible, if it supports it
            if(pagerAdapter.getCachedFragment(position) instanceof Refreshable)
                ((Refreshable)pagerAdapter.getCachedFragment(position)).refresh();
        }
    }

}
