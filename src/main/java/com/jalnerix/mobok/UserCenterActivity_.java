/*
 * Extends BaseUserCenterActivity to wire its services, views and threading. onCreate builds the
 * preferences, package and story objects, then sets the user-centre layout; that fires
 * onViewChanged, which binds the view fields, attaches click listeners and calls setupViews last.
 * showUserInfo, setLoading and showMessage re-post the base method to the main thread, while
 * saveProfile, loadUserInfo and updateUserProfile run the base method on BackgroundExecutor.
 * Background work can therefore call the display methods directly. onActivityResult passes
 * returning results to per-request handlers.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.entity.GetUserInfo;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.PackageApiImpl;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implementing HasViews lets the activity pass itself as the finder to notifyViewChanged, and
 * OnViewChangedListener lets it receive that call in onViewChanged.
 */
public final class UserCenterActivity_ extends BaseUserCenterActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance: onCreate makes it the current notifier while listeners register, and
     * each setContentView overload fires it so onViewChanged binds against the new content.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them, and posts from one thread run in the order they were made.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each call returns a new builder whose Intent targets this subclass, so the wiring below is
     * in place when the screen starts.
     */
    public static UserCenterActivity_.UserCenterIntentBuilder intentBuilder(Context context) {
        return new UserCenterActivity_.UserCenterIntentBuilder(context);
    }

    // Creates the injected services before super.onCreate() runs
    private void initDependencies(Bundle bundle) {
        this.sessionManager = new AppPreferences(this);
        // Registers with whichever notifier is current; onCreate swaps in this activity's
        // viewHelper just before calling this method, so the listener lands there.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.packageApi = new PackageApiImpl(this);
        this.storyService = new StoryServiceImpl(this);
    }

    @Override
    public void showUserInfo(final GetUserInfo userInfo) {
        // Returns at once and runs the base method later on the main thread, so the caller sees no
        // change to the views when this call returns.
        this.handler.post(new Runnable() {
            public void run() {
                UserCenterActivity_.super.showUserInfo(userInfo);
            }
        });
    }

    @Override
    public void saveProfile(final String profile) {
        // Returns immediately and runs the base method on a worker thread; views belong to the
        // main thread, so any view update from that body has to go through a posted method such as
        // showMessage.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    UserCenterActivity_.super.saveProfile(profile);
                } catch (Throwable t) {
                    // A Throwable from the base method goes to the process-wide default handler
                    // along with the worker thread, so it is reported as uncaught rather than lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews finder) {

        // findViewById returns null for an id the current layout lacks; the fields are reassigned
        // on every call, so a later setContentView replaces references to views of the earlier
        // layout.
        funNumView = (TextView) finder.findViewById(R.id.tv_fun_num);
        platformUserView = (TextView) finder.findViewById(R.id.tv_platform_user);
        requestAuthorLayout = (RelativeLayout) finder.findViewById(R.id.layout_request_author);
        authorDescriptionEdit = (EditText) finder.findViewById(R.id.edt_author_description);
        notLoginLayout = (RelativeLayout) finder.findViewById(R.id.layout_user_not_login);
        myStoryLayout = (RelativeLayout) finder.findViewById(R.id.layout_my_story);
        sendCommentLayout = (RelativeLayout) finder.findViewById(R.id.layout_send_comment);
        writerStoryImage = (ImageView) finder.findViewById(R.id.img_writer_story);
        followAuthorImage = (ImageView) finder.findViewById(R.id.img_follow_author);
        writeStoryLayout = (RelativeLayout) finder.findViewById(R.id.layout_write_story);
        platformUserLayout = (RelativeLayout) finder.findViewById(R.id.layout_platform_user);
        followAuthorTipView = (TextView) finder.findViewById(R.id.tv_follow_author_tip);
        platformUserImage = (ImageView) finder.findViewById(R.id.img_platform_user);
        commentEdit = (EditText) finder.findViewById(R.id.edt_comment_content);
        cutRequestAuthorView = (TextView) finder.findViewById(R.id.tv_cut_request_author);
        avatarImage = (ImageView) finder.findViewById(R.id.imgAvatar);
        newFunNumView = (TextView) finder.findViewById(R.id.tv_new_fun_num);
        myStoryImage = (ImageView) finder.findViewById(R.id.img_my_story);
        requestAuthorImage = (ImageView) finder.findViewById(R.id.img_request_author);
        userSettingImage = (ImageView) finder.findViewById(R.id.img_user_setting);
        authorNameView = (TextView) finder.findViewById(R.id.tv_author_name);
        myStoryNumView = (TextView) finder.findViewById(R.id.tv_my_story_num);
        authorInfoLayout = (RelativeLayout) finder.findViewById(R.id.layout_author_info);
        layer3Layout = (RelativeLayout) finder.findViewById(R.id.layout_user_center_layer3);
        cutFollowAuthorView = (TextView) finder.findViewById(R.id.tv_cut_follow_author);
        followAuthorLayout = (RelativeLayout) finder.findViewById(R.id.layout_follow_author);
        notLoginImage = (ImageView) finder.findViewById(R.id.img_not_login);
        goodRateView = (TextView) finder.findViewById(R.id.tv_good_rate);
        View backButton = finder.findViewById(R.id.btn_Go_back);
        // Each view is null-checked, so a layout may omit any of them; its listener is then not
        // attached and no exception is thrown.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
        if (requestAuthorLayout != null) {
            requestAuthorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestAuthor();
                }
            });
        }
        if (authorDescriptionEdit != null) {
            authorDescriptionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editAuthorDescription();
                }
            });
        }
        if (funNumView != null) {
            funNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFunNum();
                }
            });
        }
        if (layer3Layout != null) {
            layer3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLayer3();
                }
            });
        }
        if (avatarImage != null) {
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAvatarClick(view);
                }
            });
        }
        // Both avatar images call onAvatarClick with the clicked view, so the handler gets
        // whichever image was tapped.
        if (platformUserImage != null) {
            platformUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAvatarClick(view);
                }
            });
        }
        if (writeStoryLayout != null) {
            writeStoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    writeStory();
                }
            });
        }
        View sendButton = finder.findViewById(R.id.tv_send_comment);
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendComment();
                }
            });
        }
        View cancelButton = finder.findViewById(R.id.tv_cancel_send_comment);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelSendComment();
                }
            });
        }
        if (notLoginLayout != null) {
            notLoginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLogin();
                }
            });
        }
        if (myStoryLayout != null) {
            myStoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMyStory();
                }
            });
        }
        if (followAuthorLayout != null) {
            followAuthorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followAuthor();
                }
            });
        }
        // Runs after every field is bound and every listener attached, so setupViews can read any
        // of the fields.
        this.setupViews();
    }

    @Override
    public void setLoading(final boolean loading) {
        this.handler.post(new Runnable() {
            public void run() {
                UserCenterActivity_.super.setLoading(loading);
            }
        });
    }

    @Override
    public void loadUserInfo() {
        // In BackgroundExecutor, tasks with the same serial name run one after another, so
        // repeated loadUserInfo calls queue instead of overlapping.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadUserInfo") {
            @Override
            public void execute() {
                try {
                    UserCenterActivity_.super.loadUserInfo();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        this.handler.post(new Runnable() {
            public void run() {
                UserCenterActivity_.super.showMessage(message);
            }
        });
    }

    @Override
    public void updateUserProfile(final String avatarUrl) {
        // Uses its own serial name, so profile updates queue behind one another but not behind
        // loadUserInfo.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "updateUserProfile") {
            @Override
            public void execute() {
                try {
                    UserCenterActivity_.super.updateUserProfile(avatarUrl);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result first; the switch then handles only request codes 1, 3, 4
        // and 6, and any other code gets no further handling here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                handleFunRequest(resultCode);
                break;
            case 3:
                // This handler alone receives the returned Intent; the other three get only the
                // result code.
                this.handleEditRequest(resultCode, data);
                break;
            case 4:
                this.handleLoginRequest(resultCode);
                break;
            case 6:
                this.handleAvatarRequest(resultCode);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewHelper current so the registration inside initDependencies reaches this
        // activity's own notifier; the returned one is kept for restoring.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier limits the swap to dependency setup and super.onCreate.
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Views are still null while the base onCreate runs; this call binds them through the
        // setContentView override below.
        setContentView(R.layout.activity_user_center);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the content is in place, so findViewById in onViewChanged can see
        // the new views.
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
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static class UserCenterIntentBuilder
            extends ActivityIntentBuilder<UserCenterIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public UserCenterIntentBuilder(Context context) {
            super(context, com.jalnerix.mobok.UserCenterActivity_.class);
        }

        // Starts through an attached fragment when there is one, so that it receives the result
        @Override
        public void startForResult(int requestCode) {
            // The support fragment is checked first, so it wins if both fields are set; with
            // neither, the builder's own context starts the activity.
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
