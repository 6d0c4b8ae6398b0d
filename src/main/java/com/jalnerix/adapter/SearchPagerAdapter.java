/*
 * Feeds a ViewPager with one RecommendStoryFragment per PageSearchCondition, titled with its
 * DisplayTitle. instantiateItem records each live fragment by position and destroyItem drops it,
 * so getCachedFragment returns only attached pages, and getItem checks that cache before creating
 * a fragment from the condition's SearchCondition. Because restoreState does nothing, pages shown
 * again after the pager is recreated go back through getItem.
 */
package com.jalnerix.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jalnerix.entity.PageSearchCondition;
import com.jalnerix.mobok.RecommendStoryFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {


    private List<PageSearchCondition> conditions = new ArrayList<>();
    /**
     * Position to live fragment; an entry exists only between instantiateItem and destroyItem for
     * that position.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    public SearchPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList<PageSearchCondition> conditions) {
        super(fm);
        // Page count and titles follow this caller-owned list, so it must not change without
        // notifying the adapter.
        this.conditions = conditions;
    }

    // Fragment for the given page, reusing a cached instance when present
    @Override
    public Fragment getItem(int position) {
        return getCachedFragment(position) == null ? RecommendStoryFragment.newInstance(conditions.get(position).SearchCondition) : getCachedFragment(position);
    }

    // Instantiates the page and caches its fragment
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // saved state is deliberately ignored
    }

    // Destroys the page and drops its cached fragment
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // Page count
    @Override
    public int getCount() {
        return conditions.size();
    }

    // Page title
    @Override
    public CharSequence getPageTitle(int position) {
        return conditions.get(position).DisplayTitle;
    }

    /**
     * Returns null for positions that are not currently instantiated.
     */
    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}
