/*
 * Lists stories that match a keyword, one page at a time, with pull-to-refresh and a paging
 * footer. The load methods call the story API synchronously and pass the results to showStories or
 * appendStories. The wrapper returned by newInstance runs the loads on a worker and posts those
 * display calls to the main thread. The first page replaces the adapter and later pages add to it,
 * and each useful response's PageSum is stored in the inherited pageSum. Time on the page is
 * reported to the analytics agent under the keyword.
 */
package com.jalnerix.mobok;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalnerix.adapter.SpecialStoryAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetSearchStoryWithPageSumResult;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendStoryFragment extends BaseListFragment implements Refreshable {

	SwipeRefreshLayout refreshLayout;
	
	ListView storyListView;
	
	RelativeLayout rootLayout;
	
	private SpecialStoryAdapter2 adapter;
	StoryApi api;
	AppPreferences session;
	
	private String keyword = "";
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int pageSize = 10;
	
	/**
	 * Returns the wrapper subclass, which supplies the views, services and threading. The keyword
	 * is set directly on the instance, and it stays the empty string if none is given.
	 */
	public static Fragment newInstance(String keyword) {
		RecommendStoryFragmentWrapper fragment = new RecommendStoryFragmentWrapper();
		fragment.setKeyword(keyword);
		return fragment;
	}
	
	@Override
	protected void setupList() {
		loadStories();
	}
	
	@Override
	protected void onLoadFinished() {
		refreshLayout.setRefreshing(false);
	}
	
	@Override
	protected void loadFirstPage() {
		loadStories();
	}
	
	@Override
	protected void loadNextPage() {
		loadMoreStories();
	}
	
	/**
	 * Redraws and reports true when an adapter already exists, so a list loaded earlier counts as
	 * data on hand.
	 */
	@Override
	protected boolean hasCachedData() {
		boolean loaded = false;
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			loaded = true;
		}
		
		return loaded;
	}
	
	void openStoryDetail(StoryV3 story) {
		if (story != null) {
			Intent i = StoryDetailListActivity_.intentBuilder(getActivity()).get();
			i.putExtra("EXTRA_STORY", story);
			i.putExtra("EXTRA_CHAPTER_INDEX", -1);
			startActivity(i);
		}
	}
	
	// 在界面线程中调用
	void showStories(List<StoryV3> stories) {
		if (isAdded()) {
			// An adapter already on the list is emptied and dropped, so each first page starts a
			// fresh adapter.
			if (storyListView.getAdapter() != null) {
				adapter.clear();
				adapter = null;
			}
			
			adapter = new SpecialStoryAdapter2(getActivity(), stories, screenWidth, screenHeight);
			adapter.setShowRanking(true);
			storyListView.setAdapter(adapter);
		}
	}
	
	void setupViews() {
		
		attachStateViews(rootLayout);
		attachFooter(storyListView);
		
		api.setClient(new TimeoutClient(10000));
		
		screenWidth = AppUtils.getScreenWidth(getActivity());
		screenHeight = AppUtils.getScreenHeight(getActivity());
		
		// The pull distance is 40 dp, converted to pixels for this screen.
		refreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(getActivity(), 40));
		refreshLayout.setColorSchemeResources(R.color.red_main);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setRefreshing(false);
		storyListView.setOnScrollListener(this);
		
	}
	
	// 在后台线程中调用
	void loadStories() {
		List<StoryV3> stories = new ArrayList<StoryV3>();
		
		// The page number is the inherited currentPage. pageSize 10 and the literal 0 go unchanged
		// on every call.
		GetSearchStoryWithPageSumResult result = api.searchStories(session.token().get(), keyword, currentPage, pageSize, 0, session.installationId().get());
		
		// A response counts only when Result is true, MatchCount is positive and Stories is
		// non-empty. Otherwise the list stays empty and pageSum keeps its old value. For example,
		// a successful call with MatchCount 0 yields zero stories.
		if (result.Result && result.Data.MatchCount > 0 && result.Data.Stories != null && result.Data.Stories.length > 0) {
			pageSum = result.Data.PageSum;
			stories.addAll(Arrays.asList(result.Data.Stories));
		}
		
		// setLoadingEnabled gets the opposite of whether stories came back, and the header is
		// shown only for an empty first page.
		if (stories.size() > 0) {
			setLoadingEnabled(false);
			hideHeader();
		} else {
			setLoadingEnabled(true);
			showHeader();
		}
		
		// Runs even when the list is empty, so an empty search replaces earlier results with an
		// empty adapter.
		showStories(stories);
	}
	
	// 在后台线程中调用
	void loadMoreStories() {
		List<StoryV3> stories = new ArrayList<StoryV3>();
		
		GetSearchStoryWithPageSumResult result = api.searchStories(session.token().get(), keyword, currentPage, pageSize, 0, session.installationId().get());
		
		if (result.Result && result.Data.MatchCount > 0 && result.Data.Stories != null && result.Data.Stories.length > 0) {
			pageSum = result.Data.PageSum;
			stories.addAll(Arrays.asList(result.Data.Stories));
		}
		
		// Runs with no isAdded check here, because appendStories does that check itself. An empty
		// list reaches it and adds nothing.
		appendStories(stories);
	}
	
	protected void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	// 在界面线程中调用
	void appendStories(List<StoryV3> stories) {
		if (isAdded()) {
			if (adapter != null) {
				// Pages are added in arrival order, with no duplicate check.
				adapter.addAll(stories);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new SpecialStoryAdapter2(getActivity(), stories, screenWidth, screenHeight);
				adapter.setShowRanking(true);
				storyListView.setAdapter(adapter);
			}
		}
	}
	
	@Override
	public void refresh() {
    	//再次可见，开始统计界面停留时间
    	if (isAdded()) {
      		// The keyword is the page name, so each keyword is timed as its own page. It must
      		// match the onPageEnd call in onPause().
      		MobclickAgent.onPageStart(keyword);
    		MobclickAgent.onResume(getActivity());
    	}
    }

	@Override
	public void onPause() {
		//不可见了 统计界面停留时间
		super.onPause();
		if (isAdded()) {
			// Runs after super.onPause, under the same attached check that refresh uses.
			MobclickAgent.onPageEnd(keyword);
			MobclickAgent.onPause(getActivity());
		}
		
	}
}
