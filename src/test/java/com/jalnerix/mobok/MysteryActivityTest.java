/*
 * Builds the mystery screen, which fetches a random published story and hands it to the story
 * detail screen before finishing.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalnerix.entity.StoryV3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

/** The mystery card: a random published story is fetched and its story page opened. */
@RunWith(RobolectricTestRunner.class)
public class MysteryActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void opensTheStoryPageOfARandomStory() throws Exception {
        MysteryActivity_ activity = Robolectric.buildActivity(MysteryActivity_.class).setup().get();
        Intent next = null;
        // Polls directly instead of through settle: up to 400 rounds, each sleeping 25 ms, idling
        // the looper and taking any started intent.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(StoryDetailListActivity_.class.getName(), next.getComponent().getClassName());
        StoryV3 story = next.getParcelableExtra("EXTRA_STORY");
        assertTrue(story.Title.length() > 0);
        // The default here is 0, so reading -1 shows the screen set the chapter index extra
        // itself.
        assertEquals(-1, next.getIntExtra("EXTRA_CHAPTER_INDEX", 0));
        assertTrue(activity.isFinishing());
    }
}
