/*
 * Opens SearchActivity with the keyword "Mystery" in its intent, as the home feed passes it. It
 * then searches a term the stub server has no match for. waitUntilLoaded idles the main looper and
 * polls until the loading layout is hidden, and each search is checked only after that.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** Searching from a keyword the home feed passes, then from the search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private void waitUntilLoaded(SearchActivity_ activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The loading layout stays visible until the search result is applied, so it marks the end
        // of each request.
        HomeActivityV3Test.settle(() -> activity.loadingLayout.getVisibility() != View.VISIBLE);
    }

    @Test
    public void keywordFromTheFeedIsSearchedAndAnUnknownOneFindsNothing() throws Exception {
        Intent intent = SearchActivity_.createIntent(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_QUERY_CONDITION", "Mystery");
        SearchActivity_ activity = Robolectric.buildActivity(SearchActivity_.class, intent).setup().get();
        waitUntilLoaded(activity);
        assertEquals("Mystery", activity.searchEditText.getText().toString());
        // One list item is not a story, so two matches leave a count of 3; the match text names
        // the same 2.
        assertEquals(2, activity.searchListView.getAdapter().getCount() - 1);
        assertTrue(activity.matchCountText.getText().toString().contains("2"));
        assertEquals(View.VISIBLE, activity.subjectLayout.getVisibility());

        activity.searchEditText.setText("no such story");
        activity.searchButton.performClick();
        waitUntilLoaded(activity);
        assertEquals(View.VISIBLE, activity.noResultLayout.getVisibility());
        // With no results, the empty-state layout shows and the list is hidden.
        assertEquals(View.GONE, activity.searchListView.getVisibility());
    }
}
