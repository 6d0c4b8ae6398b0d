package com.jalnerix.mobok;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalnerix.adapter.FolloweeStoryAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.FollowRefreshManager;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.FolloweeStoryItem;
import com.jalnerix.entity.GetFolloweeStoryWithPageSumResult;
import com.jalnerix.entity.SimpleUser;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.StoryClickListener;
import com.jalnerix.util.AppUtils;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Follow tab of the home pager: the followed authors, each with their latest stories. Loads run on
 * BackgroundExecutor and view updates are posted to the main looper.
 */
public final class FollowStoryFragmentWrapper extends BaseListFragment
        implements HasViews, OnViewChangedListener, StoryClickListener {
    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    SwipeRefreshLayout refreshLayout;
    ListView storyList;
    RelativeLayout container;
    AppPreferences userService;
    StoryApi storyService;

    private FolloweeStoryAdapter storyAdapter;
    private int pageSize = 10;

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

    /**
     * False, so the list reloads on resume, when nothing is shown yet or the followed authors
     * changed since the last load.
     */
    @Override
    protected boolean hasCachedData() {
        if (storyAdapter == null || FollowRefreshManager.getInstance().isNeedRefresh()) {
            return false;
        }
        storyAdapter.notifyDataSetChanged();
        return true;
    }

    void loadStories() {
        GetFolloweeStoryWithPageSumResult result = storyService.getFolloweeStories(userService.token().getOr(""), currentPage, pageSize);
        List<FolloweeStoryItem> items = new ArrayList<FolloweeStoryItem>();
        if (result != null && result.Result && result.Data != null && result.Data.Followees != null) {
            pageSum = result.Data.PageSum;
            items.addAll(Arrays.asList(result.Data.Followees));
            FollowRefreshManager.getInstance().setNeedRefresh(false);
        }
        // An empty page shows the empty view under the list.
        if (items.size() > 0) {
            setLoadingEnabled(false);
            hideHeader();
        } else {
            setLoadingEnabled(true);
            showHeader();
        }
        showStories(items);
    }

    void loadMoreStories() {
        GetFolloweeStoryWithPageSumResult result = storyService.getFolloweeStories(userService.token().getOr(""), currentPage, pageSize);
        if (result.Result && result.Data.Followees != null) {
            pageSum = result.Data.PageSum;
            appendStories(Arrays.asList(result.Data.Followees));
        }
    }

    void showStories(final List<FolloweeStoryItem> items) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    storyAdapter = new FolloweeStoryAdapter(getActivity(), FollowStoryFragmentWrapper.this, items);
                    storyList.setAdapter(storyAdapter);
                }
            }
        });
    }

    void appendStories(final List<FolloweeStoryItem> items) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (storyAdapter != null) {
                    storyAdapter.addStories(items);
                    storyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onUserClick(SimpleUser author) {
        if (isAdded()) {
            Intent intent = WriterActivity_.intentBuilder(getActivity()).get();
            intent.putExtra("EXTRA_AUTHOR", author);
            startActivity(intent);
        }
    }

    @Override
    public void onStoryClick(StoryV3 story) {
        if (isAdded()) {
            story.Ticket = 1;
            Intent intent = StoryDetailListActivity_.intentBuilder(getActivity()).get();
            intent.putExtra("EXTRA_STORY", story);
            intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        userService = new AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        storyService = new StoryServiceImpl(getActivity());
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_follow_story, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        refreshLayout = (SwipeRefreshLayout) finder.findViewById(R.id.refreshLayout);
        storyList = (ListView) finder.findViewById(R.id.list_follow_story);
        container = (RelativeLayout) finder.findViewById(R.id.layout_follow_story_fragment);
        attachStateViews(container);
        attachFooter(storyList);
        storyService.setClient(new TimeoutClient(10000));
        storyList.setOnScrollListener(this);
        refreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(getActivity(), 40.0f));
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void loadMore() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FollowStoryFragmentWrapper.super.loadMore();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void refreshData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FollowStoryFragmentWrapper.super.refreshData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadInitialPage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FollowStoryFragmentWrapper.super.loadInitialPage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void finishLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FollowStoryFragmentWrapper.super.finishLoading();
            }
        });
    }

    @Override
    public void showHeader() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FollowStoryFragmentWrapper.super.showHeader();
            }
        });
    }

    @Override
    public void hideHeader() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FollowStoryFragmentWrapper.super.hideHeader();
            }
        });
    }

    @Override
    public void showLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FollowStoryFragmentWrapper.super.showLoading();
            }
        });
    }

    @Override
    public void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FollowStoryFragmentWrapper.super.hideLoading();
            }
        });
    }

    @Override
    public void updateFooterText(final boolean isError) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FollowStoryFragmentWrapper.super.updateFooterText(isError);
            }
        });
    }
}
