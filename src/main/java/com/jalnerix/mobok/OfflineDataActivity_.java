/*
 * Wraps OfflineDataActivity so that its view updates run on the main thread and its loading work
 * runs on a background executor. onCreate puts this instance's view notifier in place, creates the
 * preference and story service helpers, and then sets the layout. Setting the layout fires the
 * notifier, so onViewChanged finds the story list and calls initViews. Each overridden callback
 * either posts the superclass body to mainHandler or hands it to BackgroundExecutor, so callers
 * may invoke it from any thread and it returns at once.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryV3;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfflineDataActivity_ extends OfflineDataActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * initHelpers registers this activity as its listener, and every setContentView overload fires
     * it, so view binding reruns after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread even when the caller is a
     * worker thread. A call made on the UI thread is still deferred until the current message
     * finishes.
     */
    private Handler mainHandler = new Handler(Looper
                                              .getMainLooper());

    /**
     * Runs before super.onCreate, so userManager and storyApi are already set when the superclass
     * onCreate reads them.
     */
    private void initHelpers(Bundle savedInstance) {
        userManager = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        storyApi = new StoryServiceImpl(this);
    }

    @Override
    public void onViewChanged(HasViews provider) {
        // findViewById returns null if the layout lacks this id, and storyList then reaches
        // initViews as null.
        storyList = (ListView) provider.findViewById(R.id.lvFollowStory);
        initViews();
    }

    @Override
    public void setLoading(final boolean loading) {
        // Runnables posted to the same handler run in posting order, so for example
        // setLoading(true) followed by showStories applies in that order on the UI thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OfflineDataActivity_.super.setLoading(loading);
            }

        }
        );
    }

    @Override
    public void showStories(final List<StoryV3> stories) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OfflineDataActivity_.super.showStories(stories);
            }

        }
        );
    }

    @Override
    public void loadData() {
        // The superclass body runs on an executor thread, so it must not touch views directly; it
        // has to report through the posting methods such as showStories or setLoading.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    OfflineDataActivity_.super.loadData();
                } catch (Throwable e) {
                    // Any throwable, checked or not, is passed to the process-wide default handler
                    // instead of dying unseen inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void refreshData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    OfflineDataActivity_.super.refreshData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void showEmptyState() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OfflineDataActivity_.super.showEmptyState();
            }

        }
        );
    }

    @Override
    public void showErrorState() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OfflineDataActivity_.super.showErrorState();
            }

        }
        );
    }

    @Override
    public void showLoadingState() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OfflineDataActivity_.super.showLoadingState();
            }

        }
        );
    }

    @Override
    public void hideLoadingState() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OfflineDataActivity_.super.hideLoadingState();
            }

        }
        );
    }

    @Override
    public void onSwipeRefresh() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OfflineDataActivity_.super.onSwipeRefresh();
            }

        }
        );
    }

    @Override
    public void onDataChanged() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OfflineDataActivity_.super.onDataChanged();
            }

        }
        );
    }

    @Override
    public void onLoadFailed() {
        // onLoadFailed also runs off the UI thread, so its body may change views only through the
        // posting methods such as showErrorState.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    OfflineDataActivity_.super.onLoadFailed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onNetworkChanged() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OfflineDataActivity_.super.onNetworkChanged();
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier current so that the registration inside
        // initHelpers lands on it. The previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initHelpers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means onViewChanged, and with it initViews, runs only after
        // super.onCreate has finished.
        setContentView(R.layout.activity_offline_data);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The listeners are notified after the platform has attached the content, so findViewById
        // in onViewChanged can see the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

}
