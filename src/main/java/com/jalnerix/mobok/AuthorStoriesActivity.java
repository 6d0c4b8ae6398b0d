/*
 * Shows one author's page: a header with avatar, name, profile, follower, nice and story counts
 * and follow or unfollow buttons, above a paged list of that author's stories. onCreate reads the
 * author from the Intent's "EXTRA_AUTHOR" extra, and without one it shows a toast and finishes.
 * setupViews builds the state views, footer, refresh spinner and header. The header, the first
 * page and later pages are each filled through storyService with the session token, and later
 * pages go to the inherited currentPage. The shared statistics field drives showStatistics,
 * toggleFollow and updateFollowButtons. Opening a story sets returnToHome, so going back then
 * starts the home screen.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.SpecialStoryAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.FollowRefreshManager;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.AuthorStatisticsInfo;
import com.jalnerix.entity.GetAuthorStatisticsInfo;
import com.jalnerix.entity.GetStoryListWithPageSumResultV3;
import com.jalnerix.entity.SimpleUser;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuthorStoriesActivity extends BaseActivity {

    SwipeRefreshLayout refreshLayout;

    ListView listView;

    RelativeLayout containerLayout;

    TextView titleView;

    /**
     * Text of the toast shown by onCreate when the Intent carries no author.
     */
    String invalidAuthorMessage;

    /**
     * Page name passed to MobclickAgent.onPageStart and onPageEnd in onResume and onPause.
     */
    private String pageTitle = "作者中心";

    StoryApi storyService;

    AppPreferences sessionManager;

    private SimpleUser author;
    /**
     * Null until loadAuthorStatistics succeeds. While it is null, follow clicks from a signed-in
     * user do nothing.
     */
    private AuthorStatisticsInfo statistics;

    /**
     * Stories per request, passed to getStoryListV3 by both story loaders.
     */
    private int pageSize = 10;
    private ImageView avatarView;
    private TextView nameView;
    private TextView profileView;
    private TextView followerCountView;
    private TextView niceCountView;
    private TextView storyCountView;
    private Button followButton;
    private Button unfollowButton;
    /**
     * Stay 0 until setupViews sets them to the screen width and height. They are passed to each
     * new SpecialStoryAdapter2.
     */
    private int coverWidth = 0;
    private int coverHeight = 0;
    /**
     * Replaced rather than reused by showStories and resetAdapter. appendStories does nothing
     * while it is null.
     */
    private SpecialStoryAdapter2 storyAdapter;
    /**
     * Set by the story click listener. onBackPressed and goBack read it to decide whether to open
     * the home screen before finishing.
     */
    private boolean returnToHome = false;

    /**
     * Both loadData and reloadData fetch statistics first, then the current story page.
     */
    @Override
    protected void loadData() {
        loadAuthorStatistics();
        loadStoriesPage();
    }

    @Override
    protected void onRefreshFinished() {
        // Stops the spinner that setupViews turned on.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void reloadData() {
        loadAuthorStatistics();
        loadStoriesPage();
    }

    @Override
    protected void loadMoreData() {
        // Reads currentPage as it stands. This method does not advance it.
        loadStoriesForNickname();
    }

    @Override
    protected boolean refreshAdapterIfNeeded() {
        // Returns true only when an adapter exists, after telling it that its data changed.
        if (storyAdapter != null) {
            storyAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    protected void onNoNetwork() {
        // Empties the list by installing a fresh empty adapter.
        resetAdapter();
    }

    @Override
    public void onBackPressed() {
        // After a story was opened from this page, back goes to the home screen instead of the
        // previous screen.
        if (returnToHome) {
            HomeActivityV3_.createBuilder(this).start();
            finish();
        }
        else  {
            finish();
        }
    }

    /**
     * Requests ten stories per page. WriterActivity_ runs it on a worker, so it catches its own failures and
     * rolls the page back, as loadNextPage does. A result with null Stories leaves the list as it is.
     */
    void loadStoriesForNickname() {
        try {
            // pageSum is not read here, so it keeps the value the first page set. A null result
            // throws, and the catch below rolls the page back.
            GetStoryListWithPageSumResultV3 result = storyService.getStoryListV3(sessionManager.token().getOr(""), author.Nickname, currentPage, pageSize);

            if (result.Result && result.Data.Stories != null) {
                appendStories(result.Data.Stories);
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentPage--;
        }
    }

    void resetAdapter() {
        // The old adapter is emptied before it is dropped, so rows tied to it are cleared.
        if (listView.getAdapter() != null) {
            storyAdapter.clear();
            storyAdapter = null;
        }

        // With an empty list only the header and footer rows remain.
        ArrayList<StoryV3> stories = new ArrayList<StoryV3>();
        storyAdapter = new SpecialStoryAdapter2(this, stories, coverWidth, coverHeight);
        storyAdapter.setShowHeader(false);
        listView.setAdapter(storyAdapter);
    }

    void showStories(List<StoryV3> stories) {
        if(listView.getAdapter() != null) {
            storyAdapter.clear();
            storyAdapter = null;
        }

        // The new adapter wraps the given list. appendStories later adds to it.
        storyAdapter = new SpecialStoryAdapter2(this, stories, coverWidth, coverHeight);
        storyAdapter.setShowHeader(false);
        listView.setAdapter(storyAdapter);
    }

    void appendStories(StoryV3[] stories) {
        if (storyAdapter != null) {
            storyAdapter.addAll(Arrays.asList(stories));
            storyAdapter.notifyDataSetChanged();
        }
    }

    void setupViews() {
        // author must be non-null here. onCreate finishes the activity when it is missing.
        Log.w("DevLog", "UID: " + author.Id);

        coverWidth = AppUtils.getScreenWidth(this);
        coverHeight = AppUtils.getScreenHeight(this);

        // attachStateViews and attachFooter are inherited from BaseActivity.
        attachStateViews(containerLayout);
        attachFooter(listView);

        setCustomErrorView(R.layout.tip_networ_error_writer);
        setCustomEmptyView(R.layout.tip_empty_data_writer);

        // Every later storyService call in this class goes through this client.
        storyService.setClient(new TimeoutClient(10000));

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = layoutInflater.inflate(R.layout.view_list_footer_loading, listView, false);

        // The footer is added only if the list has none yet, so the list never gets two.
        if(listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView, null, false);
        }

        // Scroll events go to this activity's inherited listener, which decides when to load more.
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AuthorStoryClickListener());

        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
        // The spinner stays on until onRefreshFinished.
        refreshLayout.setRefreshing(true);

        titleView.setText(author.Nickname);

        setupHeader();
    }

    void setupHeader() {
        // Inflated against listView but not attached, so the ListView can take it as its header.
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_writer_header, listView, false);
        avatarView = (ImageView) headerView.findViewById(R.id.img_writer_avatar);
        nameView = (TextView) headerView.findViewById(R.id.tv_author_name);
        profileView = (TextView) headerView.findViewById(R.id.tv_author_profile);
        followerCountView = (TextView) headerView.findViewById(R.id.tv_fun_num);
        niceCountView = (TextView) headerView.findViewById(R.id.tv_nice_num);
        storyCountView = (TextView) headerView.findViewById(R.id.tv_story_num);

        if (author != null) {
            nameView.setText(author.Nickname);

            if (author.Profile != null) {
                profileView.setText(author.Profile);
            }

            // AvatarUrl must be non-null. An empty URL falls back to the default avatar drawable.
            if (!author.AvatarUrl.isEmpty()) {
                AppUtils.loadAvatar(this, avatarView, author.AvatarUrl);
            }
            else {
                Picasso.with(this).load(R.drawable.ic_default_avatar).into(avatarView);
            }
        }

        followButton = (Button) headerView.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not signed in is sent to the user center. toggleFollow picks
                // follow or unfollow from IsHadFollowed, not from which button was tapped.
                if (sessionManager.token().exists()) {
                    if (statistics != null) {
                        toggleFollow();
                    }
                }
                else {
                    UserCenterActivity_.intentBuilder(AuthorStoriesActivity.this).start();
                }
            }
        });

        unfollowButton = (Button) headerView.findViewById(R.id.btn_unFollow);
        unfollowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same logic as the follow button, so the two buttons behave the same way.
                if (sessionManager.token().exists()) {
                    if (statistics != null) {
                        toggleFollow();
                    }
                }
                else {
                    UserCenterActivity_.intentBuilder(AuthorStoriesActivity.this).start();
                }
            }
        });


        // the author viewing their own page cannot follow themselves
        if(sessionManager.nickname().getOr("").equals(author.Nickname)) {
            followButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(View.GONE);
        }

        // Measured before it is added, so the error and empty views can be pushed below the header
        // by its height.
        AppUtils.measureView(headerView);
        setCustomErrorMargin(headerView.getMeasuredHeight());
        setCustomEmptyMargin(headerView.getMeasuredHeight());
        listView.addHeaderView(headerView);
        // Fills the header counts and follow buttons once statistics arrive.
        loadAuthorStatistics();
    }

    /**
     * IsHadFollowed and the follower count change only when the server reports success.
     * FollowRefreshManager is flagged after either call returns, whatever the result.
     * updateFollowButtons runs even after an exception.
     */
    void toggleFollow() {
        try {
            if (statistics.IsHadFollowed) {
                // On failure the request returns false and neither the flag nor the count changes.
                if (storyService.unsubscribe(sessionManager.token().getOr(""), author.Id).Result) {
                    statistics.IsHadFollowed = false;
                    statistics.FollowerCount -= 1;
                }
            }
            else {
                // The analytics event fires on every follow attempt, including ones that fail.
                MobclickAgent.onEvent(AuthorStoriesActivity.this, "FollowAuthorFromAuthorStoriesPage");
                if (storyService.subscribe(sessionManager.token().getOr(""), author.Id).Result) {
                    statistics.IsHadFollowed = true;
                    statistics.FollowerCount += 1;
                }
            }

            FollowRefreshManager.getInstance().setNeedRefresh(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        updateFollowButtons();
    }

    /**
     * Shows the button for the current follow state and the follower count.
     */
    void updateFollowButtons() {
        // The two tests exclude each other. With null statistics the buttons and count stay as
        // they were.
        if (statistics != null && statistics.IsHadFollowed) {
            followButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(View.VISIBLE);

            followerCountView.setText(String.valueOf(statistics.FollowerCount));
        }

        if (statistics != null && !statistics.IsHadFollowed) {
            followButton.setVisibility(View.VISIBLE);
            unfollowButton.setVisibility(View.GONE);

            // The count never shows below zero.
            if(statistics.FollowerCount <= 0) {
                statistics.FollowerCount = 0;
            }

            followerCountView.setText(String.valueOf(statistics.FollowerCount));
        }
    }

    void loadAuthorStatistics() {
        try {
            // On failure or an exception, statistics keeps its earlier value and the header is not
            // redrawn.
            GetAuthorStatisticsInfo result = storyService.getAuthorStatistics(sessionManager.token().getOr(""), author.Id);
            if (result.Result) {
                statistics = result.Data;
                showStatistics();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showStatistics() {
        // The name and avatar are set again, as setupHeader already did.
        nameView.setText(author.Nickname);
        if (!author.AvatarUrl.isEmpty()) {
            AppUtils.loadAvatar(this, avatarView, author.AvatarUrl);
        }
        else {
            Picasso.with(this).load(R.drawable.ic_default_avatar).into(avatarView);
        }

        if (statistics != null) {

            // Profile must be non-null. An empty profile hides the profile line.
            if (statistics.Profile.equals("")) {
                profileView.setVisibility(View.GONE);
            }
            else {
                profileView.setVisibility(View.VISIBLE);
                profileView.setText(statistics.Profile);
            }

            followerCountView.setText(String.valueOf(statistics.FollowerCount));
            niceCountView.setText(String.valueOf(statistics.RateNiceCount));
            storyCountView.setText(String.valueOf(statistics.StoryCount));

            if (statistics.IsHadFollowed) {
                unfollowButton.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
            }
            else {
                // Logged each time statistics are shown for an author the user does not follow.
                MobclickAgent.onEvent(this, "OpenWriterNotFollow");
                unfollowButton.setVisibility(View.GONE);
                followButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Reached when the server succeeds with null data. All four fields then show the same
            // timeout text.
            profileView.setText("获取作者信息超时");
            followerCountView.setText("获取作者信息超时");
            niceCountView.setText("获取作者信息超时");
            storyCountView.setText("获取作者信息超时");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_writer);
        }

        // The author arrives as a Parcelable extra under "EXTRA_AUTHOR".
        author = getIntent().getParcelableExtra("EXTRA_AUTHOR");
        if(author == null) {
            Toast.makeText(this, invalidAuthorMessage, Toast.LENGTH_SHORT).show();
            // finish() does not stop onCreate from returning normally. It only ends the activity
            // afterwards.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so each visit is counted once as a page view.
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    /**
     * Same routing as onBackPressed.
     */
    void goBack() {
        if (returnToHome) {
            HomeActivityV3_.createBuilder(this).start();
            finish();
        }
        else  {
            finish();
        }
    }

    /**
     * Replaces the whole list with the current page. pageSum changes only when at least one story
     * comes back.
     */
    void loadStoriesPage() {
        List<StoryV3> allStories = new ArrayList<StoryV3>();

        try {
            GetStoryListWithPageSumResultV3 result = storyService.getStoryListV3(sessionManager.token().getOr(""), author.Nickname, currentPage, pageSize);
            if (result != null && result.Result) {
                if(result.Data.Stories != null && result.Data.Stories.length > 0) {
                    pageSum = result.Data.PageSum;
                    allStories.addAll(Arrays.asList(result.Data.Stories));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // A failed request and an empty page both end here with an empty adapter and the empty
        // view, not the error view.
        if (allStories.size() > 0) {
            hideEmptyView();
            showStories(allStories);
        }
        else {
            resetAdapter();
            showEmptyView();
        }
    }

    /**
     * Opens a tapped story in StoryDetailListActivity_.
     */
    protected class AuthorStoryClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
            // getItemAtPosition on the AdapterView accounts for the header row. The header and
            // footer were added with null data, so they return null and are skipped below.
            StoryV3 story = (StoryV3) adapter.getItemAtPosition(position);
            if(story != null) {
                Intent intent = StoryDetailListActivity_.intentBuilder(AuthorStoriesActivity.this).get();
                intent.putExtra("EXTRA_STORY", story);
                intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
                // After a story is opened, going back leads to the home screen.
                returnToHome = true;
                startActivity(intent);
            }
        }
    }
}
