/*
 * Runs the network calls of StoryListFragment4 on BackgroundExecutor and posts every list and
 * spinner update back to the main looper. loadStories and loadMoreStories run the parent's
 * versions as tasks tagged "loadData" and "loadMoreData", the ids the parent cancels. showStories,
 * appendStories and stopRefreshing post the parent's versions to mainHandler. View binding goes
 * through OnViewChangedNotifier: onCreate registers this fragment, onViewCreated fires the
 * notifier, and onViewChanged looks up the views and calls setupList.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Story;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ThreadedStoryListFragment extends StoryListFragment4 implements HasViews, OnViewChangedListener  {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs from onCreate before super.onCreate, so storyService exists before any load is started.
     */
    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        storyService = new StoryServiceImpl(getActivity());
    }

    public void loadStories() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadData") {
            public void execute() {
                try {
                    ThreadedStoryListFragment.super.loadStories();
                } catch (Throwable e) {
                    // Errors thrown in the background task are passed to the thread's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void loadMoreStories() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadMoreData") {
            public void execute() {
                try {
                    ThreadedStoryListFragment.super.loadMoreStories();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void stopRefreshing() {
        mainHandler.post(new Runnable() {
            public void run() {
                ThreadedStoryListFragment.super.stopRefreshing();
            }
        });
    }

    private View rootView;

    /**
     * Falls back to the fragment_list_only layout when the parent creates no view; the view is
     * stored so findViewById can search it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_list_only, container, false);
        }

        return this.rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.injector.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews views) {
        refreshLayout = (SwipeRefreshLayout)views.findViewById(R.id.refreshLayout);
        this.listView = (ListView)views.findViewById(R.id.lvStory);
        if (this.listView != null) {
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tapped row opens the detail screen for the story at that position in the
                    // adapter.
                    ThreadedStoryListFragment.this.openStoryDetail((Story)parent.getAdapter().getItem(position));
                }
            });
        }

        // setupList must run after both views are bound, because it configures refreshLayout and
        // listView.
        this.setupList();
    }

    public void showStories(Story[] stories) {
        mainHandler.post(new Runnable() {
            public void run() {
                ThreadedStoryListFragment.super.showStories(stories);
            }
        });
    }

    public void appendStories(Story[] stories) {
        mainHandler.post(new Runnable() {
            public void run() {
                ThreadedStoryListFragment.super.appendStories(stories);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in so the registration inside initInjector attaches
        // to it, and the previous notifier is put back afterwards.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        this.initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has stored the root view.
        return this.rootView == null?null:this.rootView.findViewById(id);
    }
}
