/*
 * Fetches the signed-in user's stories from the server a page at a time and shows them in a
 * swipe-to-refresh list. Tapping a story opens its detail list. The paging base class calls
 * loadData, loadMoreData, refreshData and onNoNetwork, and these all lead into loadStories or the
 * onLoadFailed fallback, both of which end in showStories. currentPage decides whether showStories
 * rebuilds the adapter or appends to it, so every path sets it before calling. initViews must run
 * before any load, since it sets the API client and refreshLayout.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerix.adapter.SpecialStoryAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.DownloadService;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryCache;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetStoryListWithPageSumResultV3;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the story feed page by page, 20 per page, using currentPage and pageSum from the base
 * class. Page 1 is kept in the story cache; without a network the cached feed shows, or else the
 * downloaded stories.
 */
public class OfflineDataActivity extends BaseListActivity implements StoryListener {

    ListView storyList;
    StoryApi storyApi;
    AppPreferences userManager;
    /**
     * Null until the first showStories; refreshAdapterIfNeeded uses that to report that nothing is
     * shown yet.
     */
    private SpecialStoryAdapter2 storyAdapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.category_login)));
            // Only the custom action bar layout is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_general);
            ((TextView) actionBar.getCustomView().findViewById(R.id.tvTitle)).setText(R.string.title_activity_offline_data);
            actionBar.getCustomView().findViewById(R.id.btn_Go_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    void initViews() {
        // Every storyApi call from this screen uses a client with a 10000 timeout.
        storyApi.setClient(new TimeoutClient(10000));
        attachStateViews((ViewGroup) findViewById(R.id.layout_offline_data_container));
        attachFooter(storyList);
        // The activity itself is the scroll listener, through BaseListActivity.
        storyList.setOnScrollListener(this);
        storyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoryV3 story = (StoryV3) parent.getAdapter().getItem(position);
                // Rows for which the adapter returns no story open nothing.
                if (story != null) {
                    Intent intent = StoryDetailListActivity_.intentBuilder(OfflineDataActivity.this).get();
                    intent.putExtra("EXTRA_STORY", story);
                    intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
                    startActivity(intent);
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    /**
     * Page 1 replaces the list, later pages are appended.
     */
    void showStories(List<StoryV3> stories) {
        hideError();
        hideEmptyView();
        // A missing adapter is built even for a later page, so the first list ever shown always
        // replaces rather than appends.
        if (storyAdapter == null || currentPage <= 1) {
            storyAdapter = new SpecialStoryAdapter2(this, stories, AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this), this);
            storyList.setAdapter(storyAdapter);
        } else {
            storyAdapter.addAll(stories);
            // Appending needs an explicit notify; a new adapter does not.
            onDataChanged();
        }
        showFooterStatus(false);
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showStory(StoryV3 story) {
    }

    void loadStories() throws IOException {
        List<StoryV3> stories = new ArrayList<StoryV3>();
        // Asks for page currentPage with 20 stories, sending the stored token.
        GetStoryListWithPageSumResultV3 storyResult = storyApi.getStoryListV3ByUser(userManager.token().getOr(""), currentPage, 20);
        // pageSum changes only when a page actually contains stories. On page 1 an empty result
        // shows the empty view and a failed one falls back to the cache or the downloads; on a
        // later page the list stays as it is.
        if (storyResult != null && storyResult.Result) {
            if (storyResult.Data.Stories != null && storyResult.Data.Stories.length > 0) {
                this.pageSum = storyResult.Data.PageSum;
                stories.addAll(Arrays.asList(storyResult.Data.Stories));
                showStories(stories);
                if (currentPage == 1) {
                    // Only page 1 is cached, replacing what was saved before; onLoadFailed reads
                    // it back.
                    new StoryCache(this).saveStoriesV3(storyResult.Data.Stories);
                }
            } else if (currentPage == 1) {
                showEmptyState();
            }
        } else if (currentPage == 1) {
            onLoadFailed();
        }

    }

    // 在后台线程中调用
    @Override
    protected void loadData() {
        // Only the first page shows the full loading view; later pages keep the list on screen.
        if (currentPage <= 1) {
            showLoadingState();
        }
        try {
            loadStories();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed later page steps currentPage back by one and keeps the list; a failed first
            // page goes to the fallback.
            if (currentPage > 1) {
                currentPage--;
            } else {
                onLoadFailed();
            }
        }
        // Runs on success and failure alike and also stops the swipe indicator.
        hideLoadingState();
    }

    // 在后台线程中调用
    @Override
    protected void refreshData() {
        // Page 1 makes showStories replace the list.
        currentPage = 1;
        loadData();
    }

    // 在后台线程中调用：先用缓存的列表，没有时用已下载的作品
    void onLoadFailed() {
        List<StoryV3> stories = new ArrayList<StoryV3>();
        try {
            for (StoryV3 story : new StoryCache(this).loadStoriesV3()) {
                // The home feed's cache also holds its announcements (Type 99), which have no author.
                if (story.Type != 99) {
                    stories.add(story);
                }
            }
        } catch (Exception e) {
            // A cache that cannot be read counts as empty, so the downloads are still tried.
            e.printStackTrace();
        }
        if (stories.isEmpty()) {
            // Downloaded stories are used only when the cache yields none after filtering.
            stories.addAll(DownloadService.getInstance(this).getStories());
        }
        if (stories.isEmpty()) {
            showErrorState();
        } else {
            // currentPage 1 makes showStories replace the list; pageSum 1 records the fallback as
            // one page in total.
            currentPage = 1;
            pageSum = 1;
            showStories(stories);
        }
    }

    void showEmptyState() {
        showEmptyView();
    }

    void showErrorState() {
        showError();
    }

    void showLoadingState() {
        showLoading();
    }

    void hideLoadingState() {
        hideLoading();
        refreshLayout.setRefreshing(false);
    }

    void onSwipeRefresh() {
        refreshData();
    }

    void onDataChanged() {
        storyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNoNetwork() {
        // Without a network no request is made; the cached or downloaded stories show straight
        // away.
        onLoadFailed();
    }

    @Override
    protected void onRefreshFinished() {
    }

    @Override
    protected void reloadData() {
        refreshData();
    }

    @Override
    protected void loadMoreData() {
        loadData();
    }

    @Override
    protected boolean refreshAdapterIfNeeded() {
        if (storyAdapter != null) {
            onDataChanged();
            return true;
        }
        return false;
    }
}
