/*
 * Shows the page of a LinkData passed in the intent in an X5 WebView with JavaScript and DOM
 * storage on, and puts the link's title in the header. Load progress from the chrome client fills
 * the bar. The bar hides at 100 or when the client reports the page finished. Back steps through
 * the page history before the screen closes.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnerix.entity.LinkData;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Opens a link card from a story (EXTRA_LINK, a LinkData): its title on top, the page with a
 * loading bar below.
 */
public class LinkPageActivity extends Activity {

    ProgressBar progressBar;
    WebView webView;
    TextView titleView;
    ImageView refreshButton;
    ImageView goBackButton;

    /**
     * Needs the views bound and EXTRA_LINK present, since both are dereferenced at once.
     */
    void initWebView() {
        LinkData link = (LinkData) getIntent().getParcelableExtra("EXTRA_LINK");
        titleView.setText(link.title);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every followed link loads in this same view; returning true keeps the WebView
                // from loading it a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressVisible(false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                updateProgress(progress);
            }
        });
        // Resets the bar to 0 and shows it, so it fills from empty for the first load.
        setProgressVisible(true);
        webView.loadUrl(link.url);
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
        goBack();
    }

    void refreshPage() {
        setProgressVisible(true);
        webView.reload();
    }

    void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // Only hides the bar; showing it again is left to setProgressVisible.
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setProgress(0);
        }
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
