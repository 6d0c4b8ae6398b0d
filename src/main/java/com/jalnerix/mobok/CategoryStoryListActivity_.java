/*
 * Binds the activity's list view, pull-to-refresh layout and item clicks, and moves its UI and
 * loading methods onto the right threads. In onCreate, this instance registers itself with the
 * binder notifier and creates the story service before the parent's onCreate runs. Setting the
 * layout makes the binder call onViewChanged, which looks up the views, attaches the click
 * listener and calls setupListView.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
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

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Wires CategoryStoryListActivity to views and threads. UI callbacks are re-posted to the main
 * looper, and loads are wrapped in a task passed to BackgroundExecutor.execute.
 */
public final class CategoryStoryListActivity_ extends CategoryStoryListActivity implements HasViews, OnViewChangedListener {
    /**
     * Holds the listeners registered while it is the current notifier; each setContentView variant
     * fires it once the views exist.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posts reach the UI thread even when the caller is a background
     * load task.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builder that uses a fragment as the launch context.
     */
    public static CategoryStoryListIntent createBuilder(Fragment fragmentContext) {
        return new CategoryStoryListIntent(fragmentContext);
    }

    private void injectDependencies(final Bundle bundle) {
        // Registers with whichever notifier is current, which during onCreate is the binder.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate so the parent's onCreate can already use storyService.
        storyService = new StoryServiceImpl(this);
    }

    @Override
    public void onViewChanged(final HasViews finder) {
        listView = (ListView) finder.findViewById(R.id.lvStory);
        // A missing id yields null; listView is null-checked below, but pullToRefreshLayout is
        // not.
        pullToRefreshLayout = (PullToRefreshLayout) finder.findViewById(R.id.ptrLayout);
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
                    // The adapter must hold Story items, or this cast throws ClassCastException.
                    CategoryStoryListActivity_.this.openStoryDetail((Story) parent.getAdapter().getItem(position));
                }
            });
        }
        // Runs even when listView is null.
        setupListView();
    }

    @Override
    public void showToast(final String message) {
        // Always posts, so even a main-thread caller gets the toast on a later loop turn, not at
        // once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CategoryStoryListActivity_.super.showToast(message);
            }
        });
    }

    @Override
    public void showStories(final Story[] stories) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CategoryStoryListActivity_.super.showStories(stories);
            }
        });
    }

    @Override
    public void appendStories(final Story[] stories) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CategoryStoryListActivity_.super.appendStories(stories);
            }
        });
    }

    @Override
    public void loadStories() {
        // The serial "loadData" makes BackgroundExecutor run such tasks one after another, so
        // repeated calls queue instead of overlapping.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadData") {
            @Override
            public void execute() {
                try {
                    CategoryStoryListActivity_.super.loadStories();
                } catch (final Throwable e) {
                    // Hands any failure to the default uncaught handler, so a crash on the
                    // executor thread is reported as usual.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadNextPage() {
        // A separate serial, so a page load can run alongside a full reload but not alongside
        // another page load.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadMoreData") {
            @Override
            public void execute() {
                try {
                    CategoryStoryListActivity_.super.loadNextPage();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // route view notifications to this instance during init, then restore the previous notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);
        injectDependencies(bundle);
        // Runs while the binder is still current.
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the old notifier is restored; this still fires the binder, which already
        // holds this instance.
        setContentView(R.layout.activity_category_story_list);
    }

    @Override
    public View findViewById(int id) {
        // Only delegates; HasViews needs this method.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the layout is inflated, so the lookups in onViewChanged can find the
        // views.
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        binder.notifyViewChanged(this);
    }

}
