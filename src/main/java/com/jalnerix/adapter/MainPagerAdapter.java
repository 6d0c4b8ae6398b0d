package com.jalnerix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.g;
import android.support.v4.app.i;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jalnerix.mobok.FollowStoryFragmentWrapper;
import com.jalnerix.mobok.HomeFragment;
import com.jalnerix.mobok.SpecialFragment;

public class MainPagerAdapter extends i {
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	
	public MainPagerAdapter(g fm) {
		super(fm);
	}

	@Override
	public Fragment a(int position) {
		// Positions 0 to 2 map to fixed fragments, and any other position gets a HomeFragment.
		return position == 0 ? new FollowStoryFragmentWrapper() : 
			(position == 1 ? new HomeFragment() : 
				(position == 2 ? new SpecialFragment() : new HomeFragment()));
	}

	@Override
	public int b() {
		return 3;
	}
	
	@Override
	public CharSequence b(int position) {
		return "";
	}
	
	@Override
	public Object a(ViewGroup container, int position) {
	    // The fragment returned by the superclass call is recorded under its position so
	    // getCachedFragment can reach it.
	    Fragment fragment = (Fragment) super.a(container, position);
	    fragments.put(position, fragment);
	    return fragment;    
	}
	
	@Override
	public void a(ViewGroup container, int position, Object object) {
	    fragments.remove(position);
	    super.a(container, position, object);
	}

	/**
	 * Returns null for any position that has not been recorded or has already been removed.
	 */
	public Fragment getCachedFragment(int position) {
	    return fragments.get(position); 
	}
}
