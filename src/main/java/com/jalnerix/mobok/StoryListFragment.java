/*
 * Shows a paged story list with an auto-scrolling announcement header. initViews adds the footer
 * and header, shows cached stories, resets paging, then starts loadAnnouncements and loadStories.
 * loadStories fetches page currentPage (10 per page), records pageSum and replaces the list and
 * cache. loadNextPage fetches the following page and appends it. The loading flag stops refreshes
 * and next-page loads from overlapping; stopRefreshing and appendStories clear it. The load
 * methods make blocking API calls, so StoryListOnlyFragment runs them in the background and posts
 * the show methods to the UI thread.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.jalnerix.adapter.AnnouncementPagerAdapter;
import com.jalnerix.adapter.StoryAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryCache;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.Announcement;
import com.jalnerix.entity.GetAnnouncementResult;
import com.jalnerix.entity.GetStoryListWithPageSumResult;
import com.jalnerix.entity.Story;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Arrays;

public class StoryListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener {

	StoryApi storyApi;

	AppPreferences accountManager;
	
	ListView listView;

	SwipeRefreshLayout refreshLayout;

	private StoryAdapter adapter;
	private StoryCache storyCache;
	/**
	 * Last count reported by onScroll; read by onScrollStateChanged.
	 */
	private int visibleItemCount;

	String loadingText;

	String errorText;

	private View footerView;
	/**
	 * True while a first-page or next-page load is in flight.
	 */
	private boolean loading = false;
	/**
	 * Pages start at 1; more pages remain while currentPage < pageSum.
	 */
	private int currentPage = 1;
	private int pageSum = 1;
	private AutoScrollViewPager announcementPager;
	private CirclePageIndicator announcementIndicator;

	void initViews() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.view_list_footer_loading,
				listView, false);
		
		// The guard stops a second announcement header being added when initViews runs again on a
		// list that already has one.
		if(listView.getHeaderViewsCount() == 0)
		{
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			View view = layoutInflater.inflate(R.layout.view_pager_announcement, listView, false);
			announcementPager = (AutoScrollViewPager) view.findViewById(R.id.announcementPager);
			// 2000 between automatic flips; the factor 4.0 makes each flip animation four times
			// slower.
			announcementPager.setInterval(2000);
			announcementPager.setAutoScrollDurationFactor(4.0);
			announcementIndicator = (CirclePageIndicator) view.findViewById(R.id.announcementIndicator);
			listView.addHeaderView(view);
		}
		listView.setOnScrollListener(this);

		storyApi.setClient(new TimeoutClient(10000));

		storyCache = new StoryCache(getActivity());
		// Cached stories appear before the network reply.
		if (storyCache.hasStories()) {
			try {
				showStories(storyCache.loadStories());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		refreshLayout.setColorSchemeResources(R.color.red_main);
		refreshLayout.setOnRefreshListener(this);
		// Paging is reset so the load below fetches page 1.
		currentPage = 1;
		pageSum = 1;

		// The spinner stays until stopRefreshing runs.
		refreshLayout.setRefreshing(true);
		loadAnnouncements();
		loadStories();
	}

	
	void stopRefreshing()
	{
		loading = false;
		refreshLayout.setRefreshing(false);
	}
	
	void loadStories() {
		loading = true;
		try {
			GetStoryListWithPageSumResult result = storyApi.getStoryList(
					accountManager.token().getOr(""), currentPage, 10);
			// A failed or empty reply leaves the list as it was; exceptions are caught, so
			// stopRefreshing is still reached.
			if (result != null && result.Result
					&& result.Data.Stories.length > 0) {
				// pageSum changes only on a successful, non-empty reply.
				pageSum = result.Data.PageSum;
				showStories(result.Data.Stories);
				storyCache.saveStories(result.Data.Stories);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopRefreshing();
	}

	void loadNextPage() {
		if (loading)
			return;

		loading = true;
		// The page is advanced before the request. On a failure it is rolled back and loading
		// is cleared so the same page can be retried.
		currentPage++;
		try {
			GetStoryListWithPageSumResult result = storyApi.getStoryList(
					accountManager.token().getOr(""), currentPage, 10);
			// Example: currentPage 1 and pageSum 3 request page 2; an empty reply steps back to 1.
			if (result.Result && result.Data.Stories.length > 0) {
				// loading stays true until appendStories clears it, so no second next-page load
				// starts before the rows are added.
				appendStories(result.Data.Stories);
			} else {
				currentPage--;
				loading = false;
			}
		} catch (Exception e) {
			currentPage--;
			loading = false;
			e.printStackTrace();
		}
	}

	void loadAnnouncements() {
		try {
			GetAnnouncementResult result = storyApi.getAnnouncement();
			if (result.Result && result.Data.length > 0) {
				showAnnouncements(result.Data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openStory(Story story) {
		Intent intent = RedirectActivity_.newBuilder(this).get();
		intent.putExtra("EXTRA_STORY", story);
		startActivity(intent);
	}

	void showAnnouncements(Announcement[] announcements) {

		ArrayList<Announcement> actual = new ArrayList<Announcement>(Arrays.asList(announcements));
		announcementPager.setAdapter(new AnnouncementPagerAdapter(getParentFragment().getActivity(), actual));
		announcementIndicator.setViewPager(announcementPager);
		announcementPager.startAutoScroll();
	}

	void showStories(Story[] stories) {
		// Assumes a parent fragment, which supplies the Activity; returns when that parent is
		// detached.
		if (getParentFragment().getActivity() == null)
			return;

		// The old adapter is emptied before a new one replaces it.
		if (listView.getAdapter() != null) {
			adapter.clear();
			adapter = null;
		}

		// Example: page 1 of 3 adds the loading footer; page 3 of 3 does not.
		if (currentPage < pageSum) {
			if (listView.getFooterViewsCount() == 0)
				listView.addFooterView(footerView);
		}

		// Copied into a resizable ArrayList because the list from Arrays.asList has a fixed size.
		ArrayList<Story> actualStories = new ArrayList<Story>(Arrays.asList(stories));
		adapter = new StoryAdapter(getParentFragment().getActivity(),
				actualStories, true);
		this.listView.setAdapter(adapter);
	}

	void appendStories(Story[] stories) {
		this.adapter.addAll(Arrays.asList(stories));
		this.adapter.notifyDataSetChanged();
		loading = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh is ignored while any load is running.
		if (loading)
			return;
		
		currentPage = 1;
		// Auto-scroll stops here; showAnnouncements restarts it only when announcements load.
		announcementPager.stopAutoScroll();
		loadAnnouncements();
		loadStories();
	}

	@Override
	public void onDestroyView() {
		refreshLayout.setRefreshing(false);
		// cancel pending background loads
		BackgroundExecutor.cancelAll("loadData", true);
		// "loadMoreData" must match the task id StoryListOnlyFragment gives next-page loads, or
		// they are not cancelled.
		BackgroundExecutor.cancelAll("loadMoreData", true);

		super.onDestroyView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Non-zero only means rows are on screen.
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getAdapter() != null) {
			// Fires whenever the list comes to rest with rows on screen, not only at the bottom.
			if (visibleItemCount > 0
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// load more data
				if (currentPage < pageSum)
					loadNextPage();
				else {
					// remove footer
					if (listView.getFooterViewsCount() > 0)
						listView.removeFooterView(footerView);
				}
			}
		}
	}
}
