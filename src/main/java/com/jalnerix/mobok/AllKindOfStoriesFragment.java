/*
 * Shows story categories as tabs over a pager, loading the category list on a worker thread and
 * drawing it on the main thread. During onCreate this fragment's own view notifier is installed
 * while the parent's onCreate runs, so the static registration in injectDependencies attaches to
 * it. onViewCreated then fires onViewChanged, which binds the tab strip and pager and calls
 * setupViews. loadCategories wraps the parent's load in a BackgroundExecutor task, and
 * showCategories posts the parent's drawing to the main looper.
 */
package com.jalnerix.mobok;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Category;
import com.jalnerix.widget.PagerSlidingTabStrip;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AllKindOfStoriesFragment extends CategoryTabFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs only while viewInjector is the current notifier, so the static register call attaches
     * this fragment to it. It also sets categoryApi before the parent's onCreate runs.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        categoryApi = new StoryServiceImpl(getActivity());
    }

    @Override
    public void loadCategories() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadData") {
            @Override
            public void execute() {
                try {
                    AllKindOfStoriesFragment.super.loadCategories();
                } catch (final Throwable e) {
                    // A throw in the parent's load goes to the thread's default uncaught handler
                    // instead of being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // This fragment's own layout is inflated only when the parent returns no view. Either way
        // the result is kept in rootView for findViewById.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_all_kind_of_stories, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabStrip = (PagerSlidingTabStrip) hasViews.findViewById(R.id.indicator);
        viewPager = (ViewPager)hasViews.findViewById(R.id.pager);
        setupViews();
    }

    @Override
    public void showCategories(final Category[] categories) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AllKindOfStoriesFragment.super.showCategories(categories);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View findViewById(int resId) {
        // Returns null until onCreateView has stored a root view.
        return rootView == null ? null : rootView.findViewById(resId);
    }
}
