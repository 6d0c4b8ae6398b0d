package com.jalnerix.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jalnerix.mobok.PreLoginBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages are built from a list of integer ids; each id's string form is the page title.
 */
public class FragmentIdPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {


    List<Integer> ids = new ArrayList<>();
    SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentIdPagerAdapter(android.support.v4.app.FragmentManager fm, List<Integer> ids) {
        super(fm);
        this.ids = ids;
    }

    // Fragment for the given page, reusing a cached instance when present
    @Override
    public Fragment getItem(int position) {
        // A fragment still cached for this position is returned. Otherwise a new one is built from
        // the id at this position.
        return getCachedFragment(position) == null ? PreLoginBaseFragment.newInstance(ids.get(position).intValue()) : getCachedFragment(position);
    }

    // Instantiates the page and caches its fragment
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The cache is keyed by position, so the ids must not be reordered while pages are live.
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
        // Dropped from the cache before the super call, so the next request for this position
        // builds a fresh fragment.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // Page count
    @Override
    public int getCount() {
        return ids.size();
    }

    // Page title
    @Override
    public CharSequence getPageTitle(int position) {
        return ids.get(position).toString();
    }

    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}
