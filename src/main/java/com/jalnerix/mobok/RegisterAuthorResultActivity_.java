/*
 * Binds RegisterAuthorResultActivity's two text views and its back and write-story click handlers,
 * with no string resources, services or thread rerouting. onCreate makes this instance's notifier
 * current around initialize and the base onCreate, then sets the result layout. The setContentView
 * override fires onViewChanged, which wires the views and then calls afterViews.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterAuthorResultActivity_ extends RegisterAuthorResultActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();


    /**
     * Returns a builder whose intent targets this subclass rather than the base activity.
     */
    public static IntentBuilder newBuilder(Context context) {
        return new IntentBuilder(context);
    }

    private void initialize(Bundle savedInstanceState) {
        // Registration reaches viewNotifier only because onCreate made it the current notifier
        // first.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }


    @Override
    public void onViewChanged(HasViews viewFinder) {
        writeStoryText = ((TextView) viewFinder.findViewById(R.id.tv_write_story));
        requestAuthorTipText = ((TextView) viewFinder.findViewById(R.id.tv_request_author_tip));
        // The back button is looked up into a local variable rather than a field, because only its
        // listener is needed. Wiring is skipped when the layout lacks it.
        View view = viewFinder.findViewById(R.id.btn_Go_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterAuthorResultActivity_.this.onGoBackClick();
                }

            });
        }
        if (writeStoryText != null) {
            writeStoryText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterAuthorResultActivity_.this.onWriteStoryClick();
                }

            });
        }
        // Runs after both text fields are assigned and the listeners are attached.
        afterViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous static notifier is restored after super.onCreate, so later registrations go
        // back to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate, so both view fields are null while it runs. This call fires
        // onViewChanged.
        setContentView(R.layout.activity_request_author_result);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the content changes, so the views are looked up and
        // afterViews runs on each call.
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

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public IntentBuilder(Context context) {
            super(context, RegisterAuthorResultActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Uses a fragment when one is set, so the result returns to that fragment. Otherwise
            // it starts from the builder's Context.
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
