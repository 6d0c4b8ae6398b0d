package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Extends RegisterAuthorResultActivity by wiring two listeners. There is no main-thread handler,
 * since no method here is reposted.
 */
public final class RegisterAuthorResultActivity_ extends RegisterAuthorResultActivity implements org.a.a.c.a_2, org.a.a.c.b {

    private final org.a.a.c.c viewNotifier = new org.a.a.c.c();


    public static IntentBuilder newBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Nothing else is prepared before super.onCreate: no resources and no services.
     */
    private void initialize(Bundle savedInstanceState) {
        org.a.a.c.c.a((org.a.a.c.b) this);
    }


    @Override
    public void a(org.a.a.c.a_2 viewFinder) {
        writeStoryText = ((TextView) viewFinder.findViewById(R.id.tv_write_story));
        requestAuthorTipText = ((TextView) viewFinder.findViewById(R.id.tv_request_author_tip));
        // The back button is only held in this local, never in a field. Its listener is attached
        // only when the layout has btn_Go_back.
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
        // Runs after both listeners are attached, so the base class sees a fully wired screen.
        afterViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewNotifier is swapped in only for initialize and super.onCreate; setContentView comes
        // after the restore.
        org.a.a.c.c previousNotifier = org.a.a.c.c.a(viewNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c.a(previousNotifier);
        setContentView(R.layout.activity_request_author_result);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.a((org.a.a.c.a_2) this);
    }

    public static class IntentBuilder
        extends org.a.a.a.a_2<IntentBuilder> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public IntentBuilder(Context context) {
            super(context, RegisterAuthorResultActivity_.class);
        }

        @Override
        public void a(int requestCode) {
            if (supportFragment_!= null) {
                supportFragment_.a(b, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(b, requestCode);
            } else {
                super.a(requestCode);
            }
        }

    }

}
