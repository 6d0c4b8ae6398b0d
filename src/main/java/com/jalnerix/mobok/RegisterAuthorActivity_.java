/*
 * Binds RegisterAuthorActivity's preferences, story service and form views, and reroutes calls by
 * thread. showMessage is posted to the main looper, while submitAuthorRequest and onAuthorResult
 * run as BackgroundExecutor tasks. onCreate makes this instance's notifier current, runs
 * initialize and the base onCreate, restores the old notifier, then sets the request-author
 * layout. The setContentView override then calls onViewChanged, which assigns the view fields,
 * attaches the back and register handlers, and calls afterViews. IntentBuilder can start the
 * activity from a Context or a support Fragment.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Extends RegisterAuthorActivity by wiring views and listeners. showMessage is posted to the UI
 * thread, while submitAuthorRequest and onAuthorResult go through BackgroundExecutor.
 */
public final class RegisterAuthorActivity_ extends RegisterAuthorActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Created with the main looper, so showMessage always runs its base method on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IntentBuilder newBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Keeps the support Fragment so that startForResult hands the result back to that fragment.
     */
    public static IntentBuilder newBuilder(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    /**
     * Reads no string resources. It only sets userManager and storyApi, before super.onCreate
     * needs them.
     */
    private void initialize(Bundle savedInstanceState) {
        userManager = new AppPreferences(this);
        // Registers with whichever notifier is current, which onCreate has set to viewNotifier.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener)this);
        storyApi = new StoryServiceImpl(this);
    }

    @Override
    public void showMessage(final String msg) {
        // Callers get control back at once, and the base showMessage runs later on the UI thread.
        // msg is final so the Runnable can capture it.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                RegisterAuthorActivity_.super.showMessage(msg);
            }

        });
    }

    @Override
    public void submitAuthorRequest(final String nickname, final String password, final String qq) {
         // The base method runs in a Task given to BackgroundExecutor, and Throwables go to the default
         // uncaught-exception handler.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // nickname, password and qq are passed to the base method as the caller gave
                    // them, captured as final values.
                    RegisterAuthorActivity_.super.submitAuthorRequest(nickname, password, qq);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread() ,exception);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Each view is cast to the base class field's type. A missing id leaves that field null.
        passwordLayout = ((RelativeLayout) viewFinder.findViewById(R.id.passwordLayout));
        goBackButton = ((ImageView) viewFinder.findViewById(R.id.btn_Go_back));
        passwordEdit = ((EditText) viewFinder.findViewById(R.id.edtPassword));
        nicknameEdit = ((EditText) viewFinder.findViewById(R.id.edtNickname));
        registerButton = ((Button) viewFinder.findViewById(R.id.btnRegister));
        errorMsgText = ((TextView) viewFinder.findViewById(R.id.tvErrorMsg));
        nicknameLayout = ((RelativeLayout) viewFinder.findViewById(R.id.nicknameLayout));
        qqEdit = ((EditText) viewFinder.findViewById(R.id.edtQQ));
        // Listeners are attached only to views that exist, so a layout without one of these
        // buttons skips that listener.
        if (goBackButton != null) {
            goBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterAuthorActivity_.this.onGoBackClick();
                }

            });
        }
        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterAuthorActivity_.this.onRegisterClick();
                }

            });
        }
        // Called after all eight fields are assigned, so the base class sees them all.
        afterViews();
    }

    @Override
    public void onAuthorResult(final String errorMessage) {
         // Unlike showMessage, this is not posted to the UI thread. It goes through BackgroundExecutor with the
         // same exception forwarding.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // Any Throwable here is reported through the default uncaught-exception
                    // handler, as in submitAuthorRequest.
                    RegisterAuthorActivity_.super.onAuthorResult(errorMessage);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread() ,exception);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in viewNotifier only while initialize and the base onCreate run, then restores the
        // previous static notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the layout is set after super.onCreate, the view fields stay null until this
        // call reaches onViewChanged.
        setContentView(R.layout.activity_request_author);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the content is replaced, so any later setContentView call rebinds the
        // views and runs afterViews again.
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

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public IntentBuilder(Context context) {
            super(context, RegisterAuthorActivity_.class);
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            // getActivity() is read here, so the fragment should be attached before the builder is
            // created.
            super(supportFragment.getActivity(), RegisterAuthorActivity_.class);
            supportFragment_ = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Prefers a fragment when one is set, so the result returns to it. Otherwise it falls
            // back to the base builder's Context.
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
