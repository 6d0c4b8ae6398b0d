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

import com.jalnerix.data.AppPreferences_;
import com.jalnerix.data.StoryServiceImpl_;
import com.jalnerix.entity.Followee;
import com.jalnerix.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * Extends FolloweeCenterActivity. It follows the same pattern as the other activities here:
 * dependencies are set in initialize, views are bound in a(finder), UI methods are posted to the
 * main thread, and the rest are routed through org.a.a.a_2.a.
 */
public final class FollowerAuthorListActivity_
    extends FolloweeCenterActivity
    implements org.a.a.c.a_2, org.a.a.c.b
{

    private final org.a.a.c.c viewHelper = new org.a.a.c.c();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static FollowerAuthorListActivity_.IntentBuilder builder(Context context) {
        return new FollowerAuthorListActivity_.IntentBuilder(context);
    }

    /**
     * Runs before super.onCreate, so userSession and apiService are set by the time the superclass
     * onCreate runs.
     */
    private void initialize(Bundle savedInstanceState) {
        userSession = new AppPreferences_(this);
        org.a.a.c.c
            .a((org.a.a.c.b) this);
        apiService = new StoryServiceImpl_(this);
    }

    /**
     * A forwarding method to call its super class, so that its async version is called.
     */
    @Override
    public void cancelFollow(final int position, final String authorId) {
        // Unlike the other routed methods here, this one passes "cancelFollow" as the third a_3
        // argument. position and authorId are captured as final values.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "cancelFollow") {

            @Override
            public void a() {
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
    public void a(org.a.a.c.a_2 finder) {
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
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

            @Override
            public void a() {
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
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

            @Override
            public void a() {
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
        org.a.a.c.c previousViewHelper = org.a.a.c.c.a(viewHelper);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c.a(previousViewHelper);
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
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

            @Override
            public void a() {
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
        // The content is set before viewHelper.a(this) so that lookups find the new views. Every
        // overload keeps this order.
        super.setContentView(layoutResID);
        viewHelper.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.a((org.a.a.c.a_2) this);
    }

    public static class IntentBuilder
        extends org.a.a.a.a_2<IntentBuilder> {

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
        public void a(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(b, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(b, requestCode);
                } else {
                    super.a(requestCode);
                }
            }
        }
    }

}
