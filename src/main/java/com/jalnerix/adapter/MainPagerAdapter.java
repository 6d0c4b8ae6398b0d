/*
 * Supplies the three fixed pages of the main pager and remembers which fragment currently occupies
 * each position. instantiateItem records the fragment the superclass creates or restores,
 * destroyItem forgets it, and getCachedFragment reads that record.
 */
package com.jalnerix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jalnerix.mobok.FollowStoryFragmentWrapper;
import com.jalnerix.mobok.HomeFragment;
import com.jalnerix.mobok.SpecialFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	
	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Positions 0, 1 and 2 get FollowStoryFragmentWrapper, HomeFragment and SpecialFragment.
		// Any other position would get another HomeFragment, though getCount keeps positions
		// within 0 to 2.
		return position == 0 ? new FollowStoryFragmentWrapper() : 
			(position == 1 ? new HomeFragment() : 
				(position == 2 ? new SpecialFragment() : new HomeFragment()));
	}

	@Override
	public int getCount() {
		return 3;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    Fragment fragment = (Fragment) super.instantiateItem(container, position);
	    fragments.put(position, fragment);
	    return fragment;    
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    fragments.remove(position);
	    super.destroyItem(container, position, object);
	}

	public Fragment getCachedFragment(int position) {
	    // Returns null for a position whose fragment is not currently instantiated, for example
	    // after destroyItem.
	    return fragments.get(position); 
	}
}
