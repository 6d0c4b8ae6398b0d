/*
 * Builds the category tab pager and colors the toolbar to match the tab. setupViews styles the tab
 * strip and toolbar, hooks the action-bar sort spinner, then calls loadCategories. loadCategories
 * shows any cached categories first, then a fresh list from categoryApi, which it also saves to
 * the cache. showCategories puts a fixed tab titled "热门" before the loaded ones and binds the
 * adapter to the pager and strip. Page and spinner events push the remembered sort into the
 * current page's fragment, and the controller they use is only set between onAttach and onDetach.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.jalnerix.adapter.CategoryPagerAdapter;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryCache;
import com.jalnerix.entity.Category;
import com.jalnerix.entity.GetCategoryListResult;
import com.jalnerix.util.SearchViewStyler;
import com.jalnerix.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class CategoryTabFragment extends DeferredRunFragment implements
		ViewPager.OnPageChangeListener ,AdapterView.OnItemSelectedListener{

	ViewPager viewPager;

	PagerSlidingTabStrip tabStrip;

	StoryApi categoryApi;

	private MainController controller;
	/**
	 * Spinner position last chosen; 0 until the user picks one, then reapplied on every page
	 * change.
	 */
	private int selectedSort = 0;

	void setupViews() {
		tabStrip.setDividerVisibility(false);
		tabStrip.setTextColorResource(android.R.color.white);
		// Needs controller from onAttach; sort starts hidden, matching what onPageSelected does
		// for the "热门" tab.
		controller.setToolbarColor(R.color.red_main);
		controller.setSortVisible(false);
		
		ActionBar actionBar = getActivity().getActionBar();
		if(actionBar != null)
		{
			Spinner spinner = (Spinner) actionBar.getCustomView().findViewById(R.id.spSort);
			// Choices from this spinner arrive in onItemSelected.
			spinner.setOnItemSelectedListener(this);
		}
		loadCategories();
	}

	void loadCategories() {
		// Returns early when detached, because StoryCache needs the Activity as its Context.
		if (getActivity() == null)
			return;
		
		StoryCache storyCache = new StoryCache(getActivity());
		// The cached list is shown at once; a read failure is only logged and the network load
		// still runs.
		if (storyCache.hasCategories()) {
			try {
				showCategories(storyCache.loadCategories());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			GetCategoryListResult result = categoryApi.getCategories();
			// A failed or empty reply keeps whatever the cache showed; only a non-empty success
			// replaces the tabs and overwrites the cache.
			if (result.Result && result.Data.length > 0) {
				showCategories(result.Data);
				storyCache.saveCategories(result.Data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void showCategories(Category[] categories) {
		// the "hot" tab always comes first
		Category[] actualCategories = new Category[categories.length + 1];
		// Example: 5 loaded categories give a 6-slot array, with this tab at index 0 and the
		// loaded ones at 1 to 5.
		actualCategories[0] = new Category("", "热门", "", "");
		System.arraycopy(categories, 0, actualCategories, 1, categories.length);

		CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager(),
				actualCategories);
		viewPager.setAdapter(adapter);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		tabStrip.setViewPager(viewPager);

		// watch for tab changes
		tabStrip.setOnPageChangeListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that is not a MainController is reported as a ClassCastException naming the
			// activity.
			controller = (MainController) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IMainController");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu is not called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.main, menu);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.actionSearch)
				.getActionView();
		// Searches submitted from this view are sent to SearchActivity_.
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(new ComponentName(getActivity(),
						SearchActivity_.class)));
		
		SearchViewStyler styler = new SearchViewStyler(menu, R.id.actionSearch);
		styler.setTextColor(Color.WHITE)
		.setHintTextColor(Color.WHITE);
	}

	@Override
	public void onPageSelected(int position) {
		String title;
		CategoryPagerAdapter adapter = (CategoryPagerAdapter) viewPager
				.getAdapter();
		// There is no adapter until showCategories has run, so earlier page events are ignored.
		if (adapter != null) {
			title = adapter.getPageTitle(position)
					.toString();
		} else {
			return;
		}

		int toolbarColorRes;
		// Color is chosen by tab title; any title not listed, the first tab included, gets
		// red_main.
		if (title.equals("小说"))
			toolbarColorRes = R.color.category_xiaoshuo;
		else if (title.equals("搞笑"))
			toolbarColorRes = R.color.category_gaoxiao;
		else if (title.equals("图解"))
			toolbarColorRes = R.color.category_tujie;
		else if (title.equals("美图"))
			toolbarColorRes = R.color.category_meitu;
		else if (title.equals("其它"))
			toolbarColorRes = R.color.category_qita;
		else
			toolbarColorRes = R.color.red_main;
		// Sorting is offered on every tab except the one titled "热门".
		if(title.equals("热门"))
			controller.setSortVisible(false);
		else
			controller.setSortVisible(true);
		controller.setToolbarColor(toolbarColorRes);
		// The tab strip background follows the toolbar color.
		tabStrip.setBackgroundResource(toolbarColorRes);
		
		// A page whose fragment is not created yet gets no sort here and keeps its own default.
		Fragment fragment = adapter.getCachedFragment(viewPager.getCurrentItem());
		if(fragment == null)
			return;
		
		// Fragments that do not implement PageSelectable are skipped silently.
		try {
			final PageSelectable pageSelectable = (PageSelectable) fragment;
			pageSelectable.selectPage(selectedSort);
		} catch (ClassCastException e) { }
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page span covers exactly the resumed
		// time.
		MobclickAgent.onPageStart("所有作品列表");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("所有作品列表");
	}
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The sort is remembered so a page selected later gets the same sort in onPageSelected.
		selectedSort = position;
		CategoryPagerAdapter adapter = (CategoryPagerAdapter) viewPager
				.getAdapter();
		if (adapter != null) {
			// Only the visible page is re-sorted now; other pages get selectedSort when they are
			// selected.
			Fragment fragment = adapter.getCachedFragment(viewPager.getCurrentItem());
			if(fragment == null)
				return;
			
			try {
				final PageSelectable pageSelectable = (PageSelectable) fragment;
				pageSelectable.selectPage(position);
			} catch (ClassCastException e) { }
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Callbacks arriving after detach would find controller null.
		controller = null;
	}
}
