/*
 * Shows the stories for one tag in a pull-to-refresh list, with a header that holds the tag's
 * cover, follower count and follow buttons. The tag arrives through newInstance, which builds
 * StoryTypeFragmentWrapper. That subclass finds the views, calls initView, runs the loading entry
 * points and toggleFollow on a background executor, and posts view updates back to the main
 * thread. The sort type is read from the hosting StoryTypeActivity, kept in sortType, and compared
 * in refresh and onSortChanged to decide whether to reload. The inherited paging fields
 * currentPage and pageSum are read and written by the load methods.
 */
package com.jalnerix.mobok;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.SpecialStoryAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetSearchStoryWithPageSumResult;
import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryTypeFragment extends BaseListFragment implements Refreshable {

    SwipeRefreshLayout refreshLayout;

    ListView storyList;

    RelativeLayout tipLayout;

    AppPreferences userService;

    StoryApi storyService;

    private SpecialStoryAdapter2 storyAdapter;

    /**
     * Set from the tag in setTag. It is used both as the search query and as the analytics page
     * name.
     */
    private String tagAlias = "";

    private int screenWidth = 0;

    private int screenHeight = 0;

    private int pageSize = 10;

    /**
     * The sort type this page last loaded with or was told about. It starts at 1, matching the
     * activity's default.
     */
    private int sortType = 1;

    private ImageView coverImage;

    private Button followButton;

    private Button unfollowButton;

    private TextView followerCountText;

    private View tagHeaderView;

    /**
     * Must be non-null before addHeader runs, because bindTagInfo reads it. It is replaced by the
     * tag the server returns with each first-page load.
     */
    private StoryTypeTag currentTag;

    private String followerSuffix = "人关注";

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

    @Override
    protected boolean hasCachedData() {
        // Reports cached data whenever an adapter exists, even an empty one, after asking that
        // adapter to redraw.
        boolean success = false;
        if (storyAdapter != null) {
            storyAdapter.notifyDataSetChanged();
            success = true;
        }
        return success;
    }

    @Override
    protected void onNoNetwork() {
        clearStories();
    }


    void openStory(StoryV3 story) {
        // A tap on the list header yields a null item through the list's header-aware adapter.
        // This check keeps such taps from opening anything.
        if (story != null) {
            Intent intent = StoryDetailListActivity_.intentBuilder(getActivity()).get();
            intent.putExtra("EXTRA_STORY", story);
            intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
            startActivity(intent);
        }
    }

    void showToast(final String message) {
        // Skipped once the fragment is detached, since getActivity then returns null.
        if(isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    void setStories(List<StoryV3> stories) {
        // Installs a new adapter over the given list instead of updating the old one, after
        // clearing the old one. Nothing happens when the fragment is detached, so a load that
        // finishes after the page is gone changes no views.
        if (isAdded()) {
            if (storyList.getAdapter() != null) {
                storyAdapter.clear();
                storyAdapter = null;
            }
            storyAdapter = new SpecialStoryAdapter2(getActivity(), stories, screenWidth, screenHeight);
            storyAdapter.setShowHeader(false);
            storyList.setAdapter(storyAdapter);
        }
    }

    public static Fragment newInstance(StoryTypeTag tag) {
        // Returns the wrapper subclass rather than this class, so that the threading and view
        // binding there apply. The tag must be non-null, since setTag reads its Alias.
        StoryTypeFragmentWrapper fragment = new StoryTypeFragmentWrapper();
        fragment.setTag(tag);
        return fragment;
    }

    protected void setTag(StoryTypeTag tag) {
        this.tagAlias = tag.Alias;
        currentTag = tag;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isAdded()) {
            MobclickAgent.onPageEnd(tagAlias);
            MobclickAgent.onPause(getActivity());
        }
    }

    @Override
    public void refresh() {
        if (isAdded()) {
            MobclickAgent.onPageStart(tagAlias);
            MobclickAgent.onResume(getActivity());
            // Unlike onSortChanged, this does not store the new sort type. loadStories picks it up
            // through currentSortType when the reload runs.
            if (sortType != currentSortType()) {
                refreshData();
            }
        }
    }

    public void onSortChanged() {
        if (isAdded() && sortType != currentSortType()) {
            sortType = currentSortType();
            refreshData();
        }
    }

    private int currentSortType() {
        // Falls back to 1 when the fragment is detached or hosted by another activity. In those
        // cases the page always loads with the default sort.
        if (isAdded()) {
            if (getActivity() instanceof StoryTypeActivity) {
                return ((StoryTypeActivity) getActivity()).getSortType();
            } else {
                return 1;
            }
        }
        return 1;
    }

    void initView() {
        // Runs once the wrapper has assigned the views.
        attachStateViews(tipLayout);
        attachFooter(storyList);
        setCustomErrorView(R.layout.tip_network_error_story_type);
        storyService.setClient(new TimeoutClient(10000));
        // Screen sizes stored here are passed to every adapter built later. An adapter created
        // before this call would receive 0 by 0.
        screenWidth = AppUtils.getScreenWidth(getActivity());
        screenHeight = AppUtils.getScreenHeight(getActivity());
        storyList.setOnScrollListener(this);
        refreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(getActivity(), 40.0f));
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        // Runs last because it inflates the header against storyList and measures it.
        addHeader();
    }

    /**
     * Blocks on the network call, so it must not run on the main thread. The view-changing methods
     * it calls are posted back to the main thread by the wrapper, and any exception or failed
     * result is only logged before the empty branch below.
     */
    void loadStories() {
        List<StoryV3> stories = new ArrayList<StoryV3>();
        // Refreshed here so that each first-page load uses the activity's current choice, and
        // later loadMoreStories calls reuse the same value.
        sortType = currentSortType();
        try {
            Log.w("storytype", "query:" + tagAlias);
            Log.w("storytype", "sortType:" + sortType);
            GetSearchStoryWithPageSumResult result = storyService.searchStoriesFiltered(
                    userService.token().get(), tagAlias, sortType,
                    currentPage, pageSize, "ANDROID", userService.installationId().get()
            );
            if (result != null && result.Result) {
                // A returned tag replaces the local one and rebinds the header, so the follower
                // count and follow state come from the server on every reload.
                if(result.Data.Tag!=null){
                    currentTag = result.Data.Tag;
                    bindTagInfo();
                }
                // Stories count only when MatchCount is positive and the array is non-empty. For
                // example, MatchCount 5 with a null Stories array falls to the empty branch, and
                // pageSum keeps its previous value.
                if(result.Data.MatchCount>0){
                    if (result.Data.Stories != null && result.Data.Stories.length > 0) {
                        pageSum = result.Data.PageSum;
                        stories.addAll(Arrays.asList(result.Data.Stories));
                    }
                }
            } else {
                if (result == null) {
                    Log.w("storytype", "search story fail: result null.");
                } else {
                    Log.w("storytype", "search story fail: " + result.ErrorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches replace the adapter, so a first-page load never appends to old rows. The
        // empty branch covers failures, exceptions and zero matches alike.
        if(stories.size()>0){
            setLoadingEnabled(false);
            hideHeader();
            setStories(stories);
        }
        else{
            setLoadingEnabled(true);
            showHeader();
            clearStories();
        }
    }

    void loadMoreStories() {
        // Fetches the page at the inherited currentPage with the stored sortType and appends it.
        // Unlike loadStories it has no catch, so exceptions from the call reach the caller, and a
        // failed result appends an empty list.
        List<StoryV3> stories = new ArrayList<StoryV3>();
        GetSearchStoryWithPageSumResult result = storyService.searchStoriesFiltered(
                userService.token().get(), tagAlias, sortType,
                currentPage, pageSize, "ANDROID", userService.installationId().get()
        );
        if (result.Result) {
            if (result.Data.Stories != null) {
                pageSum = result.Data.PageSum;
                stories.addAll(Arrays.asList(result.Data.Stories));
            }
        }
        appendStories(stories);
    }

    void clearStories() {
        if (isAdded()) {
            if (storyList.getAdapter() != null) {
                storyAdapter.clear();
                storyAdapter = null;
            }
            storyAdapter = new SpecialStoryAdapter2(getActivity(), new ArrayList<StoryV3>(), screenWidth, screenHeight);
            storyAdapter.setShowHeader(false);
            storyList.setAdapter(storyAdapter);
        }
    }

    void appendStories(List<StoryV3> stories) {
        // Adds to the existing adapter when there is one. Otherwise it builds an adapter around
        // the given list, which covers a page that arrives before any adapter was set.
        if (storyAdapter != null) {
            storyAdapter.addAll(stories);
            storyAdapter.notifyDataSetChanged();
        } else {
            storyAdapter = new SpecialStoryAdapter2(getActivity(), stories, screenWidth, screenHeight);
            storyList.setAdapter(storyAdapter);
        }
    }

    private void addHeader() {
        if (isAdded()) {
            // Inflated with storyList as parent but not attached, so the layout parameters fit a
            // list row.
            tagHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.list_story_type_header, storyList, false);
            coverImage = (ImageView) tagHeaderView.findViewById(R.id.img_story_type_cover);
            followerCountText = (TextView) tagHeaderView.findViewById(R.id.tv_follower_num);

            followButton = (Button) tagHeaderView.findViewById(R.id.btn_follow);
            unfollowButton = (Button) tagHeaderView.findViewById(R.id.btn_unFollow);
            bindTagInfo();
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following needs a login token. Without one, the tap opens
                    // UserCenterActivity_ instead.
                    if(userService.token().exists()) {
                        toggleFollow();
                    } else if(isAdded()) {
                        UserCenterActivity_.intentBuilder(getActivity()).start();
                    }
                }
            });
            unfollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(userService.token().exists()) {
                        toggleFollow();
                    } else {
                        UserCenterActivity_.intentBuilder(getActivity()).start();
                    }
                }
            });
            // Measured before being added, so its height is known without waiting for a layout
            // pass and can be handed to both margin setters.
            AppUtils.measureView(tagHeaderView);
            setHeaderMargin(tagHeaderView.getMeasuredHeight());
            setCustomErrorMargin(tagHeaderView.getMeasuredHeight());
            // On older Android versions ListView rejects addHeaderView once an adapter is set, so
            // this has to run before setStories or clearStories install one.
            storyList.addHeaderView(tagHeaderView);
        }
    }

    void bindTagInfo() {
        // Needs coverImage, followerCountText and both buttons, which addHeader creates. The
        // wrapper posts this method to the main thread.
        followerCountText.setText(String.valueOf(currentTag.FollowerCount) + followerSuffix);
        Picasso.with(getActivity())
                .load(ServerAddress.of("http://images.example/") + currentTag.PictURL)
                .placeholder(R.drawable.default_story_cover_banner)
                .into(coverImage);

        // Exactly one of the two buttons ends up visible, chosen by IsFollowed.
        if (currentTag.IsFollowed) {
            unfollowButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
        } else {
            unfollowButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag flips only when the server reports success, and updateFollowState runs only then.
     * On an exception, the toast names the failed action from the unchanged flag.
     */
    void toggleFollow() {
        // Blocks on the follow request. The wrapper runs it as a background task and posts
        // updateFollowState and showToast to the main thread.
        if (isAdded()) {
            try {
                boolean followed = currentTag.IsFollowed;
                final String[] tagIds = new String[1];
                tagIds[0] = currentTag.ID;
                // The follow calls receive the ID in the string form AppUtils.joinIds builds from
                // the one-element array.
                String tagID = AppUtils.joinIds(tagIds);
                if (currentTag.IsFollowed) {
                    if(storyService.unfollowTags(userService.token().getOr(""), tagID).Result)
                        currentTag.IsFollowed = false;
                } else {
                    if(storyService.followTags(userService.token().getOr(""), tagID).Result)
                        currentTag.IsFollowed = true;
                }
                if (currentTag.IsFollowed != followed)
                    updateFollowState();
            } catch (Exception e) {
                e.printStackTrace();
                if(currentTag!=null)
                    if(currentTag.IsFollowed)
                        showToast("取消关注失败，点击重试！");
                    else
                        showToast("关注失败，点击重试！");
            }
        }
    }

    void updateFollowState() {
        // Adjusts the local count by one instead of reloading the tag. The two checks are
        // exclusive, so each call changes the count exactly once.
        if (currentTag!=null && currentTag.IsFollowed) {
            followButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(View.VISIBLE);
            currentTag.FollowerCount++;
            followerCountText.setText(String.valueOf(currentTag.FollowerCount) + followerSuffix);
        }
        if (currentTag!=null && !currentTag.IsFollowed) {
            followButton.setVisibility(View.VISIBLE);
            unfollowButton.setVisibility(View.GONE);
            currentTag.FollowerCount--;
            // Keeps the count from going negative. For example, unfollowing at 0 gives -1, which
            // is reset to 0.
            if (currentTag.FollowerCount <= 0)
                currentTag.FollowerCount = 0;
            followerCountText.setText(String.valueOf(currentTag.FollowerCount) + followerSuffix);
        }
    }
}
