/*
 * Shows the user's notifications as a list. It reads the unread and total counts, fetches the
 * newest unread notifications into a NotificationAdapter, and after the footer row is tapped it
 * pages older ones in as the user scrolls. remainingCount is the shared paging cursor: it starts
 * at total minus new and drops by pageSize on each history load until it reaches 0. The busy flag
 * stops taps from overlapping, while loading and hasMore gate scroll-triggered loads. setupViews
 * sets the clients and headers that the later loads use.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.NotificationAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.NotificationApi;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetLeanCloudNotifications;
import com.jalnerix.entity.GetSingleComment;
import com.jalnerix.entity.GetStoryInfoResult;
import com.jalnerix.entity.GetUnreadNum;
import com.jalnerix.entity.LeanCloudNotification;
import com.jalnerix.entity.NotificationBindItem;
import com.jalnerix.entity.StoryV3;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterActivity extends BaseListActivity {
    /**
     * Starting state: no counts, no history mode and nothing loading. pageSize is the width of
     * each history range requested.
     */
    public NotificationCenterActivity() {
        totalMessageCount = 0;
        hasMore = false;
        loading = false;
        busy = false;
        pageSize = 10;
        remainingCount = 0;
        visibleItemCount = 0;
        pageName= "消息中心";
    }
    
    AppPreferences userManager;
    ListView listView;
    TextView titleView;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout emptyLayout;
    StoryApi storyApi;
    NotificationApi cloudApi;
    
    protected NotificationAdapter messageAdapter;
    /**
     * Unread count. It comes from the launch extra and is replaced by the server's unread count
     * only when that count is non-zero.
     */
    private int newMessageCount = 0;
    /**
     * Number of notifications on the server. A footer row is offered only while this exceeds
     * newMessageCount.
     */
    private int totalMessageCount;
    /**
     * Set once the footer has been tapped; only then can scrolling to the bottom load more.
     */
    private boolean hasMore;
    private boolean loading;
    /**
     * Set while a tap is handled so that a second tap is ignored. It is volatile, so a write from
     * one thread is seen by others.
     */
    private volatile boolean busy;
    private int pageSize;
    /**
     * Upper bound of the next history range and count of older notifications not yet loaded; 0
     * means none are left.
     */
    private int remainingCount;
    /**
     * Last visible row count reported by onScroll, read by onScrollStateChanged.
     */
    private int visibleItemCount;
    private String pageName;
    
    /**
     * Handles a tap on a list row; the whole call is ignored while busy is set.
     */
    void handleItemClick(final NotificationBindItem item) {
        // Every accepted path must clear busy again: the footer path through loadMoreHistory, the
        // detail paths at the end of openDetail, and the rest directly.
        if (!busy){
            busy = true;
            // ItemType 2 is the "load history" footer, 0 an unread notification
            if (item.ItemType == 2) {
                if (listView.getAdapter() != null) {
                    MobclickAgent.onEvent(this, "CheckMoreHistoryMessages");
                    // The footer is removed here; loadMoreHistory then shows the loading indicator
                    // through showLoadingIndicator.
                    NotificationAdapter adapter = (NotificationAdapter) listView.getAdapter();
                    // From now on onScrollStateChanged may load further pages.
                    hasMore = true;
                    adapter.removeFooter();
                    loadMoreHistory();
                } else {
                    // With no list there is nothing to load, so the tap lock is released.
                    busy = false;
                }
            } else {
                // The tapped unread item becomes type 1 in place.
                if(item.ItemType == 0) {
                    item.ItemType = 1;
                    messageAdapter.notifyDataSetChanged();
                }
                // An item with no notification has nothing to open.
                if(item.Notification != null){
                    // Pairs (1,1), (5,1), (2,1) and (2,2) open as "Comment" and (3,2) and (3,3) as
                    // "Reply". Action 4 opens the follower list. Any other pair only frees the list.
                    if((item.Notification.data.Action == 1 && item.Notification.data.Target == 1) || (item.Notification.data.Action == 5 && item.Notification.data.Target == 1))
                        openDetail(item.Notification.data.TargetID, "Comment");
                    else if((item.Notification.data.Action == 2 && item.Notification.data.Target == 1) || (item.Notification.data.Action == 2 && item.Notification.data.Target == 2))
                        openDetail(item.Notification.data.TargetID, "Comment");
                    else if((item.Notification.data.Action == 3 && item.Notification.data.Target == 2) || (item.Notification.data.Action == 3 && item.Notification.data.Target == 3))
                        openDetail(item.Notification.data.TargetID, "Reply");
                    else if(item.Notification.data.Action == 4){busy = false;FollowerCenterActivity_.builder(this).start();}
                    else busy = false;
                } else {
                    busy = false;
                }
            }
        }
    }
    
    /**
     * Resolves the story that a comment or reply belongs to, then opens CommentDetailActivity with
     * it. A "Comment" lookup sends the user's token and a "Reply" lookup does not; either way a
     * successful result yields StoryIndex, which is parsed as an integer. Example: StoryIndex "42"
     * requests story info for 42 and passes the first entry returned. A failed result, an empty
     * story list, a parse error or any exception leaves story null, and the toast is shown
     * instead.
     */
    void openDetail(final String id, final String type){
        StoryV3 story = null;
        try{
            int storyIndex = 0;
            if(type.equals("Comment")){
                GetSingleComment singleComment = storyApi.getSingleCommentByUser(userManager.token().getOr(""), id);
                if(singleComment.Result)
                    storyIndex = Integer.parseInt(singleComment.Data.StoryIndex);
            }
            if(type.equals("Reply")){
                GetSingleComment singleComment = storyApi.getSingleComment(id);
                if(singleComment.Result)
                    storyIndex = Integer.parseInt(singleComment.Data.StoryIndex);
            }
            // 0 means no index was resolved, so no story request is made.
            if(storyIndex != 0){
                GetStoryInfoResult storyResult = storyApi.getStoryInfo(storyIndex, "");
                if(storyResult.Result && storyResult.Data != null && storyResult.Data.length > 0 )
                    story = storyResult.Data[0];
            }
        }catch(Exception e){
            Log.w("NotificationCenter", "Get DebugStory Crashed.");
            e.printStackTrace();
        }
        // The extras carry the original id and type along with the resolved story.
        if(story != null){
            Intent intent = CommentDetailActivity_.newIntentBuilder(this).get();
            intent.putExtra("EXTRA_COMMENT_DETAIL_PARAM_ID", id);
            intent.putExtra("EXTRA_COMMENT_DETAIL_PARAM_TYPE", type);
            intent.putExtra("EXTRA_FROM_NOTIFICATION", true);
            intent.putExtra("EXTRA_STORY", story);
            startActivity(intent);
        }else{
            showStoryLoadTimeout();
        }
        // Cleared on every path, including after exceptions, so the list accepts taps again.
        busy = false;
    }
    
    void showStoryLoadTimeout(){
        Toast.makeText(this, "获取故事信息超时", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Rebuilds the list from scratch. Each fetched notification becomes an unread row (type 0),
     * and a footer row (type 2) is appended when there are more notifications than unread ones.
     * Example: total 25 and new 5 give five rows plus the footer; total 5 and new 5 give no
     * footer. A null or empty array still produces a list, which may hold only the footer.
     */
    void showNotifications(final LeanCloudNotification[] notifications) {
        NotificationBindItem footerItem = null;
        List<NotificationBindItem> items = new ArrayList<NotificationBindItem>();
        if ((notifications != null) && (notifications.length > 0)) {
            int i = notifications.length;
            int j = 0;
            while (j < i) {
                LeanCloudNotification notification = notifications[j];
                items.add(new NotificationBindItem(0, notification));
                j++;
            }
        }
        if (totalMessageCount > newMessageCount) {
            footerItem = new NotificationBindItem(2, null);
            items.add(footerItem);
        }
        // The old adapter is replaced, so history rows appended earlier are gone after a reload.
        if (messageAdapter != null) {
            messageAdapter = null;
        }
        messageAdapter = new NotificationAdapter(this, items);
        listView.setAdapter(messageAdapter);
    }
    
    @Override
    protected void loadData(){
        loadNotifications();
    }
    
    /**
     * Adds older notifications to the end of the current list as already-read rows (type 1). When
     * no adapter exists yet, the batch is discarded. A null array adds nothing but still refreshes
     * the list.
     */
    void appendNotifications(final LeanCloudNotification[] notifications) {
        if (messageAdapter != null) {
            List<NotificationBindItem> items = new ArrayList<NotificationBindItem>();
            if ((notifications != null) && (notifications.length > 0)) {
                int i = notifications.length;
                int j = 0;
                while (j < i) {
                    LeanCloudNotification notification = notifications[j];
                    items.add(new NotificationBindItem(1, notification));
                    j++;
                }
            }
            messageAdapter.addItems(items);
            messageAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onRefreshFinished() {
        refreshLayout.setRefreshing(false);
    }
    
    @Override
    protected void reloadData(){
        loadNotifications();
    }
    
    /**
     * On a network error it shows the error text with no spinner. Otherwise it shows the "no more"
     * text once remainingCount is 0, or the "please wait" text; the spinner appears only in the
     * "please wait" case.
     */
    @Override
    void showFooterStatus(boolean networkError) {
        if (footerText != null) {
            if (networkError) {
                footerText.setText(getString(R.string.info_loading_network_error));
            } else if (this.remainingCount == 0) {
                footerText.setText(getString(R.string.info_loading_no_more_data));
            } else {
                footerText.setText(getString(R.string.info_loading_please_wait));
            }
            showFooterSpinner(!networkError && this.remainingCount != 0);
        }
    }
    
    @Override
    protected void loadMoreData(){
        loadMoreHistory();
    }
    
    /**
     * Returns whether an adapter existed to refresh.
     */
    @Override
    protected boolean refreshAdapterIfNeeded(){
        boolean refreshed;
        if (this.messageAdapter != null) {
            this.messageAdapter.notifyDataSetChanged();
            refreshed = true;
        } else {
            refreshed = false;
        }
        return refreshed;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // As the only flag set, only the custom view is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_general);
        }
        Intent intent = getIntent();
        // Missing extras default to 0; loadNotifications may overwrite both with server values.
        newMessageCount = intent.getIntExtra("EXTRA_NEW_MESSAGE_NUM", 0);
        totalMessageCount = intent.getIntExtra("EXTRA_ALL_MESSAGE_NUM", 0);
    }
    
    @Override
     protected void onPause() {
        super.onPause();
        // Page end and page start use the same pageName, so the analytics calls pair up.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalItemCount) {
        // Only the visible row count is kept; onScrollStateChanged requires it to be above 0.
        this.visibleItemCount = visibleCount;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // More is loaded only when the last row is visible, no load is running,
        // history was opened and at least one older message is left.
        if ((scrollState == SCROLL_STATE_IDLE) && (this.visibleItemCount > 0) && (!this.loading) && (this.hasMore) && (view.getLastVisiblePosition() == -1 + view.getCount()) && (this.remainingCount >= 1))
            loadMoreHistory();
    }
    
    /**
     * Dereferences userManager, cloudApi, storyApi and the views, so all of them must be set
     * before this runs. Both API clients get a TimeoutClient with the same value.
     */
    void setupViews() {
        // Without a signed-in user the screen closes before any setup.
        if (!userManager.nickname().exists()) {
            finish();
            return;
        }
        this.cloudApi.setClient(new TimeoutClient(10000));
        this.cloudApi.setHeader("X-AVOSCloud-Application-Id", "YOUR_LEANCLOUD_APP_ID");
        this.cloudApi.setHeader("X-AVOSCloud-Application-Key", "YOUR_LEANCLOUD_APP_KEY");
        attachStateViews(emptyLayout);
        setCustomEmptyView(R.layout.tip_empty_data_notification);
        storyApi.setClient(new TimeoutClient(10000));
        // Pull-to-refresh is turned off; onRefreshFinished still stops the indicator if it is
        // called.
        refreshLayout.setEnabled(false);
        // The activity itself receives the scroll events that drive history paging.
        listView.setOnScrollListener(this);
        titleView.setText(getString(R.string.title_activity_notification_center));
    }
    
    /**
     * Loads the first page: it refreshes the counts, then fetches the newest notifications. If the
     * count request fails, the counts from the launch intent are kept. With a total of 0 or less,
     * the empty view is shown and nothing is fetched.
     */
    void loadNotifications() {
        try {
            GetUnreadNum unreadNum = this.cloudApi.fetchUnreadCount(this.userManager.nickname().getOr(""));
            if (unreadNum.unread != 0)
                this.newMessageCount = unreadNum.unread;
            this.totalMessageCount = unreadNum.total;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.totalMessageCount > 0) {
            showLoading();
            // Example: total 25 and new 5 give remainingCount 20, and the fetch gets 20 and 25 as
            // its two bounds.
            this.remainingCount = (this.totalMessageCount - this.newMessageCount);
            GetLeanCloudNotifications notifications = null;
            try {
                notifications = this.cloudApi.fetchNotifications(this.userManager.nickname().getOr(""), this.remainingCount, this.totalMessageCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed fetch still builds the list, which then holds at most the footer row.
            if (notifications != null) {
               showNotifications(notifications.results);
            } else {
               showNotifications(null);
            }
            hideLoading();
        } else {
           showEmptyView();
        }
    }
    
    /**
     * Fetches the next older range below remainingCount and appends it. The lower bound is
     * remainingCount minus pageSize, clamped at 0, and remainingCount then moves down to it.
     * Example: remainingCount 20 requests 10 to 20 and leaves 10; the next call requests 0 to 10
     * and leaves 0. With 4 left it requests 0 to 4 and leaves 0.
     */
    void loadMoreHistory() {
        this.loading = true;
        showLoadingIndicator();
        try {
            GetLeanCloudNotifications notifications = cloudApi.fetchNotifications(this.userManager.nickname().getOr(""), this.remainingCount - this.pageSize > 0 ? this.remainingCount - this.pageSize : 0, this.remainingCount);
            this.appendNotifications(notifications.results);
            if (this.remainingCount - this.pageSize > 0)
                this.remainingCount -= this.pageSize;
            else
                this.remainingCount = 0;
            this.showFooterStatus(false);
        } catch (Exception e) {
            e.printStackTrace();
            this.showFooterStatus(true);
        }
        // Both flags are cleared on every path, so taps and scroll loading resume.
        this.busy = false;
        this.loading = false;
    }
    
    void showLoadingIndicator() {
        attachFooter(listView);
    }
    
    void closeActivity() {
        finish();
    }
}
