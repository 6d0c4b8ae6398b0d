/*
 * Supplies one fragment page per category for a view pager and keeps a position-to-fragment map of
 * the pages currently instantiated, so callers can reach a live page through getCachedFragment.
 * Page 0 is always a StoryListOnlyFragment and does not use categories[0]'s Id, while every other
 * page is built from its category's Id. Page titles come from each category's Category field.
 */
package com.jalnerix.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jalnerix.entity.Category;
import com.jalnerix.mobok.StoryListFragment4;
import com.jalnerix.mobok.StoryListOnlyFragment;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    private Category[] categories;

    /**
     * Entries are added in instantiateItem and removed in destroyItem, so getCachedFragment
     * returns null for a page the pager has dropped or not yet created.
     */
    SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public CategoryPagerAdapter(FragmentManager fm, Category[] cats) {
        super(fm);
        this.categories = cats;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new StoryListOnlyFragment() : StoryListFragment4.newInstance(categories[position].Id);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // saved state is deliberately not restored
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);

        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories[position].Category;
    }

    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}
