/*
 * Shows the logged-in user's stories in a ListView with pull-to-refresh. initViews wires the
 * refresh layout to this fragment and does the first load. Each later swipe calls loadStories
 * again unless a load is still running. listView, refreshLayout, storyApi and preferences must be
 * set before initViews is called.
 */
package com.jalnerix.mobok;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.jalnerix.adapter.CategoryStoryAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.entity.GetStoryListResult;
import com.jalnerix.entity.Story;
import com.jalnerix.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    StoryApi storyApi;
    AppPreferences preferences;

    private CategoryStoryAdapter adapter;
    /**
     * True only while loadStories runs, so onRefresh cannot start a second load on top of a
     * running one.
     */
    private boolean loading;

    void initViews() {
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
        loadStories();
    }

    void loadStories() {
        loading = true;
        try {
            GetStoryListResult result = storyApi.getStoryListByUser(preferences.token().get());
            // A failed or empty result leaves the current list as it is rather than clearing it.
            if (result.Result && result.Data.length > 0) {
                showStories(result.Data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both success and exception, so the loading flag and the spinner are always
        // reset.
        stopRefreshing();
    }

    void stopRefreshing() {
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    void showStories(Story[] values) {
        if (getActivity() != null) {
            if (listView.getAdapter() != null) {
                adapter.clear();
                adapter = null;
            }
            // The items are copied into a new ArrayList and a new adapter is built each time, so
            // the list never keeps the previous adapter's items.
            ArrayList<Story> stories = new ArrayList<Story>(Arrays.asList(values));
            adapter = new CategoryStoryAdapter(getActivity(), stories,
                    AppUtils.getScreenSize(getActivity()));
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        if (!loading)
            loadStories();
    }

    void openStory(Story story) {
        Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
        // Only the story's Index travels in the intent, not the story object.
        intent.putExtra("EXTRA_STORY_INDEX", story.Index);
        startActivity(intent);
    }

}
