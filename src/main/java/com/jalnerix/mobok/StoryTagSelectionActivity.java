/*
 * Shows a grid of story type tags the user can follow before going on. Loading runs loadData,
 * hideLoading, loadTags and then setTags, which installs the adapter, switches the empty view and
 * colours the bottom bar. toggleFollow changes only local flags. publishIfSelected later uploads
 * each followed tag in turn and opens the home screen only when every upload succeeds.
 * hasTagSelected is the shared state: setTags and toggleFollow recompute it from the adapter, and
 * publishIfSelected reads it.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnerix.adapter.StoryTagSelectionAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.entity.GetStoryTypeTagResult;
import com.jalnerix.entity.StoryTypeTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user follow story type tags before entering the app; the tags are uploaded only once at
 * least one is followed.
 */
public class StoryTagSelectionActivity extends BaseActivity {

    /**
     * Supplies the token for every request and stores the flag that the tag choice was made.
     */
    AppPreferences userService;

    /**
     * Performs the tag fetch and the follow requests, both synchronously on the calling thread.
     */
    StoryApi storyService;

    /**
     * Attached as a state view only by showTip.
     */
    RelativeLayout tipLayout;

    GridView gridView;

    RelativeLayout bottomBar;

    StoryTagSelectionAdapter tagAdapter;

    /**
     * Mirrors whether the adapter holds at least one followed tag; it stays false until setTags or
     * toggleFollow recomputes it, so publishIfSelected sends nothing before tags are loaded and
     * one is followed.
     */
    boolean hasTagSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadData() {
        // The first load goes through hideLoading, which is where the tags are fetched before the
        // loading overlay is cleared.
        hideLoading();
    }

    @Override
    protected void onRefreshFinished() {

    }

    // refreshList calls hideLoading next, which loads the tags.
    @Override
    protected void reloadData() {
    }

    @Override
    protected void loadMoreData() {

    }

    /**
     * Reports cached data only when an adapter already exists, after asking it to redraw.
     */
    @Override
    protected boolean refreshAdapterIfNeeded() {
        boolean success = false;
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
            success = true;
        }
        return success;
    }


    /**
     * Fetches the tags synchronously. An exception, a false Result or null Data leaves the list
     * empty, which shows the empty view and still installs an empty adapter.
     */
    private void loadTags() {
        List<StoryTypeTag> loadedTags = new ArrayList<StoryTypeTag>();
        try {
            // A missing token is sent as an empty string rather than skipping the request; a null
            // result throws on the next line and is caught below, leaving the list empty.
            GetStoryTypeTagResult result = storyService.getStoryTypeTags(userService.token().getOr(""));
            if (result.Result) {
                if (result.Data != null) {
                    loadedTags.addAll(Arrays.asList(result.Data));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every path, including failures, so the grid, empty view and bottom bar always
        // reflect the latest attempt.
        setTags(loadedTags);
    }

    // StoryTagSelectionActivity_ runs this on a worker: the tags, then the overlay through
    // setLoading on the UI thread.
    @Override
    void hideLoading() {
        loadTags();
        setLoading(false);
    }

    /**
     * Flips the follow flag locally without any request; the bottom bar background changes as soon
     * as at least one tag is followed.
     */
    void toggleFollow(StoryTypeTag tag) {
        // Without an adapter only the tag's own flag changes, and hasTagSelected and the bottom
        // bar keep their old state.
        tag.IsFollowed = !tag.IsFollowed;
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();

            // Recomputed from all tags rather than from this one toggle, so unfollowing the last
            // followed tag turns the flag back off.
            hasTagSelected = tagAdapter.hasFollowedTag();
            if (hasTagSelected) {
                bottomBar.setBackgroundResource(R.drawable.bg_play_story);
            } else {
                bottomBar.setBackgroundResource(R.drawable.bg_story_tag_start);
            }
        }
    }

    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reuses an existing adapter by clearing it. The bottom bar is recomputed because loaded tags
     * may already be followed.
     */
    void setTags(List<StoryTypeTag> tags) {
        if (tagAdapter != null) {
            tagAdapter.clear();
        } else {
            tagAdapter = new StoryTagSelectionAdapter(this);
        }
        tagAdapter.setTags(tags);
        // Set again even when the adapter is reused, so the grid picks up a first-time adapter and
        // a cleared one the same way.
        gridView.setAdapter(tagAdapter);
        // An empty list, such as after a failed fetch, still leaves an empty adapter installed
        // behind the empty view.
        if (tags.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }

        hasTagSelected = tagAdapter.hasFollowedTag();
        if (hasTagSelected) {
            bottomBar.setBackgroundResource(R.drawable.bg_play_story);
        } else {
            bottomBar.setBackgroundResource(R.drawable.bg_story_tag_start);
        }
    }

    void showTip() {
        attachStateViews(tipLayout);
    }

    /**
     * Does nothing until a tag is followed. The preference is written before uploading, so it is
     * set whatever the upload's outcome.
     */
    void publishIfSelected() {
        if (hasTagSelected) {
            // Written before any upload and never reset, so a later failed upload still leaves the
            // preference true.
            userService.isStoryTagSelected().put(true);
            uploadTags();
        }
    }

    /**
     * With no adapter or no followed tags, success stays false, so the failure toast is shown
     * instead of opening the home screen.
     */
    void uploadTags() {
        boolean success = false;
        if (tagAdapter != null) {
            // Tags are followed one request at a time; tags sent before a failure stay followed on
            // the server, and a retry sends the whole list again.
            for (String tagId : tagAdapter.getFollowedTagIds()) {
                try {
                    // A null response throws when Result is read and is handled like a false
                    // Result.
                    success = storyService.followTags(userService.token().getOr(""), tagId).Result;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                if (!success) {
                    break;
                }
            }
        }
        if (success) {
            HomeActivityV3_.createBuilder(this).start();
            // Finishing removes this screen, so going back from the home screen does not return to
            // tag selection.
            finish();
        } else {
            showToast("上传失败，请重试!");
        }
    }
}
