/*
 * Extends AuthorStoriesActivity to wire a screen listing an author's stories. onCreate prepares
 * preferences, the story service, an error string and the action bar feature, then sets the layout
 * so onViewChanged binds the title, refresh layout, container and list before calling setupViews.
 * Loading and follow work runs the base method on BackgroundExecutor. List, refresh, empty, error,
 * retry, scroll, follow-button and statistics updates re-post the base method to the main-looper
 * handler, so background loaders can call them directly and posts from one thread run in order.
 * Below API 5 the back key is mapped to onBackPressed here.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.entity.StoryV3;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WriterActivity_ extends AuthorStoriesActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Main-looper handler shared by every UI-updating override, so their posts from one thread run
     * in the order they were made.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static WriterActivity_.WriterIntentBuilder intentBuilder(Context context) {
        return new WriterActivity_.WriterIntentBuilder(context);
    }

    private void initDependencies(Bundle bundle) {
        this.sessionManager = new AppPreferences(this);
        // Lands in viewHelper, which onCreate makes current before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resolved before super.onCreate, so the base class already holds the message when its
        // onCreate runs.
        this.invalidAuthorMessage = this.getResources().getString(R.string.err_cannot_load_data);
        this.storyService = new StoryServiceImpl(this);
        // Like any window feature, it must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
    }

    @Override
    public void resetAdapter() {
        // Returns at once; the base resetAdapter runs later on the main thread.
        this.handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.resetAdapter();
            }
        });
    }

    @Override
    public void showStories(final List<StoryV3> stories) {
        // The list reference is passed through as given; the base method reads it when the post
        // runs, so changes made to that list in the meantime are visible to it.
        this.handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.showStories(stories);
            }
        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.titleView = (TextView) finder.findViewById(R.id.tv_author_title);
        this.refreshLayout = (SwipeRefreshLayout) finder.findViewById(R.id.refreshLayout);
        this.containerLayout = (RelativeLayout) finder.findViewById(R.id.layout_writer_container);
        this.listView = (ListView) finder.findViewById(R.id.authorListView);
        // Kept only as a local, since it is needed just to attach the goBack listener; a layout
        // without this id leaves the button unwired.
        View view = finder.findViewById(R.id.btnGoBack);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goBack();
                }
            });
        }

        // Runs after all four fields are bound and the back listener attached.
        this.setupViews();
    }

    @Override
    public void appendStories(final StoryV3[] stories) {
        // Posts from one thread keep their order, so a loader that calls clearList and then
        // appendStories gets the clear first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WriterActivity_.super.appendStories(stories);
            }
        });
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void reloadData() {
        // Returns at once; the reload runs on a worker thread, and since views belong to the main
        // thread, its view updates have to go through posted methods such as setRefreshing or
        // showStories.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WriterActivity_.super.reloadData();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void loadStoriesForNickname() {
        // Runs on a worker thread; a Throwable goes to the default uncaught handler instead of
        // being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WriterActivity_.super.loadStoriesForNickname();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void showEmptyView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WriterActivity_.super.showEmptyView();
            }
        });
    }

    @Override
    public void onRefreshFinished() {
        // Posted like the other refresh updates, so it runs after any earlier posts from the same
        // thread.
        this.handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.onRefreshFinished();
            }
        });
    }

    @Override
    public void showError() {
        handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.showError();
            }
        });
    }

    @Override
    public void hideEmptyView() {
        handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.hideEmptyView();
            }
        });
    }

    @Override
    public void showRetryView() {
        this.handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.showRetryView();
            }
        });
    }

    @Override
    public void clearList() {
        this.handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.clearList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        this.initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Set after super.onCreate, so views are still null during the base onCreate; the override
        // below binds them.
        this.setContentView(R.layout.activity_writer);
    }

    // Below API 5 the back key is not routed to onBackPressed() by the platform
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first press of a held key. super.onKeyDown still
        // receives the event afterwards.
        if (SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void scrollToTop() {
        handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.scrollToTop();
            }
        });
    }

    @Override
    public void loadStoriesPage() {
        // Pagination load on a worker thread; any failure is reported as uncaught through the
        // default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WriterActivity_.super.loadStoriesPage();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the content is attached, so onViewChanged rebinds every field and reruns
        // setupViews.
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void toggleFollow() {
        // Tasks sharing the serial followAuthor run one at a time, so two quick taps toggle in
        // sequence instead of concurrently.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "followAuthor") {
            @Override
            public void execute() {
                try {
                    WriterActivity_.super.toggleFollow();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void updateFollowButtons() {
        // Posted so a toggleFollow worker can refresh the follow buttons on the main thread.
        this.handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.updateFollowButtons();
            }
        });
    }

    @Override
    public void loadAuthorStatistics() {
        // Its serial, loadAuthorInfo, differs from followAuthor's, so loading statistics can
        // overlap a running follow toggle.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadAuthorInfo") {
            @Override
            public void execute() {
                try {
                    WriterActivity_.super.loadAuthorStatistics();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void showStatistics() {
        // Main-thread counterpart of loadAuthorStatistics for displaying the loaded numbers.
        this.handler.post(new Runnable() {
            public void run() {
                WriterActivity_.super.showStatistics();
            }
        });
    }

    public static class WriterIntentBuilder
        extends ActivityIntentBuilder<WriterIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public WriterIntentBuilder(Context context) {
            super(context, com.jalnerix.mobok.WriterActivity_.class);
        }

        // Starts through an attached fragment when there is one, so that it receives the result
        @Override
        public void startForResult(int requestCode) {
            // Support fragment first, then platform fragment; with neither set, the builder's
            // context starts the activity.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
