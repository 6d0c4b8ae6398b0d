/*
 * Tests the view history. Mo logs two view records and Ada one. The list must show only Mo's two,
 * with the later-logged one, story 3, first. Tapping an item must start StoryDetailActivity, and
 * the page built from that intent must load its title.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Story;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The view history lists the stories the reader opened, latest first; a tap opens the story page. */
@RunWith(RobolectricTestRunner.class)
public class ViewHistoryActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void listsTheViewedStoriesAndOpensOne() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String mo = api.login("Mo", "reader123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();
        assertTrue(api.logViewHistory(1, "device", "Mo", 1, 1, 2, 0).Result);
        assertTrue(api.logViewHistory(1, "device", "Mo", 3, 1, 1, 0).Result);
        // Ada's record must not appear in Mo's history.
        assertTrue(api.logViewHistory(1, "device", "Ada", 2, 1, 1, 0).Result);

        ViewHistoryActivity_ history = Robolectric.buildActivity(ViewHistoryActivity_.class).setup().get();
        assertEquals("浏览历史", history.getTitle().toString());
        final ListView list = history.listView;
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // Two rows: Ada's record is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(3, ((Story) list.getAdapter().getItem(0)).Index);
        assertEquals("The Last Train", ((Story) list.getAdapter().getItem(1)).Title);

        // Position 1 is the older record, the story titled "The Last Train".
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(StoryDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // Built from the started intent, so the page gets exactly the extras the list passed.
        final StoryDetailActivity_ page = Robolectric.buildActivity(StoryDetailActivity_.class, detail).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return page.titleView.length() > 0;
            }
        });
        assertEquals("The Last Train", page.titleView.getText().toString());
    }
}
