/*
 * Extends BaseWebViewActivity to show a full-screen, untitled page holding a WebView. onCreate
 * applies the window settings and creates the story service before super.onCreate, then sets the
 * layout, which fires onViewChanged to bind the WebView and its holder and call setupViews. When
 * the base class does not consume the action bar home item, it is turned into goBack.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;
import com.jalnerix.api.StoryServiceImpl;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewActivity_ extends BaseWebViewActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public static WebViewActivity_.WebViewIntentBuilder intentBuilder(Context context) {
        return new WebViewActivity_.WebViewIntentBuilder(context);
    }

    // Full-screen window without a title bar
    private void initDependencies(Bundle bundle) {
        // Reaches this activity's viewHelper, because onCreate makes it the current notifier just
        // before calling this method.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Passed as both the flag and the mask.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.storyService = new StoryServiceImpl(this);
        // Window features are accepted only before content is added; requesting one after
        // setContentView throws AndroidRuntimeException, which is why this runs inside onCreate
        // ahead of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The cast requires the view with this id to be the com.tencent.smtt.sdk WebView or a
        // subclass, otherwise it throws ClassCastException.
        this.webView = (WebView) finder.findViewById(R.id.webView);
        this.webViewHolder = (FrameLayout) finder.findViewById(R.id.webViewHolder);
        // Runs only after both fields are assigned, so setupViews can use the WebView and its
        // holder together.
        this.setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        this.initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Runs after the notifier swap is undone; the override below then fires onViewChanged.
        this.setContentView(R.layout.activity_web_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // The base class gets the first chance; the home item is checked only when it returns
        // false.
        if (super.onOptionsItemSelected(item)) {
            retValue = true;
        } else {
            switch (item.getItemId()) {
            // The action bar home button goes back and reports the item consumed; any other item
            // returns false so the platform keeps looking for a handler.
            case android.R.id.home:
                goBack();
                retValue = true;
                break;
            default:
                retValue = false;
                break;
            }
        }

        return retValue;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the content is attached, so the lookups in onViewChanged find the new views.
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

    public static class WebViewIntentBuilder
        extends ActivityIntentBuilder<WebViewIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public WebViewIntentBuilder(Context context) {
            super(context, com.jalnerix.mobok.WebViewActivity_.class);
        }

        // Starts through an attached fragment when there is one, so that it receives the result
        @Override
        public void startForResult(int requestCode) {
            // The support fragment takes precedence over the platform fragment; with neither set,
            // the builder's context starts the activity.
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
