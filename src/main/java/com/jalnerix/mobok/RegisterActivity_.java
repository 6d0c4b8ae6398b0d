/*
 * Binds RegisterActivity's preferences, story service, two strings and its form views, and
 * reroutes calls by thread. The two registration submissions run as BackgroundExecutor tasks,
 * while showRegisterResult and hideLoading are posted to the main looper. onCreate makes this
 * instance's notifier current around initialize and the base onCreate, then sets the register
 * layout. The setContentView override then triggers onViewChanged, which fills the view fields,
 * attaches the back, register and request-author handlers, and calls afterViews. IntentBuilder
 * only builds the launch intent from a Context.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Extends RegisterActivity by wiring resources, views and three click listeners. Submissions go
 * through BackgroundExecutor, and result display goes through the UI thread.
 */
public final class RegisterActivity_ extends RegisterActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Tied to the main looper at construction. Both showRegisterResult and hideLoading post
     * through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns a builder whose intent targets this subclass, so the rerouted methods below are the
     * versions that run.
     */
    public static IntentBuilder newBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Runs before super.onCreate, so the base class sees userManager, storyApi,
     * networkFailureError and registerLabel already set.
     */
    private void initialize(Bundle savedInstanceState) {
        userManager = new AppPreferences(this);
        // This only reaches viewNotifier because onCreate made it the current notifier before
        // calling initialize.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener)this);
        Resources resources_ = this.getResources();
        networkFailureError = resources_.getString(R.string.err_network_failure);
        registerLabel = resources_.getString(R.string.register);
        storyApi = new StoryServiceImpl(this);
    }

    @Override
    public void registerWithoutQq(final String nickname, final String password) {
         // The base method runs inside a Task given to BackgroundExecutor, not on the caller's stack.
         // registerWithQq below is wrapped the same way.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    RegisterActivity_.super.registerWithoutQq(nickname, password);
                } catch (Throwable exception) {
                    // A Throwable from the base registration goes to the default
                    // uncaught-exception handler rather than stopping at the task boundary.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread() ,exception);
                }
            }
        });
    }

    @Override
    public void registerWithQq(final String nickname, final String password, final String qq) {
         // This is the same zero-delay task as registerWithoutQq. The only difference is that qq
         // is passed to the base method.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    RegisterActivity_.super.registerWithQq(nickname, password, qq);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread() ,exception);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // All fields are assigned before any listener is attached. An id absent from the layout
        // leaves its field null.
        qqEdit = ((EditText) viewFinder.findViewById(R.id.edt_qq));
        requestAuthorText = ((TextView) viewFinder.findViewById(R.id.tv_request_author));
        registerButton = ((Button) viewFinder.findViewById(R.id.btnRegister));
        errorMsgText = ((TextView) viewFinder.findViewById(R.id.tvErrorMsg));
        passwordEdit = ((EditText) viewFinder.findViewById(R.id.edtPassword));
        qqTipText = ((TextView) viewFinder.findViewById(R.id.tvQQ_tip));
        titleText = ((TextView) viewFinder.findViewById(R.id.tvTitle));
        confirmPasswordEdit = ((EditText) viewFinder.findViewById(R.id.edtConfirmPassword));
        loadingText = ((TextView) viewFinder.findViewById(R.id.tv_loading));
        goBackButton = ((ImageView) viewFinder.findViewById(R.id.btn_Go_back));
        nicknameEdit = ((EditText) viewFinder.findViewById(R.id.edtNickname));
        // Each of the three listeners is attached only if its view was found, so a layout missing
        // one of them still wires the others.
        if (goBackButton != null) {
            goBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.onGoBackClick();
                }

            });
        }
        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.onRegisterClick();
                }

            });
        }
        if (requestAuthorText != null) {
            requestAuthorText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.onRequestAuthorClick();
                }

            });
        }
        // Runs once every field above is set, so the base class can use all of them.
        afterViews();
    }

    @Override
    public void showRegisterResult(final boolean isSuccess, final String msg) {
        // Posted so that the result is displayed on the UI thread even when the background
        // registration task calls it. isSuccess and msg are captured as final values.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                RegisterActivity_.super.showRegisterResult(isSuccess, msg);
            }

        });
    }

    @Override
    public void hideLoading() {
        // Returns immediately, and the base hideLoading runs later on the UI thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                RegisterActivity_.super.hideLoading();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous static notifier is saved here and restored after super.onCreate, so only
        // registrations made inside initialize attach to viewNotifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate, so the base onCreate runs with all view fields still null.
        setContentView(R.layout.activity_register);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Calling notifyViewChanged after the content is in place lets onViewChanged find the new
        // views. Every overload repeats this.
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    /**
     * HasViews wants a plain View findViewById; since API 26 the Activity one is generic, so it
     * is restated here.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public IntentBuilder(Context context) {
            super(context, RegisterActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment, then the framework fragment, and otherwise falls back to
            // the base builder starting the activity from its Context.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
