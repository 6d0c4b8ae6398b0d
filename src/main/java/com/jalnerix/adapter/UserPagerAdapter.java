/*
 * Builds the three pages of the user screen from localized titles and maps each page to a fragment
 * by its title text. getItem compares titles rather than positions, so reordering the titles array
 * reorders the pages. Any title other than the first two gets StoryListFragment2.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalnerix.mobok.MyStoryListFragment;
import com.jalnerix.mobok.OnlyMeFavoriteListFragment;
import com.jalnerix.mobok.R;
import com.jalnerix.mobok.StoryListFragment2;

public class UserPagerAdapter extends FragmentStatePagerAdapter {

	public String[] titles;
	public Context context;
	
	public UserPagerAdapter(FragmentManager fm, Context c) {
		super(fm);
		context = c;
		titles = new String[]{
				context.getString(R.string.title_favorite),
				context.getString(R.string.title_view_history),
				context.getString(R.string.title_my_stories)
		};
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// do nothing
	}

	@Override
	public Fragment getItem(int position) {
		return titles[position].equals(context.getString(R.string.title_favorite)) ? new OnlyMeFavoriteListFragment() : 
			(titles[position].equals(context.getString(R.string.title_view_history)) ? new MyStoryListFragment() : 
				new StoryListFragment2());
	}

	@Override
	public int getCount() {
		return titles.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}


}
