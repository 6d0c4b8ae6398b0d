/*
 * Builds the activity's intent with a URL extra and a title extra, then runs the activity through
 * setup. It checks that the WebView nested in webView was asked to load that URL and that the
 * title extra became the activity title. Finally it expects back to finish the activity.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The announcement page as the home feed opens it; on a JVM the X5 view runs on the system WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheAnnouncementAndBackCloses() {
        Intent intent = WebViewActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get();
        // Robolectric's WebView shadow only records the URL given to loadUrl and fetches nothing,
        // so no server needs to answer at this address.
        intent.putExtra("EXTRA_URL", "http://127.0.0.1:1/games/1.html");
        intent.putExtra("EXTRA_TITLE", "公告");
        WebViewActivity_ activity = Robolectric.buildActivity(WebViewActivity_.class, intent).setup().get();
        // The cast needs the first child of webView to be an android.webkit.WebView; any other
        // child makes the test fail with ClassCastException.
        android.webkit.WebView system = (android.webkit.WebView) activity.webView.getChildAt(0);
        assertEquals("http://127.0.0.1:1/games/1.html", shadowOf(system).getLastLoadedUrl());
        assertEquals("公告", activity.getTitle().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
