/*
 * Extends HomeActivityV3 with view binding, click wiring, thread dispatch and a start builder.
 * onCreate registers the activity on its own OnViewChangedNotifier, builds the preference and API
 * objects, runs the base onCreate and then sets the layout. setContentView notifies that notifier,
 * which calls onViewChanged to assign view fields, attach click listeners and finally call
 * setupViews. updateMessageBadge and onResumeDeferred re-post their base versions to the main
 * looper, while refreshUnreadMessageNum runs its base version on a BackgroundExecutor task.
 * onActivityResult forwards the result code for request codes 4 and 1 to separate handlers.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivityV3_
    extends HomeActivityV3
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's listeners; every setContentView overload notifies it, so view binding
     * reruns whenever the content view is replaced.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * updateMessageBadge or onResumeDeferred.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Entry point for starting this screen: the builder's intent targets HomeActivityV3_ rather
     * than the base class, so the bindings here take effect.
     */
    public static HomeActivityV3_.HomeActivityV3Builder createBuilder(Context context) {
        return new HomeActivityV3_.HomeActivityV3Builder(context);
    }

    /**
     * Runs before super.onCreate, so the base onCreate can already use the session and the two API
     * objects; the registration lands on the notifier that onCreate has just installed.
     */
    private void initialize(Bundle savedInstanceState) {
        userSession = new com.jalnerix.api.AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        storyApi = new com.jalnerix.api.StoryServiceImpl(this);
        notificationApi = new com.jalnerix.api.LeanCloudNotificationApi(this);
    }

    @Override
    public void updateMessageBadge(final int count) {
        // Always enqueues, even when called on the main thread, so the badge changes only after
        // the current message finishes; count is final, so the runnable keeps the value passed in
        // this call.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HomeActivityV3_.super.updateMessageBadge(count);
            }

        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // These fields are null until this method runs, and stay null for any id missing from the
        // current layout, because findViewById then returns null.
        tabFollowing = ((TextView) finder.findViewById(R.id.tv_follow_story));
        tabCenter = ((TextView) finder.findViewById(R.id.tv_new_story));
        messageBadge = ((FrameLayout) finder.findViewById(R.id.layout_notification_num));
        avatarView = ((ImageView) finder.findViewById(R.id.circleImg_me));
        viewPager = ((ViewPager) finder.findViewById(R.id.vp_home));
        tabIndicator = ((ImageView) finder.findViewById(R.id.img_underline));
        messageDot = ((TextView) finder.findViewById(R.id.tv_new_follower_msg));
        messageCountText = ((TextView) finder.findViewById(R.id.tv_notification_num));
        tabRight = ((TextView) finder.findViewById(R.id.tv_special));
        avatarPlaceholder = ((ImageView) finder.findViewById(R.id.btn_me));
        {
            // Each listener is attached only when its view exists; the view is looked up again
            // rather than taken from the field just assigned.
            View view = finder.findViewById(R.id.tv_special);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivityV3_.this.selectRightPage();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.img_download_manager);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivityV3_.this.openDownloadManager();
                    }

                });
            }
        }
        {
            // btn_me, circleImg_me and layout_home_user_avatar all lead to openUserCenter, so a
            // tap on any of the three opens it.
            View view = finder.findViewById(R.id.btn_me);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivityV3_.this.openUserCenter();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.circleImg_me);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivityV3_.this.openUserCenter();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.layout_home_user_avatar);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivityV3_.this.openUserCenter();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.tv_follow_story);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivityV3_.this.openFollowing();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.img_notification_manager);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivityV3_.this.openMessageCenter();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.tv_new_story);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivityV3_.this.selectCenterPage();
                    }

                });
            }
        }
        // Called last, after every field and listener is set, so setupViews can rely on the bound
        // views.
        setupViews();
    }

    /**
     * The task's serial key is getUnreadMessageNum, so overlapping calls run one after another
     * rather than side by side.
     */
    @Override
    public void refreshUnreadMessageNum() {
        // The base method runs inside the task handed to BackgroundExecutor.execute, not on the caller's stack.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "getUnreadMessageNum") {

            @Override
            public void execute() {
                try {
                    HomeActivityV3_.super.refreshUnreadMessageNum();
                } catch (java.lang.Throwable e) {
                    // A Throwable from the base method is handed to the default uncaught-exception
                    // handler along with the worker thread, so it is reported as an uncaught
                    // failure instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onResumeDeferred() {
        // Posting means the base method never runs inside the caller's frame; it runs on the main
        // thread after the current message.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HomeActivityV3_.super.onResumeDeferred();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 4 and 1 are dispatched, and only resultCode is passed on. For
        // example, requestCode 4 with RESULT_OK calls onLoginEvent(RESULT_OK), while any other
        // request code gets only the super call.
        switch (requestCode) {
            case  4:
                onLoginEvent(resultCode);
                break;
            case  1:
                onUserEvent(resultCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during initialization go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The base onCreate runs between installing and restoring the notifier, so registrations
        // it makes also land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate returns, so view fields are still null while the
        // base onCreate runs; the notification still reaches this activity because
        // viewChangedNotifier_ is called directly.
        setContentView(R.layout.activity_home_v3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the back key is routed to onBackPressed here
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        // Reached in every case, so on those old levels a back press triggers both onBackPressed
        // and the base key handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        // Serves as the lookup for onViewChanged, since the notifier passes this activity as the
        // HasViews finder.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the base call, so onViewChanged sees the new
        // hierarchy and rebinds every field and listener.
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    /**
     * Builder that starts HomeActivityV3_. startForResult(requestCode) chooses which component does the
     * starting.
     */
    public static class HomeActivityV3Builder
        extends ActivityIntentBuilder<HomeActivityV3_.HomeActivityV3Builder>
    {

        /**
         * When set, startForResult starts through this fragment so the result goes back to it.
         */
        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment activityFragment;

        public HomeActivityV3Builder(Context context) {
            super(context, HomeActivityV3_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Precedence is the support fragment, then the framework fragment, then the builder's
            // own context via super.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (activityFragment!= null) {
                    activityFragment.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

    }

}
