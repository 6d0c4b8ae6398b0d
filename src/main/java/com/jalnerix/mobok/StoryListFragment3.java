/*
 * Lists the signed-in user's story view history, ten per page, with swipe-to-refresh and load-more
 * on scroll. setupList resets paging, builds the footer, hooks listeners, sets a client and calls
 * loadData. loadData fetches currentPage and replaces the list through showStories, and
 * loadMoreData fetches the next page and appends it through appendStories. The loading and
 * loadingMore flags keep refreshes and page loads from overlapping. The footer is added while more
 * pages remain and removed on an idle scroll once the last page is reached.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalnerix.adapter.CategoryStoryAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetStoryListWithPageSumResult;
import com.jalnerix.entity.Story;
import com.jalnerix.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryListFragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    SwipeRefreshLayout refreshLayout;

    ListView storyListView;

    StoryApi storyService;

    AppPreferences sessionManager;

    /**
     * One-based page of history last requested. pageSum is the page count the server last
     * reported.
     */
    private int currentPage;
    private int pageSum;
    /**
     * Inflated anew by each setupList, then added by showStories and removed by
     * onScrollStateChanged.
     */
    private View footerView;
    private boolean loadingMore;
    private boolean loading;
    private int visibleItemCount;
    private CategoryStoryAdapter storyAdapter;


    void setupList() {
        currentPage = 1;
        pageSum = 1;

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.view_list_footer_loading, storyListView, false);

        storyListView.setOnScrollListener(this);
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);

        storyService.setClient(new TimeoutClient(10000));
        loadData();
    }

    void stopRefreshing() {
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    void loadData() {
        loading = true;
        try{
            // Requests page currentPage with ten items.
            GetStoryListWithPageSumResult result = storyService.getViewHistory(sessionManager.token().get(), currentPage, 10);

            if (result.Result) {
                // An empty first page leaves the current list and pageSum unchanged.
                if(result.Data.Stories.length > 0) {
                    pageSum = result.Data.PageSum;
                    showStories(result.Data.Stories);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after success, an empty page or an exception alike, so the spinner always stops.
        stopRefreshing();
    }

    /**
     * loadingMore blocks overlapping requests. It clears in appendStories or on a failure. On a
     * failure the page counter rolls back, so the same page is asked for next time.
     */
    void loadMoreData() {
        if (!loadingMore) {
            loadingMore = true;
            currentPage++;

            try {
                GetStoryListWithPageSumResult result = storyService.getViewHistory(sessionManager.token().get(), currentPage, 10);
                // For example, with currentPage 3 an empty page 4 sets it back to 3 and clears
                // loadingMore, so the next idle scroll retries page 4.
                if (result.Result && result.Data.Stories.length > 0) {
                    appendStories(result.Data.Stories);
                } else {
                    currentPage--;
                    loadingMore = false;
                }
            }
            catch (Exception e) {
                currentPage--;
                loadingMore = false;
                e.printStackTrace();
            }
        }
    }

    public void openStoryDetail(Story story) {
        Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
        // Only the story's Index is passed to the detail screen.
        intent.putExtra("EXTRA_STORY_INDEX", story.Index);
        startActivity(intent);
    }

    void showStories(Story[] stories) {
        // A detached fragment returns early, since the adapter needs a Context.
        if (getActivity() == null) {
            return;
        }

        // The footer is added only when more pages remain and the list has none yet.
        if(currentPage < pageSum && storyListView.getFooterViewsCount() == 0) {
            storyListView.addFooterView(footerView);
        }

        if(storyListView.getAdapter() != null) {
            storyAdapter.clear();
            storyAdapter = null;
        }

        // The array is copied into a resizable ArrayList, since appendStories later adds more rows
        // to the adapter.
        List<Story> stories1 = new ArrayList<Story>(Arrays.asList(stories));
        storyAdapter = new CategoryStoryAdapter(getActivity(), stories1, AppUtils.getScreenSize(getActivity()));
        storyListView.setAdapter(storyAdapter);
    }

    void appendStories(Story[] stories) {
        // storyAdapter must already exist. A next page is requested only after showStories has set
        // pageSum above 1, and showStories always builds an adapter.
        storyAdapter.addAll(Arrays.asList(stories));
        storyAdapter.notifyDataSetChanged();
        loadingMore = false;
    }


    @Override
    public void onRefresh() {
        // Ignored while a load runs. pageSum keeps its old value until the first page reports a
        // new one.
        if (!loading) {
            currentPage = 1;
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScrollStateChanged requires it to be above zero.
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Needs an adapter, at least one visible row and an idle list before it loads or removes
        // the footer.
        if(view.getAdapter() != null && visibleItemCount > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if(currentPage < pageSum) {
                loadMoreData();
            }
            else if(storyListView.getFooterViewsCount() > 0) {
                storyListView.removeFooterView(footerView);
            }
        }
    }
}
