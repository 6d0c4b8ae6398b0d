/*
 * Lists the downloaded stories from DownloadService with their total cached size, and offers a
 * clean mode in which a tap deletes a story. Every base-class hook (loadData, reloadData,
 * refreshData, onNoNetwork) ends in loadDownloadStory, which sums getCachedSize over all stories,
 * reloads the adapter and updates the empty and size views. cleanData and cancelClean switch the
 * cleaning flag along with the title and buttons, and refreshView leaves clean mode on its own
 * once no downloads remain.
 */
package com.jalnerix.mobok;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.adapter.SpecialStoryAdapter;
import com.jalnerix.api.DownloadService;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;
import com.jalnerix.widget.swipemenulistview.SwipeMenuListView;

/**
 * The downloaded stories with the space they take. In clean mode a tap deletes the story's
 * download instead of opening it; a story still downloading is kept.
 */
public class DownloadManagerActivity extends BaseShareActivity {

    ImageView cleanDataButton;
    SwipeMenuListView listView;
    RelativeLayout noDataLayout;
    ImageView noDataImage;
    SwipeRefreshLayout refreshLayout;
    TextView totalSizeText;
    RelativeLayout totalCacheLayout;
    TextView titleText;
    TextView cancelCleanText;

    private SpecialStoryAdapter adapter;
    /**
     * openStoryDetail checks this flag to choose between deleting and opening.
     */
    private boolean cleaning = false;
    /**
     * Holds the sum of getCachedSize over all stories at the last load, shown through
     * AppUtils.formatSize.
     */
    private long totalSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
    }

    void initViews() {
        titleText.setText(R.string.title_activity_download_manager);
        adapter = new SpecialStoryAdapter(this, AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this), this);
        listView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.red_main);
        // The activity is the refresh listener, and onRefreshFinished stops the spinner.
        refreshLayout.setOnRefreshListener(this);
    }

    void openStoryDetail(StoryV3 story) {
        if (cleaning) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Rows are matched by identity to find the position that deleteCacheStory needs.
                if (adapter.getItem(i) == story) {
                    deleteCacheStory(i);
                }
            }
        } else {
            Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
            intent.putExtra("EXTRA_STORY", story);
            intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
            startActivity(intent);
        }
    }

    // 在后台线程中调用
    void deleteCacheStory(int position) {
        StoryV3 story = (StoryV3) adapter.getItem(position);
        // removeStory returns false when the story cannot be removed, and the toast is then posted
        // to the UI thread.
        if (!DownloadService.getInstance(this).removeStory(story.Index)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.err_delete_while_downloading));
                }
            });
        }
        // The list is reloaded either way, so the rows and total match the service.
        loadDownloadStory();
    }

    // 在后台线程中调用
    void loadDownloadStory() {
        DownloadService service = DownloadService.getInstance(this);
        // For example, two stories with cached sizes 300 and 500 give a total of 800 before
        // formatting.
        long size = 0;
        for (StoryV3 story : service.getStories()) {
            size += service.getCachedSize(story.Index);
        }
        // The total is kept in the field because refreshView reads it.
        totalSize = size;
        refreshDownloadList();
        refreshView();
    }

    void refreshDownloadList() {
        adapter.reloadStories();
        adapter.notifyDataSetChanged();
    }

    void refreshView() {
        boolean empty = DownloadService.getInstance(this).isEmpty();
        noDataLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        totalCacheLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        totalSizeText.setText(getString(R.string.info_download_total_size, AppUtils.formatSize(totalSize)));
        // Clean mode ends on its own once nothing is left to delete.
        if (empty && cleaning) {
            cancelClean();
        }
    }

    void cleanData() {
        cleaning = true;
        cleanDataButton.setVisibility(View.GONE);
        cancelCleanText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.info_download_clean_hint);
    }

    void cancelClean() {
        cleaning = false;
        cancelCleanText.setVisibility(View.GONE);
        cleanDataButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.title_activity_download_manager);
    }

    void goBack() {
        finish();
    }

    /**
     * Download progress arrives on the download threads while the screen is resumed.
     */
    @Override
    protected void refreshData() {
        loadDownloadStory();
    }

    // The downloads are local, so they show without a network too.
    @Override
    protected void onNoNetwork() {
        loadDownloadStory();
    }

    @Override
    protected void loadData() {
        loadDownloadStory();
    }

    @Override
    protected void reloadData() {
        loadDownloadStory();
    }

    @Override
    protected void loadMoreData() {
    }

    @Override
    protected void onRefreshFinished() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected boolean refreshAdapterIfNeeded() {
        return false;
    }
}
