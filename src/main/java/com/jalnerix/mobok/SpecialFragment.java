/*
 * Runs SpecialBaseFragment with its threading and view binding filled in. Network-bound methods
 * (loadData, loadHotSearch, loadStoryTypeTags, recordEditionView) are moved onto
 * BackgroundExecutor tasks. Methods that touch views (setEditions, setStoryTypes,
 * setHotSearchKeywords, showEditionsIfEmpty, stopRefreshing) are posted to the main thread.
 * Lifecycle order: onCreate sets up settings and dataService, onCreateView inflates the layout,
 * onViewCreated notifies the registry, and onViewChanged binds the views and calls init.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.SpecialEdition;
import com.jalnerix.entity.StoryTypeTag;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class SpecialFragment extends SpecialBaseFragment implements HasViews, OnViewChangedListener {
    /**
     * Set in onCreateView; until then findViewById returns null for every id.
     */
    private View rootView;
    /**
     * Per-instance notifier; it gets this fragment as a listener in onCreate and calls
     * onViewChanged once the view exists.
     */
    private final OnViewChangedNotifier eventRegistry = new OnViewChangedNotifier();

    /**
     * Runnables posted here run on the main thread in the order they were posted, which keeps view
     * updates from background loads in sequence.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void initServices(Bundle savedInstanceState) {
        settings = new AppPreferences(getActivity());
        // The static call registers this fragment with the notifier that is current at the time,
        // which in onCreate is eventRegistry.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataService = new StoryServiceImpl(getActivity());
    }

    // Runs the base implementation on a background thread
    @Override
    public void loadData() {
        // The base loadData runs off the main thread. Its keyword and tag loads start their own
        // tasks, and its view updates are posted back, so the three requests are not waited on
        // together.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SpecialFragment.super.loadData();
                } catch (final Throwable throwable) {
                    // A failure in the background task goes to the default uncaught-exception
                    // handler, so it is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void showEditionsIfEmpty() {
        // Posted after any setEditions from the same load, so the empty check runs after the new
        // adapter is in place.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SpecialFragment.super.showEditionsIfEmpty();
            }
        });
    }

    @Override
    public void stopRefreshing() {
        // The loading flag is cleared only when this post runs, so a pull that arrives before then
        // is still ignored.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SpecialFragment.super.stopRefreshing();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns no view from onCreateView, so in practice the fragment_special
        // layout is inflated here.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_special, container, false);
        }

        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds views and runs init, so init runs each time a view
        // is created.
        this.eventRegistry.notifyViewChanged(this);
    }

    @Override
    public void setHotSearchKeywords(final List<String> hotList) {
        // Keyword loads run on a background task, so the grid update is posted to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SpecialFragment.super.setHotSearchKeywords(hotList);
            }
        });
    }

    // Binds the views once the layout is available
    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Fields the base class reads are bound before init, which needs listView, refreshLayout
        // and networkErrorLayout; demoText is needed later for keyword grid heights.
        this.demoText = (TextView)viewFinder.findViewById(R.id.tv_demo);
        this.refreshLayout = (SwipeRefreshLayout)viewFinder.findViewById(R.id.refreshLayout);
        this.networkErrorLayout = (RelativeLayout)viewFinder.findViewById(R.id.layout_network_error);
        this.listView = (ListView)viewFinder.findViewById(R.id.special_list);
        // The error layout, its image and its retry text each start retryLoading, so a tap on any
        // of them tries again.
        if(this.networkErrorLayout != null) {
            this.networkErrorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpecialFragment.this.retryLoading();
                }
            });
        }

        View networkError = viewFinder.findViewById(R.id.img_network_error);
        if(networkError != null) {
            networkError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpecialFragment.this.retryLoading();
                }
            });
        }

        networkError = viewFinder.findViewById(R.id.tv_network_retry);
        if(networkError != null) {
            networkError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpecialFragment.this.retryLoading();
                }
            });
        }

        // Runs last, once every field init depends on has been bound.
        this.init();
    }

    @Override
    public void setEditions(final SpecialEdition[] editions) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SpecialFragment.super.setEditions(editions);
            }
        });
    }

    @Override
    public void setStoryTypes(final List<StoryTypeTag> types) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SpecialFragment.super.setStoryTypes(types);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous registry is kept and restored after super.onCreate. initServices runs first
        // so settings and dataService exist before anything else uses them.
        OnViewChangedNotifier oldEventRegistry = OnViewChangedNotifier.replaceNotifier(this.eventRegistry);
        this.initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before this fragment's onCreate.
        OnViewChangedNotifier.replaceNotifier(oldEventRegistry);
    }

    @Override
    public void recordEditionView(final String id) {
        // Recording goes through dataService, so it runs in the background before the click
        // handler opens the compilation screen, and the two can overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SpecialFragment.super.recordEditionView(id);
                } catch (final Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void loadHotSearch(final boolean forceCache) {
        // Tasks that share the serial name "loadHotSearch" run one after another, so a cache read
        // and a network fetch of keywords never run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadHotSearch") {
            @Override
            public void execute() {
                try {
                    SpecialFragment.super.loadHotSearch(forceCache);
                } catch (final Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void loadStoryTypeTags(final boolean forceCache) {
        // Story-tag loads share their own serial name, "loadStoryTypeTag", and are run one at a
        // time in the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadStoryTypeTag") {
            @Override
            public void execute() {
                try {
                    SpecialFragment.super.loadStoryTypeTags(forceCache);
                } catch (final Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the inflated root view, which is how onViewChanged finds the widgets.
        return this.rootView == null?null:this.rootView.findViewById(id);
    }


}
