/*
 * Supplies one StoryTypeFragment page per tag for a view pager, titled by the tag's Name, and
 * keeps a position-to-fragment map of instantiated pages that getCachedFragment exposes. The list
 * passed in is held by reference, so its size sets the page count.
 */
package com.jalnerix.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.mobok.StoryTypeFragment;

import java.util.ArrayList;
import java.util.List;

public class StoryTagPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private List<StoryTypeTag> tags = new ArrayList<StoryTypeTag>();

    /**
     * Filled in instantiateItem and cleared in destroyItem, so it holds only the pages the pager
     * currently has.
     */
    SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public StoryTagPagerAdapter(FragmentManager fm, List<StoryTypeTag> tags) {
        super(fm);
        this.tags = tags;
    }

    @Override
    public Fragment getItem(int position) {
        // Reuses the fragment still held for this position when there is one, and otherwise builds
        // a new one from the tag at that position.
        return getCachedFragment(position) == null ? StoryTypeFragment.newInstance(tags.get(position)) : getCachedFragment(position);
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
        return tags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position).Name;
    }

    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}
