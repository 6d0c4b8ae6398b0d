/*
 * Extends LinkPageActivity to bind its progress bar, web view, title and two buttons, and to move
 * progress updates onto the main thread. onCreate registers the activity on its own
 * OnViewChangedNotifier before super.onCreate and sets the layout afterwards. setContentView then
 * notifies, and onViewChanged assigns the fields, wires the back and refresh buttons and calls
 * initWebView. updateProgress and setProgressVisible post to one main-looper handler, and
 * createBuilder returns a builder for starting this screen.
 */
package com.jalnerix.mobok;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LinkPageActivity_
    extends LinkPageActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that both updateProgress and setProgressVisible post through.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * The builder's intent targets LinkPageActivity_, so the bindings and thread dispatch here
     * apply to the started screen.
     */
    public static LinkPageActivity_.LinkPageActivityBuilder createBuilder(Context context) {
        return new LinkPageActivity_.LinkPageActivityBuilder(context);
    }

    /**
     * Called before super.onCreate while this activity's notifier is installed, so the
     * registration lands there.
     */
    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void updateProgress(final int progress) {
        // Callable from any thread; progress is captured per call and posts run in call order, so
        // calls with 30 and then 80 leave the base method last seeing 80.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LinkPageActivity_.super.updateProgress(progress);
            }

        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Fields are assigned only here; the layout must declare webView_link_page as the imported
        // smtt WebView class, or the cast throws.
        progressBar = ((ProgressBar) finder.findViewById(R.id.load_link_readProgress));
        webView = ((WebView) finder.findViewById(R.id.webView_link_page));
        titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        refreshButton = ((ImageView) finder.findViewById(R.id.img_refresh_link));
        goBackButton = ((ImageView) finder.findViewById(R.id.btn_Go_back));
        {
            // The back and refresh listeners attach only when their views exist.
            View view = finder.findViewById(R.id.btn_Go_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LinkPageActivity_.this.goBack();
                    }

                });
            }
        }
        {
            View view = finder.findViewById(R.id.img_refresh_link);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LinkPageActivity_.this.refreshPage();
                    }

                });
            }
        }
        // Runs after webView and the other fields are assigned, so initWebView can use them.
        initWebView();
    }

    @Override
    public void setProgressVisible(final boolean visible) {
        // Shares one queue with updateProgress, so visibility and progress updates apply in call
        // order.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LinkPageActivity_.super.setProgressVisible(visible);
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during initialization go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored after the base onCreate, so its registrations also land on this activity's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the fields are null while the base onCreate runs.
        setContentView(R.layout.activity_link_page);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the back key is routed to onBackPressed here
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        // Always reached, so on old levels back also reaches the base handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // notifyViewChanged passes this activity as the finder, so onViewChanged looks views up
        // through findViewById below.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // The lookup that onViewChanged uses through the HasViews finder.
        return super.findViewById(id);
    }

    public static class LinkPageActivityBuilder
        extends ActivityIntentBuilder<LinkPageActivity_.LinkPageActivityBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment activityFragment;

        public LinkPageActivityBuilder(Context context) {
            super(context, LinkPageActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Support fragment first, then framework fragment, otherwise the context given to the
            // constructor starts the activity.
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
