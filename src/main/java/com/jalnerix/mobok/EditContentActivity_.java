/*
 * Subclass of EditContentActivity that binds the content editor's views and moves two base methods
 * onto the threads they need. onCreate registers this activity with its own OnViewChangedNotifier
 * while the base onCreate runs, then sets the layout. The setContentView overloads notify
 * onViewChanged, which fills contentEdit, attaches the back and confirm click handlers and calls
 * initViews. loadContent runs the base method in the background after a short delay, and
 * updateContent posts the base method to the main thread, so content loaded off the UI thread can
 * be shown through it.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditContentActivity_
    extends EditContentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Must be the current notifier while onCreate registers this activity, so that the later
     * setContentView notification reaches onViewChanged.
     */
    private final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EditContentIntentBuilder intent(Context context) {
        return new EditContentIntentBuilder(context);
    }

    private void bindActivityHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void loadContent() {
        // The task waits 200 ms and then runs the base loadContent on a background thread. The
        // method itself returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 200, "") {


            @Override
            public void execute() {
                try {
                    EditContentActivity_ .super.loadContent();
                } catch (Throwable localThrowable) {
                    // Errors go to the default uncaught-exception handler instead of ending
                    // silently in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }

        });
    }

    @Override
    public void updateContent() {
        // Background code such as loadContent's can call this, and the base update still runs on
        // the UI thread after the current message has finished.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                EditContentActivity_ .super.updateContent();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in activityHelper, register, run the base onCreate, then restore the previous
        // notifier. setContentView comes last, so the view fields are null during the base
        // onCreate.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        bindActivityHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        setContentView(R.layout.activity_edit_content);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first press of the back key (repeat count 0) calls onBackPressed. On any
        // SDK the event is still passed to the superclass.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(layoutId);
        // Each setContentView variant triggers onViewChanged, so the fields follow whatever layout
        // is current.
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        activityHelper.notifyViewChanged(this);
    }

    /**
     * HasViews wants a plain View findViewById; since API 26 the Activity one is generic, so it
     * is restated here.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // contentEdit stays null if the layout has no edt_content. The back and confirm handlers
        // are likewise attached only to views that exist.
        contentEdit = ((EditText) finder.findViewById(R.id.edt_content));
        View view_back = finder.findViewById(R.id.img_back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            });
        }
        View view_confirm = finder.findViewById(R.id.tv_confirm);
        if (view_confirm!= null) {
            view_confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    confirm();
                }

            });
        }
        // Runs after binding, so initViews sees the field and both handlers in place.
        initViews();
    }

    public static class EditContentIntentBuilder
        extends ActivityIntentBuilder<EditContentIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public EditContentIntentBuilder(Context context) {
            super(context, EditContentActivity_.class);
        }

        /**
         * Launches through a held support fragment first, then through a framework fragment, and
         * otherwise through the base builder's context. Whichever launches it receives the result.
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
