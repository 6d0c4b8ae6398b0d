/*
 * Binds FavoriteListFragment to the fragment_list_only_me layout and moves its work onto suitable
 * threads. loadRemote, markRead and deleteFavorite are wrapped in BackgroundExecutor tasks, while
 * showList, removeItem and finishRefresh are posted to the main looper. A remote load therefore
 * runs off the UI thread and hands its list and the end of the refresh back to it. onCreate builds
 * the preferences and StoryServiceImpl before super.onCreate. onViewCreated then triggers
 * onViewChanged, which finds the views, attaches click handlers and calls initView.
 */
package com.jalnerix.mobok;

import com.jalnerix.entity.FavoriteStory;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 收藏列表页
 */
public final class OnlyMeFavoriteListFragment extends com.jalnerix.mobok.FavoriteListFragment implements HasViews, OnViewChangedListener {
    /**
     * Kept so that findViewById can resolve views; it is null until onCreateView.
     */
    private android.view.View rootView;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Runs while viewHelper is the current notifier, so the registration below attaches this
     * fragment to its own viewHelper.
     */
    private void initComponents(android.os.Bundle bundle) {
        userSession = new com.jalnerix.api.AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteApi = new com.jalnerix.api.StoryServiceImpl(getActivity());
    }

    @Override
    public void loadRemote() {
        // The base method runs on a background thread, and its calls to showList and finishRefresh
        // come back to the main thread through the overrides below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OnlyMeFavoriteListFragment.super.loadRemote();
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler instead of
                    // staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void finishRefresh() {
        // Posted to the main looper because loadRemote calls this from a background thread, and
        // refreshLayout must be changed on the UI thread.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnlyMeFavoriteListFragment.super.finishRefresh();
            }
        });
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout when the base class supplies no view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_list_only_me, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for the registered listener, which binds the views and calls
        // initView.
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        this.listView = ((android.widget.ListView) views.findViewById(R.id.lvStory));
        this.refreshLayout = ((android.support.v4.widget.SwipeRefreshLayout) views.findViewById(R.id.refreshLayout));
        android.view.View btnLogin = views.findViewById(R.id.btnLogin);
        // The login button may be absent from the layout, so it is wired only if found.
        if (btnLogin != null)
            btnLogin.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    OnlyMeFavoriteListFragment.this.login();
                }

            });
        if (this.listView != null)
            this.listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                    OnlyMeFavoriteListFragment.this.openStory((com.jalnerix.entity.FavoriteStory) parent.getAdapter().getItem(position));
                }

            });
        // initView runs last, after listView and refreshLayout are assigned, because it uses both.
        initView();
    }

    @Override
    public void showList(final FavoriteStory[] favoriteStories) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnlyMeFavoriteListFragment.super.showList(favoriteStories);
            }
        });
    }

    @Override
    public void markRead(final FavoriteStory fs) {
        // Runs in the background, so openStory starts the detail activity without waiting for the
        // progress update.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OnlyMeFavoriteListFragment.super.markRead(fs);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteFavorite(final FavoriteStory fs) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OnlyMeFavoriteListFragment.super.deleteFavorite(fs);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // Makes viewHelper the current notifier while components are built, then restores the
        // previous one.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public void removeItem(final FavoriteStory fs) {
        // Posted because deleteFavorite calls this from a background task, and the adapter is
        // changed on the main thread.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnlyMeFavoriteListFragment.super.removeItem(fs);
            }

        });
    }

    @Override
    public android.view.View findViewById(int id) {
        // Before the view exists, every lookup returns null.
        if (this.rootView == null)
            return null;
        return this.rootView.findViewById(id);
    }
}
