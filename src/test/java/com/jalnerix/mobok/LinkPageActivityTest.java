/*
 * Opens the link page with a LinkData extra and checks the title, the URL handed to the WebView,
 * the reload spinner and the back button. The activity is built from the generated builder's
 * intent, and the main looper is idled so posted setup runs before any assertion.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalnerix.entity.LinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A story's link card opened in the link page; on a JVM the X5 view runs on the system WebView. */
@RunWith(RobolectricTestRunner.class)
public class LinkPageActivityTest {

    @Test
    public void showsTheLinkAndReloads() {
        LinkData link = new LinkData();
        link.title = "番外篇";
        // Robolectric's WebView records the loaded URL without fetching it, so the address only
        // has to match the later assertion.
        link.url = "http://127.0.0.1:1/extra.html";
        Intent intent = LinkPageActivity_.createBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_LINK", link);
        LinkPageActivity_ activity = Robolectric.buildActivity(LinkPageActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("番外篇", activity.titleView.getText().toString());
        // The page's web view wraps a system WebView as its first child, and the loaded URL is
        // read from that child's shadow.
        android.webkit.WebView system = (android.webkit.WebView) activity.webView.getChildAt(0);
        assertEquals("http://127.0.0.1:1/extra.html", shadowOf(system).getLastLoadedUrl());
        activity.refreshButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After refresh the progress bar must be showing; the looper is idled first so that work
        // posted by the click has run.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        activity.goBackButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
