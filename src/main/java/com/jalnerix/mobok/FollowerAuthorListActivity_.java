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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Followee;
import com.jalnerix.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Extends FolloweeCenterActivity. It follows the same pattern as the other activities here:
 * dependencies are set in initialize, views are bound in onViewChanged, UI methods are posted to the
 * main thread, and the rest are routed through BackgroundExecutor.execute.
 */
public final class FollowerAuthorListActivity_
    extends FolloweeCenterActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static FollowerAuthorListActivity_.IntentBuilder builder(Context context) {
        return new FollowerAuthorListActivity_.IntentBuilder(context);
    }

    /**
     * Runs before super.onCreate, so userSession and apiService are set by the time the superclass
     * onCreate runs.
     */
    private void initialize(Bundle savedInstanceState) {
        userSession = new AppPreferences(this);
        OnViewChangedNotifier
            .registerOnViewChangedListener(this);
        apiService = new StoryServiceImpl(this);
    }

    /**
     * A forwarding method to call its super class, so that its async version is called.
     */
    @Override
    public void cancelFollow(final int position, final String authorId) {
        // Unlike the other routed methods here, this one passes "cancelFollow" as the third Task
        // argument. position and authorId are captured as final values.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "cancelFollow") {

            @Override
            public void execute() {
                try {
                    FollowerAuthorListActivity_.super.cancelFollow(position, authorId);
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
    public void showFollowees(final List<Followee> followees) {
        // The superclass showFollowees runs on the main thread on a later loop pass, after this
        // method has returned.
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerAuthorListActivity_.super.showFollowees(followees);
            }
        }
        );
    }

    @Override
    public void onViewChanged(HasViews finder) {
        containerLayout = ((RelativeLayout) finder.findViewById(R.id.layout_follow_author_container));
        refreshLayout = ((SwipeRefreshLayout) finder.findViewById(R.id.refreshLayout));
        titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        listView = ((SwipeMenuListView) finder.findViewById(R.id.lvAuthors));
        {
            // The back button is looked up on the spot and is not kept in a field. If the layout
            // lacks it, no back handler is set.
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
            if (listView!= null) {
                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked row is taken from the adapter and cast to Followee. An
                        // adapter that returns any other item type makes this cast throw
                        // ClassCastException.
                        openWriter(((Followee) parent.getAdapter().getItem(position)));
                    }
                }
                );
            }
        }
        // Runs after containerLayout, refreshLayout, titleView and listView are bound and their
        // listeners are set.
        setupViews();
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void onCancelFollowResult(final boolean canceled, final int position) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerAuthorListActivity_.super.onCancelFollowResult(canceled, position);
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void appendFollowees(final List<Followee> followees) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerAuthorListActivity_.super.appendFollowees(followees);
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
                FollowerAuthorListActivity_.super.setRefreshing(refreshing);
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
                    FollowerAuthorListActivity_.super.loadMore();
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
                    FollowerAuthorListActivity_.super.refresh();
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
                FollowerAuthorListActivity_.super.showEmpty();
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
                FollowerAuthorListActivity_.super.showError();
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
                FollowerAuthorListActivity_.super.showNetworkError();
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
                FollowerAuthorListActivity_.super.hideLoading();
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
                FollowerAuthorListActivity_.super.showLoadingMore();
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
                FollowerAuthorListActivity_.super.hideLoadingMore();
            }
        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back to the same static call after super.onCreate, so
        // the swap covers only initialize and super.onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        setContentView(R.layout.activity_follow_author);
    }

    /**
     * A forwarding method to call its super class, so that its UI version is called.
     */
    @Override
    public void dismissRefresh() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                FollowerAuthorListActivity_.super.dismissRefresh();
            }
        }
        );
    }

    /**
     * A forwarding method to call its super class, so that its async version is called.
     */
    @Override
    public void onDestroyed() {
        // onDestroyed is routed the same way as refresh and loadMore, so it does not run directly
        // in this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    FollowerAuthorListActivity_.super.onDestroyed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void setContentView(int layoutResID) {
        // The content is set before viewHelper.notifyViewChanged(this) so that lookups find the new views. Every
        // overload keeps this order.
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
            super(context, FollowerAuthorListActivity_.class);
        }

        /**
         * The start target is chosen in this order: support fragment, then platform fragment, then
         * the base builder. A fragment start delivers the result to that fragment.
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
