/*
 * Checks the my-stories screen, which lists a local draft followed by the account's published
 * stories. A draft is deleted through its row menu and confirm button, and editing a published
 * story has to leave a local draft copy filled from the server. The second test feeds in a story
 * with no chapters and checks that neither the download layout nor the loading overlay stays up.
 * LocalStoryCache.init runs for the account before any draft is saved or the screen is built.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.nextScreen;
import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LocalStoryCache;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.MyStoryItem;
import com.jalnerix.entity.SimpleChapter;
import com.jalnerix.entity.StoryV3;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** My stories: the author's draft and published stories; a draft is deleted, a published one is fetched for editing. */
@RunWith(RobolectricTestRunner.class)
public class MyStoriesActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Waits for an exact row count rather than a minimum, so it can also tell when a delete has
     * gone through.
     */
    private static void settleOnRows(final ListView list, final int rows) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void listsDraftAndStoriesDeletesTheDraftAndEditsAStory() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String token = api.login("LinQiao", "author123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(token).nickname().put("LinQiao").apply();
        // init comes before getInstance so the draft below is saved in this account's folder,
        // where the screen looks for it.
        LocalStoryCache.init(RuntimeEnvironment.getApplication(), "LinQiao");
        LocalStoryCache cache = LocalStoryCache.getInstance(RuntimeEnvironment.getApplication(), "LinQiao");
        LocalEditStory draft = new LocalEditStory();
        draft.LocalStoryId = "draft1";
        draft.StoryName = "雨夜";
        cache.saveStory(draft);
        // Page 1, size 8, the same list the screen is expected to show after the draft.
        StoryV3[] published = api.getStoryListV3(token, "LinQiao", 1, 8).Data.Stories;

        MyStoriesActivity_ screen = Robolectric.buildActivity(MyStoriesActivity_.class).setup().get();
        ListView list = screen.listView;
        // One draft row plus one row per published story.
        settleOnRows(list, 1 + published.length);
        assertEquals("雨夜", ((MyStoryItem) list.getAdapter().getItem(0)).LocalStory.StoryName);
        assertEquals(published[0].Title, ((MyStoryItem) list.getAdapter().getItem(1)).Story.Title);

        // getView with null inflates a fresh row whose delete menu acts on item 0. The confirm
        // button in the screen then carries out the delete.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_menu_delete).performClick();
        screen.findViewById(R.id.tv_confirm).performClick();
        settleOnRows(list, published.length);
        // The delete removes the draft from the local cache, not only from the list.
        assertEquals(0, cache.loadAllStories().size());

        // With the draft gone, row 0 is the first published story.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_menu_edit).performClick();
        Intent edit = nextScreen(screen);
        assertEquals(PublishStoryActivity_.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the local ID of a new draft, which is loaded back from the cache
        // to check what was copied.
        LocalEditStory copy = cache.loadStory(edit.getStringExtra("EDITOR_STORY_ID"));
        // The copy keeps the server story's Index as MappingStoryId, and its content must have at
        // least one part.
        assertEquals(published[0].Index, copy.MappingStoryId);
        assertEquals(published[0].Title, copy.StoryName);
        assertTrue(copy.StoryContent.size() > 0);
    }

    @Test
    public void editingAStoryWithoutChaptersLeavesNoSpinner() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String token = api.login("LinQiao", "author123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(token).nickname().put("LinQiao").apply();
        LocalStoryCache.init(RuntimeEnvironment.getApplication(), "LinQiao");
        MyStoryItem item = new MyStoryItem();
        item.Story = api.getStoryListV3(token, "LinQiao", 1, 8).Data.Stories[0];
        // An empty chapter array, not null, is the case being checked.
        item.Story.Chapters = new SimpleChapter[0];

        MyStoriesActivity_ screen = Robolectric.buildActivity(MyStoriesActivity_.class).setup().get();
        // Called directly instead of through a row click, so the item can carry the altered story.
        screen.onMyStorySelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.downloadLayout.getVisibility());
        assertEquals(View.GONE, screen.loadingLayout.getVisibility());
    }
}
