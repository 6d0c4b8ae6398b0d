package com.jalnerix.mobok;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.jalnerix.adapter.FolloweeStoryAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.GetStoryListWithPageSumResultV3;
import com.jalnerix.entity.StoryV3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the user's stories page by page, 20 per page, using currentPage and pageSum from the base
 * class.
 */
public class StoryListActivity extends BaseListActivity implements StoryListener {

    ListView storyList;
    StoryApi storyApi;
    AppPreferences userManager;
    private FolloweeStoryAdapter storyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storyApi = new StoryServiceImpl(this);
        userManager = new AppPreferences(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.category_login)));
            // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom action bar layout is shown.
            actionBar.setDisplayOptions(16);
            actionBar.setCustomView(R.layout.actionbar_general);
        }
    }

    void initViews() {
    }

    void showStories(List<StoryV3> stories) {
        if (storyAdapter != null)
            storyAdapter = null;
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showStory(StoryV3 story) {
    }

    void loadStories() {
        List<StoryV3> stories = new ArrayList<StoryV3>();
        GetStoryListWithPageSumResultV3 storyResult = storyApi.getStoryListV3ByUser(userManager.token().getOr(""), currentPage, 20);
        // pageSum changes only when a page actually contains stories. A failed or empty result
        // leaves the previous page count and the list unchanged.
        if (storyResult != null && storyResult.Result) {
            if (storyResult.Data.Stories != null && storyResult.Data.Stories.length > 0) {
                this.pageSum = storyResult.Data.PageSum;
                stories.addAll(Arrays.asList(storyResult.Data.Stories));
                showStories(stories);
            }
        }

    }

    @Override
    protected void loadData() {
        loadStories();
    }

    @Override
    protected void onRefreshFinished() {
    }

    @Override
    protected void reloadData() {
        loadStories();
    }

    @Override
    protected void loadMoreData() {
    }

    @Override
    protected boolean refreshAdapterIfNeeded() {
        return false;
    }
}
