/*
 * Tests the end-of-story screen with the first story of Mo's list and chapter index 1. Collecting
 * must make the story show in Mo's favorites on the server. Replay must start the reader at the
 * same chapter and finish the screen. Without EXTRA_STORY the screen must finish right away.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.FavoriteStory;
import com.jalnerix.entity.Story;
import com.jalnerix.entity.TokenAndAvatarUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** Collecting a story on the end-of-story screen, then replaying it in the reader. */
@RunWith(RobolectricTestRunner.class)
public class ThereIsMoreActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void collectAddsTheFavoriteAndReplayOpensTheReader() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        TokenAndAvatarUrl account = api.login("Mo", "reader123").Data;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(account.Token).nickname().put(account.Nickname).apply();
        Story story = api.getStoryList(account.Token, 1, 10).Data.Stories[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThereIsMoreActivity_.class);
        intent.putExtra("EXTRA_STORY", story);
        intent.putExtra("EXTRA_CHAPTER_INDEX", 1);
        ThereIsMoreActivity_ activity = Robolectric.buildActivity(ThereIsMoreActivity_.class, intent).setup().get();

        activity.collectButton.performClick();
        FavoriteStory[] favorites = api.getFavoriteStories(account.Token).Data;
        // Polls for up to 400 rounds of 25 ms, about 10 s of real time, idling the main looper
        // each round so the collect callback can run. It stops at the first favorite; if none
        // arrives, favorites[0] throws.
        for (int i = 0; i < 400 && favorites.length == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            favorites = api.getFavoriteStories(account.Token).Data;
        }
        assertEquals(story.Index, favorites[0].Index);

        activity.findViewById(R.id.btnReplay).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity_.class.getName(), started.getComponent().getClassName());
        // The default of -1 differs from the expected 1, so a missing extra fails.
        assertEquals(1, started.getIntExtra("EXTRA_CHAPTER_INDEX", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAStoryTheScreenCloses() {
        // Built with no intent, so EXTRA_STORY is absent.
        ThereIsMoreActivity_ activity = Robolectric.buildActivity(ThereIsMoreActivity_.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
