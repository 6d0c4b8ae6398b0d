/*
 * Extends BaseWriteCommentActivity to wire its preferences and story service, bind the comment
 * input views and route work between threads. Setting the layout in onCreate fires onViewChanged,
 * which binds the fields, attaches send and cancel clicks, and hooks the comment field so each
 * text change calls updateSendState. setupViews runs last. loadComment, sendComment and the
 * delayed showKeyboard run the base method on BackgroundExecutor, while showResult and clearInput
 * re-post it to the main thread so background work can report back through them.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WriteCommentActivity_ extends BaseWriteCommentActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Main-looper handler through which showResult and clearInput reach the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static WriteCommentActivity_.WriteCommentIntentBuilder intentBuilder(Context context) {
        return new WriteCommentActivity_.WriteCommentIntentBuilder(context);
    }

    private void initDependencies(Bundle bundle) {
        this.sessionManager = new AppPreferences(this);
        // Lands in viewHelper, which onCreate makes current just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.storyService = new StoryServiceImpl(this);
    }

    @Override
    public void loadComment(final String commentId) {
        // Returns at once; a Throwable from the base method is passed to the default uncaught
        // handler instead of being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WriteCommentActivity_.super.loadComment(commentId);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void sendComment(final String commentId, final String content, final String answerCommentId) {
        // The three arguments are captured at call time and handed unchanged to the base method
        // when the worker runs it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WriteCommentActivity_.super.sendComment(commentId, content, answerCommentId);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.focusLayout = (LinearLayout) finder.findViewById(R.id.layout_take_focus);
        this.commentEdit = (EditText) finder.findViewById(R.id.edt_comment_content);
        this.backButton = (ImageView) finder.findViewById(R.id.btn_Go_back);
        this.titleView = (TextView) finder.findViewById(R.id.tvTitle);
        this.sendButton = (TextView) finder.findViewById(R.id.tv_send_comment);
        this.cancelButton = (TextView) finder.findViewById(R.id.tv_cancel_send_comment);
        // Null checks let the layout omit either button without an exception; its listener is then
        // simply missing.
        if (this.sendButton != null) {
            this.sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    submitComment();
                }
            });
        }

        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    cancelInput();
                }
            });
        }

        // Same id as commentEdit, looked up again as a TextView; EditText extends TextView, so the
        // cast holds and the watcher sits on that same input field.
        TextView textView = (TextView) finder.findViewById(R.id.edt_comment_content);
        if (textView != null) {
            textView.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Called for each change to the text, whether typed or set from code, so
                    // updateSendState sees every new content.
                    updateSendState();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }

        // Called after the listeners are attached, so setupViews runs with the views fully wired.
        this.setupViews();
    }

    @Override
    public void showResult(final boolean success, final String message) {
        // Posted so a background sendComment can report its outcome; success and message reach the
        // base method as given.
        this.handler.post(new Runnable() {
            public void run() {
                WriteCommentActivity_.super.showResult(success, message);
            }
        });
    }

    // Runs after a 500 ms delay
    @Override
    public void showKeyboard() {
        // Unlike clearInput and showResult, this goes to BackgroundExecutor, so the base
        // showKeyboard runs on a worker thread once the delay has passed, not on the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {
            @Override
            public void execute() {
                try {
                    WriteCommentActivity_.super.showKeyboard();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void clearInput() {
        // Runs the reset on the main thread; any text change it makes also reaches updateSendState
        // through the watcher.
        this.handler.post(new Runnable() {
            public void run() {
                WriteCommentActivity_.super.clearInput();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewHelper current for the registration in initDependencies; the earlier notifier
        // is put back two lines later.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Set after super.onCreate, so the views are null during the base onCreate; the override
        // below then binds them.
        setContentView(R.layout.activity_write_comment);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies once the content is attached, so onViewChanged looks views up in the new
        // layout.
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

    public static class WriteCommentIntentBuilder
        extends ActivityIntentBuilder<WriteCommentIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public WriteCommentIntentBuilder(Context context) {
            super(context, com.jalnerix.mobok.WriteCommentActivity_.class);
        }

        // Starts through an attached fragment when there is one, so that it receives the result
        @Override
        public void startForResult(int requestCode) {
            // Support fragment first, then platform fragment, else the builder's context starts
            // the activity.
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
