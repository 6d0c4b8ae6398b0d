/*
 * Extends LoginActivity with view binding, click and editor wiring, thread dispatch and start
 * builders for the login screen. onCreate installs this activity's OnViewChangedNotifier, loads
 * preferences, resource strings and the story service, runs super.onCreate, restores the notifier
 * and sets the layout. setContentView then notifies, and onViewChanged binds thirteen views,
 * attaches listeners and calls initViews. The login and register methods hand their base versions
 * to BackgroundExecutor, while the UI callbacks re-post their base versions to a main-looper
 * handler, so a background task can report back by calling them directly.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in initComponents; every setContentView overload notifies it.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler shared by every posted callback, so they run in the order they were
     * called.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Builder started from a Context; the Fragment overload below makes results return to that
     * fragment.
     */
    public static LoginActivity_.LoginActivityBuilder createBuilder(Context context) {
        return new LoginActivity_.LoginActivityBuilder(context);
    }

    public static LoginActivity_.LoginActivityBuilder createBuilder(android.support.v4.app.Fragment fragment) {
        return new LoginActivity_.LoginActivityBuilder(fragment);
    }

    /**
     * Runs before super.onCreate, so the base onCreate sees the preferences, the story service and
     * every message string; the strings come from the resources current at creation.
     */
    private void initComponents(Bundle savedInstanceState) {
        preferences = new com.jalnerix.api.AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        Resources resources_ = this.getResources();
        nicknameHint = resources_.getString(R.string.editnickname);
        emptyFieldsMessage = resources_.getString(R.string.err_nickname_password_cannot_be_empty);
        confirmLabel = resources_.getString(R.string.btn_define);
        errorMessage = resources_.getString(R.string.error_msg);
        loginLabel = resources_.getString(R.string.login);
        networkErrorMessage = resources_.getString(R.string.err_network_failure);
        registerLabel = resources_.getString(R.string.btn_register);
        storyService = new com.jalnerix.api.StoryServiceImpl(this);
    }

    @Override
    public void loginWithPlatform(final SHARE_MEDIA platform, final String uid, final String avatarUrl, final String nickname, final int type) {
        // loginWithPlatform, loginWithPassword and registerWithPlatform run as BackgroundExecutor
        // tasks. onPlatformAuthorized, onPlatformLoginComplete, the loading and the login-outcome
        // methods are posted to the main thread instead. Keep each method on its current path.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.loginWithPlatform(platform, uid, avatarUrl, nickname, type);
                } catch (java.lang.Throwable e) {
                    // A Throwable from the base login is passed to the default uncaught-exception
                    // handler with the worker thread, instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onPlatformAuthorized(final SHARE_MEDIA platform, final String uid, final String avatarUrl, final String nickname, final String gender, final int type) {
        // Arguments are final copies captured by the runnable, so the base method sees this call's
        // values even though it runs later on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.onPlatformAuthorized(platform, uid, avatarUrl, nickname, gender, type);
            }

        });
    }

    @Override
    public void onPlatformLoginComplete(final SHARE_MEDIA platform, final boolean isFirstLogin, final String uid, final String avatarUrl, final String nickname, final String gender, final int type) {
        // Queued behind any earlier post to handler_, so a showLoadingMessage posted first is
        // applied before this completion runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.onPlatformLoginComplete(platform, isFirstLogin, uid, avatarUrl, nickname, gender, type);
            }

        });
    }

    @Override
    public void loginWithPassword(final String nickname, final String password) {
        // The caller gets nothing back; this returns once the task is queued, and nickname and
        // password stay referenced by the task until it runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.loginWithPassword(nickname, password);
                } catch (java.lang.Throwable e) {
                    // Failures are reported the same way as in loginWithPlatform.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Fields are null until this runs, and null for any id the layout lacks.
        nicknameInput = ((EditText) finder.findViewById(R.id.edtNickname));
        backButton = ((ImageView) finder.findViewById(R.id.btn_Go_back));
        wechatButton = ((ImageView) finder.findViewById(R.id.btn_Loginwechat));
        loadingText = ((TextView) finder.findViewById(R.id.tv_loading));
        passwordLayout = ((RelativeLayout) finder.findViewById(R.id.passwordLayout));
        requestAuthorText = ((TextView) finder.findViewById(R.id.tv_request_author));
        errorMsgText = ((TextView) finder.findViewById(R.id.tvErrorMsg));
        loginButton = ((Button) finder.findViewById(R.id.btnLogin));
        weiboButton = ((ImageView) finder.findViewById(R.id.btn_Loginweibo));
        registerText = ((TextView) finder.findViewById(R.id.btnRegister));
        passwordInput = ((EditText) finder.findViewById(R.id.edtPassword));
        titleText = ((TextView) finder.findViewById(R.id.tvTitle));
        qqButton = ((ImageView) finder.findViewById(R.id.btn_Loginqq));
        {
            // Each click listener attaches only when its view exists; the weibo, wechat and qq
            // buttons each map to their own login method.
            View view = finder.findViewById(R.id.tv_request_author);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.showAuthorRequest();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.btnLogin);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.attemptLogin();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.btn_Loginweibo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.loginWithWeibo();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.btn_Go_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.goBack();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.btn_Loginwechat);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.loginWithWechat();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.btn_Loginqq);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.loginWithQq();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.btnRegister);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.openRegister();
                    }

                });
            }
        }
        {
            // edtPassword is looked up as a TextView so an editor-action listener can be attached.
            TextView textView = ((TextView) finder.findViewById(R.id.edtPassword));
            if (textView!= null) {
                textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                        // Only the view and actionId reach onEditorSubmit; returning true marks
                        // every editor action as handled, whether or not onEditorSubmit acts on
                        // it.
                        LoginActivity_.this.onEditorSubmit(tv, actionId);
                        return true;
                    }

                });
            }
        }
        // Runs after all views and listeners are bound.
        initViews();
    }

    @Override
    public void showLoadingMessage(final boolean show, final String message) {
        // Callable from a background task; show and message are captured and applied on the main
        // thread in post order.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showLoadingMessage(show, message);
            }

        });
    }

    @Override
    public void registerWithPlatform(final SHARE_MEDIA platform, final String uid, final String avatarUrl, final String nickname, final int type) {
        // Same background path and failure reporting as loginWithPlatform; the caller returns once
        // the task is queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.registerWithPlatform(platform, uid, avatarUrl, nickname, type);
                } catch (java.lang.Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onLoginSuccess() {
        // If a background task calls showLoadingMessage(false, message) and then onLoginFailed,
        // the handler runs them in that order, so the loading state changes before the outcome
        // handling.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.onLoginSuccess();
            }

        });
    }

    @Override
    public void onLoginCancel() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.onLoginCancel();
            }

        });
    }

    @Override
    public void onLoginFailed() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.onLoginFailed();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during initialization go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        initComponents(savedInstanceState);
        // The base onCreate runs while this activity's notifier is installed, so registrations it
        // makes land there too.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the old notifier is restored; the notification still reaches this activity
        // because viewChangedNotifier_ is called directly.
        setContentView(R.layout.activity_login);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinds every field and listener whenever the content view changes.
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
     * HasViews wants a plain View findViewById; since API 26 the Activity one is generic, so it
     * is restated here.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static class LoginActivityBuilder
        extends ActivityIntentBuilder<LoginActivity_.LoginActivityBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment activityFragment;

        public LoginActivityBuilder(Context context) {
            super(context, LoginActivity_.class);
        }

        public LoginActivityBuilder(android.support.v4.app.Fragment fragment) {
            // The fragment is stored so that startForResult(requestCode) starts this activity through it.
            super(fragment.getActivity(), LoginActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order is support fragment, then framework fragment, then the context start in super.
            // A builder made from a Fragment always takes the first branch, so the result returns
            // to that fragment's onActivityResult.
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
