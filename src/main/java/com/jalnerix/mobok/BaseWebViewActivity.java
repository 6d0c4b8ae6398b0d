/*
 * Loads the URL from EXTRA_URL into a WebView with JavaScript and DOM storage on, and uses
 * EXTRA_TITLE as the window title when given. The on-screen back control and the system Back both
 * go through goBack, which walks the page history before closing. onDestroy detaches the view from
 * webViewHolder before destroying it.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.widget.FrameLayout;

import com.jalnerix.api.StoryApi;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Full-screen page (announcements, games) from EXTRA_URL; links open in the same view and Back
 * steps back through its history before closing.
 */
public class BaseWebViewActivity extends Activity {

    StoryApi storyService;

    WebView webView;
    FrameLayout webViewHolder;

    void setupViews() {
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        if (title != null) {
            setTitle(title);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The wide viewport with overview mode scales pages laid out for wider screens to fit this
        // one.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("EXTRA_URL"));
    }

    void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system Back uses the same history-first rule as the on-screen control.
        goBack();
    }

    @Override
    protected void onDestroy() {
        // The view is taken out of its holder before it is destroyed.
        webViewHolder.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
