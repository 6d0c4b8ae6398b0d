/*
 * Supplies RecommendStoryFragment with its views, services and threads. During onCreate it
 * installs its own view notifier, builds the preferences and story service, and registers itself.
 * Once the view exists, onViewChanged binds the layout, list and refresh widgets, wires item taps
 * to openStoryDetail and calls setupViews. The loading entry points run the parent's version as
 * BackgroundExecutor tasks. Each method that touches widgets is re-posted to a main-looper
 * Handler, so worker code can call it directly. Posted calls run later in posting order, not
 * before the method returns.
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
import android.widget.RelativeLayout;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryV3;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class RecommendStoryFragmentWrapper extends RecommendStoryFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every post below runs on the UI thread, whichever thread posts
     * it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs while viewInjector is the current notifier. session and api must be set here because
     * setupViews and the parent's load methods use them.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        session = new AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = new StoryServiceImpl(getActivity());
    }

    @Override
    public void loadMore() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // A throw from the parent's load is passed to the default uncaught handler,
                    // not left inside the executor.
                    RecommendStoryFragmentWrapper.super.loadMore();
                } catch (final Throwable e) {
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
                    RecommendStoryFragmentWrapper.super.refreshData();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The parent's version changes widgets, so it is posted instead of run on the calling thread.
     */
    @Override
    public void finishLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendStoryFragmentWrapper.super.finishLoading();
            }
        });
    }

    @Override
    public void showHeader() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // loadStories calls showHeader and hideHeader from its worker, and the post moves
                // the header change onto the UI thread.
                RecommendStoryFragmentWrapper.super.showHeader();
            }
        });
    }

    @Override
    public void hideHeader() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendStoryFragmentWrapper.super.hideHeader();
            }
        });
    }

    @Override
    public void showLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendStoryFragmentWrapper.super.showLoading();
            }
        });
    }

    @Override
    public void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendStoryFragmentWrapper.super.hideLoading();
            }
        });
    }

    @Override
    public void showError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendStoryFragmentWrapper.super.showError();
            }
        });
    }

    @Override
    public void hideError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendStoryFragmentWrapper.super.hideError();
            }
        });
    }

    @Override
    public void loadInitialPage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RecommendStoryFragmentWrapper.super.loadInitialPage();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The recommend layout is inflated only when the parent returns no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommed_story, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists, so onViewChanged can find the widgets through rootView.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void showStories(final List<StoryV3> stories) {
        // The list is captured as passed, and the parent shows it later on the UI thread, after
        // loadStories has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendStoryFragmentWrapper.super.showStories(stories);
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rootLayout = (RelativeLayout)hasViews.findViewById(R.id.layout_recommend_story_fragment);
        refreshLayout = (SwipeRefreshLayout)hasViews.findViewById(R.id.refreshLayout);
        storyListView = (ListView)hasViews.findViewById(R.id.list_recommend_story);
        // Taps are wired only when the list is in the layout. The tapped row is cast to StoryV3,
        // and openStoryDetail ignores a null one.
        if (storyListView != null) {
            storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RecommendStoryFragmentWrapper.this.openStoryDetail((StoryV3) parent.getAdapter().getItem(position));
                }
            });
        }
        // setupViews uses rootLayout, refreshLayout and storyListView, so it must run after these
        // lookups.
        setupViews();
    }

    @Override
    public void appendStories(final List<StoryV3> stories) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendStoryFragmentWrapper.super.appendStories(stories);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The earlier notifier is restored after the parent's onCreate, so only registrations made
        // within this window attach to viewInjector.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View findViewById(int resId) {
        // Returns null until onCreateView has stored the root view.
        return rootView == null ? null : rootView.findViewById(resId);
    }

    @Override
    public void updateFooterText(final boolean hasMore) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // hasMore is captured now and applied when the post runs.
                RecommendStoryFragmentWrapper.super.updateFooterText(hasMore);
            }
        });
    }
}
