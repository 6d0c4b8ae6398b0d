/*
 * Gives StoryTypeFragment its lifecycle wiring and its thread rules. Each override either hands
 * the parent method to BackgroundExecutor or posts it through mainHandler. Setup runs in order:
 * onCreate installs viewInjector around initServices, onCreateView supplies the layout, and
 * onViewCreated fires the notifier so that onViewChanged finds the views and calls initView. Work
 * started in the background reaches the views only through posted runnables, which the main looper
 * runs in posting order.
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

/**
 * Runs the background and UI-thread methods of StoryTypeFragment on their threads
 * and binds its views.
 */
public final class StoryTypeFragmentWrapper extends StoryTypeFragment
        implements HasViews, OnViewChangedListener {
    /**
     * Set in onCreateView. findViewById reads it, so view lookups return null before then.
     */
    private View rootView;
    /**
     * Collects the listeners registered while it is installed during onCreate, and notifies them
     * from onViewCreated.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * A post runs later even when the caller is already on the main thread, so the UI methods
     * below never run inline.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadMore() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                // Any Throwable from the parent method goes to the default uncaught-exception
                // handler, as if it had escaped the worker thread unhandled.
                try {
                    StoryTypeFragmentWrapper.super.loadMore();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void refreshData() {
        // refresh and onSortChanged call this from the activity's main-thread callbacks. The
        // reload itself still runs off that thread, and the call returns before the reload
        // finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StoryTypeFragmentWrapper.super.refreshData();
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
                StoryTypeFragmentWrapper.super.finishLoading();
            }
        });
    }

    @Override
    public void showHeader() {
        // Like the other posted overrides, this lets code on a worker thread call the view method
        // directly.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.showHeader();
            }
        });
    }

    @Override
    public void hideHeader() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.hideHeader();
            }
        });
    }

    @Override
    public void showLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.showLoading();
            }
        });
    }

    @Override
    public void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.hideLoading();
            }
        });
    }

    @Override
    public void showError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.showError();
            }
        });
    }

    @Override
    public void hideError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.hideError();
            }
        });
    }

    @Override
    public void loadInitialPage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StoryTypeFragmentWrapper.super.loadInitialPage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs while this fragment's notifier is installed, so the registration below attaches to
     * viewInjector.
     */
    private void initServices(Bundle savedInstanceState) {
        // The services are created before super.onCreate runs, so they already exist during the
        // parent's creation steps.
        userService = new AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        storyService = new StoryServiceImpl(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated here only when the superclass supplies no view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_story_type, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is set by now, so the lookups in onViewChanged find the views.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.showToast(message);
            }
        });
    }

    @Override
    public void setStories(final List<StoryV3> stories) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.setStories(stories);
            }
        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each lookup goes through this class's findViewById, which searches rootView.
        refreshLayout = (SwipeRefreshLayout) finder.findViewById(R.id.refreshLayout);
        storyList = (ListView) finder.findViewById(R.id.list_story_type);
        tipLayout = (RelativeLayout) finder.findViewById(R.id.layout_story_type_fragment);
        if (storyList != null) {
            storyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // parent.getAdapter() is the list's header-aware adapter, so a position that
                    // counts the header row still maps to the right story.
                    StoryTypeFragmentWrapper.this.openStory((StoryV3) parent.getAdapter().getItem(position));
                }
            });
        }
        // This is the only call to initView, made after the views are assigned, because it uses
        // storyList, refreshLayout and tipLayout.
        initView();
    }

    @Override
    public void bindTagInfo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.bindTagInfo();
            }
        });
    }

    @Override
    public void toggleFollow() {
        // Tasks that share this serial key run one after another in BackgroundExecutor, so
        // repeated taps send follow requests one at a time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "followStoryTag") {
            @Override
            public void execute() {
                try {
                    StoryTypeFragmentWrapper.super.toggleFollow();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateFollowState() {
        // Reached from toggleFollow on a worker thread, so the button and count changes are moved
        // to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.updateFollowState();
            }
        });
    }

    @Override
    public void clearStories() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.clearStories();
            }
        });
    }

    @Override
    public void appendStories(final List<StoryV3> stories) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.appendStories(stories);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was installed before, and it is restored after
        // super.onCreate. Registrations outside this window do not land on viewInjector.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void updateFooterText(final boolean hasNextPage) {
        // hasNextPage is captured as a final value, so the posted runnable sees the value passed
        // at call time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StoryTypeFragmentWrapper.super.updateFooterText(hasNextPage);
            }
        });
    }
}
