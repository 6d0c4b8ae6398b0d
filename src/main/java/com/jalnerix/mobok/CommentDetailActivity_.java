/*
 * Supplies CommentDetailActivity with its two services, its view fields and its click, item-click
 * and text listeners, and decides which thread each overridden call runs on. The order is fixed:
 * onCreate makes viewInjector the current notifier, initDependencies registers this activity with
 * it, super.onCreate runs, and only then does setContentView fire notifyViewChanged. That reaches
 * onViewChanged, which binds views, adds listeners and ends in initView. Calls such as
 * loadComments, sendReply and toggleLike return at once and run later on a BackgroundExecutor
 * thread. View updates wait in the main looper's queue, scrollToReply for 500 ms.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentAgreeBinder;
import com.jalnerix.entity.CommentItem;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires views, listeners and services into CommentDetailActivity. Each overridden method either
 * posts its super call to the main thread through uiHandler or hands it to BackgroundExecutor inside
 * a Task.
 */
public final class CommentDetailActivity_
    extends CommentDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier. notifyViewChanged calls
     * them once content is set.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread,
     * whichever thread posts it.
     */
    private Handler uiHandler;

    /**
     * No views exist yet at this point. Only the main-thread handler is made, so posts sent before
     * onCreate still queue on the main looper.
     */
    public CommentDetailActivity_() {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns a builder whose Intent targets CommentDetailActivity_ rather than the base class, so
     * this wiring runs for the started activity.
     */
    public static IntentBuilder newIntentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * userService and commentService are created before super.onCreate, so both exist when the
     * base onCreate runs.
     */
    private void initDependencies(Bundle bundle) {
        userService = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        commentService = new StoryServiceImpl(this);
    }

    @Override
    public void reloadComment() {
        // reloadComment does not run inline. It runs inside the task given to BackgroundExecutor,
        // and this Task carries the name "updateCommentList".
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "updateCommentList") {

            @Override
            public void execute() {
                // A Throwable from the base method goes to the default uncaught exception handler
                // on the worker thread, so it is not lost inside the executor.
                try {
                    CommentDetailActivity_.super.reloadComment();
                    return;
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * comment is final so the Runnable can capture it. The base showComment runs later on the main
     * thread, not before this call returns.
     */
    @Override
    public void showComment(final Comment comment) {
        uiHandler.post(new Runnable() {
           

            public void run() {
                CommentDetailActivity_.super.showComment(comment);
            }

        });
    }

    /**
     * The base sendReply runs on a BackgroundExecutor thread with replyContent captured. This call
     * returns at once, so the caller gets no result from it.
     */
    @Override
    public void sendReply(final String replyContent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CommentDetailActivity_.super.sendReply(replyContent);
                    return;
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void sendReplyTo(final String commentId, final String replyId, final String replyContent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CommentDetailActivity_.super.sendReplyTo(commentId, replyId, replyContent);
                    return;
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Reached through viewInjector after setContentView. Each findViewById can return null when
     * the layout lacks that id, which is why every listener below is attached only after a null
     * check.
     */
    @Override
    public void onViewChanged(HasViews viewfinder) {
        refreshLayout = (SwipeRefreshLayout)viewfinder.findViewById(R.id.refreshLayout);
        storyTitleView = (TextView)viewfinder.findViewById(R.id.tv_comment_detail_story_title);
        sendButton = (TextView)viewfinder.findViewById(R.id.tv_send_comment);
        listView = (ListView)viewfinder.findViewById(R.id.lvComment);
        cancelButton = (TextView)viewfinder.findViewById(R.id.tv_cancel_send_comment);
        bottomLayout = (RelativeLayout)viewfinder.findViewById(R.id.layout_comment_detail);
        inputEdit = (EditText)viewfinder.findViewById(R.id.edt_comment_content);
        backButton = (ImageView)viewfinder.findViewById(R.id.btn_Go_back);
        inputLayout = (RelativeLayout)viewfinder.findViewById(R.id.layout_send_comment);
        storyTitleLayout = (RelativeLayout)viewfinder.findViewById(R.id.layout_comment_detail_story);
        titleView = (TextView)viewfinder.findViewById(R.id.tvTitle);
        if (sendButton != null)
            sendButton.setOnClickListener(new View.OnClickListener() {
            

            public void onClick(View view) {
                sendComment();
            }

        });
        // This view is looked up locally and not kept in a field. A tap on it calls
        // replyToComment.
        View writeCommentView = viewfinder.findViewById(R.id.edt_write_comment);
        if (writeCommentView != null)
            writeCommentView.setOnClickListener(new View.OnClickListener() {
            

            public void onClick(View view) {
                replyToComment();
            }

        });
        if (backButton != null)
            backButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    closeActivity();
                }

            });
        if (cancelButton != null)
            cancelButton.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    cancelReply();
                }

            });
        if (storyTitleLayout != null)
            storyTitleLayout.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view) {
                    openStoryDetail();
                }

            });
        // Passes the adapter's item at the tapped position, cast to CommentItem. The adapter must
        // hold CommentItem objects, or the cast throws ClassCastException.
        if (listView != null)
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    replyToItem((CommentItem)parent.getAdapter().getItem(position));
                }

            });
        // The same view as inputEdit, looked up again. Each text change recomputes the state of the
        // send button.
        TextView contentView = (TextView)viewfinder.findViewById(R.id.edt_comment_content);
        if (contentView != null)
            contentView.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable editable) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs after each change to the field's text, including text set by code.
                    updateSendButton();
                }

            });
        // Runs last, after every view field and listener is set, so initView can use them.
        initView();
    }

    @Override
    public void updateComment(final Comment comment) {
        // Callable from any thread, since the base updateComment runs only from the main-thread
        // queue.
        uiHandler.post(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.updateComment(comment);
            }

        });
    }

    @Override
    public void toggleLike(final CommentAgreeBinder binder) {
        // The Task here is named "commentOperate". The other tasks pass an empty name, except
        // reloadComment.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "commentOperate") {

            @Override
            public void execute() {
                try {
                    CommentDetailActivity_.super.toggleLike(binder);
                    return;
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        uiHandler.post(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.setRefreshing(refreshing);
            }

        });
    }

    /**
     * The base onSendResult runs on the main thread after any Runnables posted earlier to the same
     * queue.
     */
    @Override
    public void onSendResult(final boolean success) {
        uiHandler.post(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.onSendResult(success);
            }

        });
    }

    @Override
    public void refreshData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CommentDetailActivity_.super.refreshData();
                    return;
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void clearInput() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CommentDetailActivity_.super.clearInput();
                    return;
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * showLoading and hideLoading post to one queue, so a show posted before a hide is also
     * applied before it.
     */
    @Override
    public void showLoading() {
        uiHandler.post(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.showLoading();
            }

        });
    }

    @Override
    public void hideLoading() {
        uiHandler.post(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.hideLoading();
            }

        });
    }

    @Override
    public void onLikeSuccess() {
        uiHandler.post(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.onLikeSuccess();
            }

        });
    }

    @Override
    public void onReplySuccess() {
        uiHandler.post(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.onReplySuccess();
            }

        });
    }

    @Override
    public void scrollToTop() {
        uiHandler.post(new Runnable() {
            


            public void run() {
                CommentDetailActivity_.super.scrollToTop();
            }

        });
    }

    @Override
    public void onSendSuccess() {
        uiHandler.post(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.onSendSuccess();
            }

        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // viewInjector goes to replaceNotifier around dependency setup and super.onCreate.
        // Afterwards, whatever that first call returned is passed back to replaceNotifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        // Must run while viewInjector is current. Registered with any other notifier, this
        // activity would never get onViewChanged from setContentView.
        initDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because this runs after super.onCreate, the view fields are still null during the base
        // onCreate.
        setContentView(R.layout.activity_comment_detail);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only while SdkVersionHelper.getSdkInt() is below 5 does a first, non-repeated back key
        // (KeyEvent.KEYCODE_BACK, 4) call onBackPressed. In every case the event is still passed
        // on to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showEmptyView() {
        uiHandler.post(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.showEmptyView();
            }

        });
    }

    @Override
    public void loadComments() {
        // Returns before any comment is loaded. The base loadComments runs on a BackgroundExecutor
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CommentDetailActivity_.super.loadComments();
                    return;
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * All three setContentView overloads notify viewInjector after the base call. Views are bound
     * whichever overload is used, and bound again on each later call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        viewInjector.notifyViewChanged(this);
    }

    /**
     * postDelayed takes milliseconds, so the base scrollToReply runs on the main thread about half
     * a second after this call, not at once.
     */
    @Override
    public void scrollToReply() {
        uiHandler.postDelayed(new Runnable() {


            public void run() {
                CommentDetailActivity_.super.scrollToReply();
            }

        }, 500L);
    }

    @Override
    public void refreshAdapter() {
        uiHandler.post(new Runnable() {

            public void run() {
                CommentDetailActivity_.super.refreshAdapter();
            }

        });
    }


    /**
     * startForResult starts the activity for a result from supportFragment first, then from
     * fragment. The result goes to the first one set, and with neither set the call goes to super.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null)
                supportFragment.startActivityForResult(intent, requestCode);
            else
            if (fragment != null)
                fragment.startActivityForResult(intent, requestCode);
            else
                super.startForResult(requestCode);
        }

        /**
         * Targets CommentDetailActivity_.class, so the Intent opens this subclass.
         */
        public IntentBuilder(Context context) {
            super(context, CommentDetailActivity_.class);
        }
    }

}
