/*
 * Starts RedirectActivity with story 1 and chapter index -1, then waits for it to fetch the
 * chapter package and start the reader. Before each test, DownloadService's private static
 * cacheStatusMap is set to null by reflection. The test then polls the started-activity queue. It
 * checks that the reader gets the story's first chapter index, that StoryStorage holds that
 * chapter's paragraphs, and that the activity shows the title and finishes.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalnerix.api.DownloadService;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.entity.StoryV3;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** From the story page's read button: the chapter package is fetched, then the reader opens. */
@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void startServer() throws Exception {
        // DownloadService keeps its downloads in statics, which outlive an earlier test's files.
        Field downloads = DownloadService.class.getDeclaredField("cacheStatusMap");
        downloads.setAccessible(true);
        // A static field takes null as its instance; the map itself becomes null rather than
        // empty.
        downloads.set(null, null);
    }

    @Test
    public void downloadsTheChapterAndOpensTheReader() throws Exception {
        StoryV3 story = new StoryServiceImpl(RuntimeEnvironment.getApplication()).getStoryInfo(1, "").Data[0];
        Intent intent = RedirectActivity_.newBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_STORY", story);
        // With -1, the chapter is left to the activity; the assertions below expect the first
        // chapter's Index.
        intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
        final RedirectActivity_ activity = Robolectric.buildActivity(RedirectActivity_.class, intent).setup().get();
        Intent next = null;
        // Polls up to 400 times at 25 ms each, about ten seconds. Each pass idles the main looper
        // so work posted from the download runs.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ReaderActivity_.class.getName(), next.getComponent().getClassName());
        int chapter = story.Chapters[0].Index;
        assertEquals(chapter, next.getIntExtra("EXTRA_CHAPTER_INDEX", -1));
        // The chapter's paragraphs must already be stored when the reader is started.
        assertTrue(new StoryStorage(activity, 1).hasParagraphs(chapter));
        assertEquals(story.Title, activity.titleText.getText().toString());
        assertTrue(activity.kaiMuci0Text.getText().length() > 0);
        // finish() follows startActivity on the same worker thread
        HomeActivityV3Test.settle(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
