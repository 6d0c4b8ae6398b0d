/*
 * Shows a paged list of stories for one category in a pull-to-refresh ListView. loadStories
 * fetches page currentPage (10 stories of type listType) and replaces the adapter. When scrolling
 * comes to rest, loadMoreStories fetches the next page and appendStories adds it, while a footer
 * view signals that more pages exist. selectPage switches the list type and starts again from page
 * 1. The refreshing and loadingMore flags keep a refresh and a load-more from overlapping, and the
 * background tasks are cancelled by their "loadData" and "loadMoreData" ids.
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

import com.jalnerix.adapter.StoryAdapter;
import com.jalnerix.api.StoryApi;
import com.jalnerix.entity.GetCategoryStoryListResult;
import com.jalnerix.entity.Story;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Arrays;

public class StoryListFragment4 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, PageSelectable {

    StoryApi storyService;
    SwipeRefreshLayout refreshLayout;
    ListView listView;

    private View footerView;
    private StoryAdapter adapter;

    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Latest count reported by onScroll; 0 means no rows are on screen, and then scroll-idle
     * events load nothing.
     */
    private int visibleItemCount;

    /**
     * One more than the selected page index, and sent as the list type in every request.
     */
    private int listType = 1;
    private String categoryId;
    private int currentPage = 1;
    /**
     * Page count taken from the server's PageSum on a successful refresh; more pages exist while
     * currentPage is less than it.
     */
    private int totalPages = 1;

    /**
     * Returns new instance of StoryListFragment 4.
     */
    public static Fragment newInstance(String categoryId) {
        // The returned instance is the subclass, which runs the network calls on background
        // threads and posts UI updates to the main thread.
        ThreadedStoryListFragment fragment = new ThreadedStoryListFragment();
        fragment.setCategoryId(categoryId);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Ignored while a refresh is running. Otherwise it restarts from page 1 and cancels a
        // running load-more, so old pages cannot be appended after the new first page.
        if (!refreshing) {
            currentPage = 1;
            if (loadingMore) {
                BackgroundExecutor.cancelAll("loadMoreData", true);
                loadingMore = false;
            }
            loadStories();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, currentPage 2 of 5 loads page 3 when scrolling stops. At page 5 of 5 the
        // footer is removed instead.
        if (view.getAdapter() != null && visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE) {
            if (currentPage < totalPages) {
                loadMoreStories();
            } else {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
            }
        }
    }

    void setupList() {
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.view_list_footer_loading, listView, false);
        listView.setOnScrollListener(this);
        listType = 1;
        currentPage = 1;
        totalPages = 1;
    }

    void loadStories() {
        refreshing = true;
        try {
            final GetCategoryStoryListResult result = storyService.getCategoryStories(categoryId, currentPage, 10, listType);
            // A failed or empty response leaves the list and totalPages unchanged. stopRefreshing
            // still runs, because the exception is caught before it.
            if (result.Result && result.Data.Stories.length > 0) {
                totalPages = result.Data.PageSum;
                showStories(result.Data.Stories);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopRefreshing();
    }

    void loadMoreStories() {
        if (!loadingMore) {
            loadingMore = true;
            // The page advances before the request. For example, currentPage 2 with totalPages 5
            // requests page 3. On a failure it steps back so the same page is retried.
            currentPage++;
            try {
                final GetCategoryStoryListResult result = storyService.getCategoryStories(categoryId, currentPage, 10, listType);
                if (result.Result && result.Data.Stories.length > 0) {
                    appendStories(result.Data.Stories);
                } else {
                    currentPage--;
                    loadingMore = false;
                }
            } catch (Exception e) {
                currentPage--;
                loadingMore = false;
                e.printStackTrace();
            }
        }
    }

    void stopRefreshing() {
        // Clearing the flag lets the next pull-to-refresh or page switch start a new load.
        refreshing = false;
        refreshLayout.setRefreshing(false);
    }

    void openStoryDetail(Story story) {
        final Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
        intent.putExtra("EXTRA_STORY_INDEX", story.Index);
        startActivity(intent);
    }

    void showStories(Story[] stories) {
        // The parent fragment's activity is used as the context, and nothing is shown while that
        // activity is null.
        if (getParentFragment().getActivity() != null) {
            // The footer is added only when more pages remain and none is attached yet, so it is
            // never added twice.
            if (currentPage < totalPages && listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            if (listView.getAdapter() != null) {
                adapter.clear();
                adapter = null;
            }
            final ArrayList<Story> sList = new ArrayList<>(Arrays.asList(stories));
            adapter = new StoryAdapter(getParentFragment().getActivity(), sList, false);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void selectPage(int index) {
        // For example, page index 0 selects list type 1. A refresh that is already running is
        // cancelled so its results do not replace the newly selected list.
        listType = index + 1;
        currentPage = 1;
        if (refreshing) {
            BackgroundExecutor.cancelAll("loadData", true);
        }
        loadStories();
    }

    protected void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    void appendStories(Story[] stories) {
        adapter.addAll(Arrays.asList(stories));
        adapter.notifyDataSetChanged();
        // Clearing the flag only after the rows are added lets the next scroll-idle event load the
        // following page.
        loadingMore = false;
    }
}
