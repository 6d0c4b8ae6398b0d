package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Follower;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Same structure as FollowerAuthorListActivity_, but it extends FollowerCenterActivity and works
 * with Follower items instead of Followee.
 */
public final class FollowerCenterActivity_
    extends FollowerCenterActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static FollowerCenterActivity_.IntentBuilder builder(Context context) {
        return new FollowerCenterActivity_.IntentBuilder(context);
    }

    /**
     * Runs before super.onCreate, so userSession and apiService are already set when the
     * superclass onCreate runs.
     */
    private void initialize(Bundle savedInstanceState) {
        userSession = new AppPreferences(this);
        OnViewChangedNotifier
            .registerOnViewChangedListener(this);
        apiService = new StoryServiceImpl(this);
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showFollowers(final List<Follower> followers) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.showFollowers(followers);
            }
        }
        );
    }

    @Override
    public void onViewChanged(HasViews finder) {
        followerList = ((ListView) finder.findViewById(R.id.lvFollowers));
        refreshLayout = ((SwipeRefreshLayout) finder.findViewById(R.id.refreshLayout));
        containerLayout = ((RelativeLayout) finder.findViewById(R.id.layout_follower_center_container));
        titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        {
            // Looked up locally rather than kept in a field. A layout without this id gets no back
            // handler.
            View view = finder.findViewById(R.id.btn_Go_back);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        closeActivity();
                    }
                }
                );
            }
        }
        {
            if (followerList!= null) {
                followerList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter item is cast to Follower. Items of any other type throw
                        // ClassCastException here.
                        openWriter(((Follower) parent.getAdapter().getItem(position)));
                    }
                }
                );
            }
        }
        // Runs only after followerList, refreshLayout, containerLayout and titleView are bound.
        setupViews();
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void appendFollowers(final List<Follower> followers) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.appendFollowers(followers);
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void setRefreshing(final boolean refreshing) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.setRefreshing(refreshing);
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its async version is called.
     */
    @Override
    public void loadMore() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // An exception from the superclass goes to the default uncaught exception
                    // handler instead of leaving execute().
                    FollowerCenterActivity_.super.loadMore();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its async version is called.
     */
    @Override
    public void refresh() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    FollowerCenterActivity_.super.refresh();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showEmpty() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.showEmpty();
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showError() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.showError();
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showNetworkError() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.showNetworkError();
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void hideLoading() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.hideLoading();
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void showLoadingMore() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.showLoadingMore();
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void hideLoadingMore() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.hideLoadingMore();
            }
        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This bracket covers initialize and super.onCreate. The value returned here is passed
        // back before setContentView runs.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        setContentView(R.layout.activity_follower_center);
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void dismissRefresh() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerCenterActivity_.super.dismissRefresh();
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its async version is called.
     */
    @Override
    public void onDestroyed() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    FollowerCenterActivity_.super.onDestroyed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void setContentView(int layoutResID) {
        // super comes first so that the content exists when viewHelper.notifyViewChanged(this) runs. All three
        // overloads follow this order.
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, FollowerCenterActivity_.class);
        }

        /**
         * The start target is chosen in this order: support fragment, then platform fragment, then
         * the base builder. With a fragment, the result returns to that fragment's
         * onActivityResult.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }
    }

}
