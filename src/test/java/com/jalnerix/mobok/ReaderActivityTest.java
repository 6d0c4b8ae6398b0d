/*
 * Opens ReaderActivity on story 1 from the stub server and checks what its autoplay puts in the
 * paragraph list. Tests cover a first chapter, moving on to chapter 2 through the story page and
 * RedirectActivity, rating from the end row, and an end row for a story without an author. play
 * sets the play speed, builds the reader with the story and chapter in its intent, and waits for
 * an exact row count whose last row has type 50. The controller field is shared by play and
 * closeReader, so each test leaves at most one reader open for teardown.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnerix.adapter.ParagraphAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.entity.Bookmark;
import com.jalnerix.entity.StoryV3;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ServerRule;

/** Reading a two-chapter seed story, fetched as zips from the replacement server, and rating it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Set by play or by the author test. It stays null if a test fails before building a reader,
     * which is why closeReader checks it.
     */
    private ActivityController<ReaderActivity_> controller;

    @After
    public void closeReader() {
        if (controller != null) {
            // Runs pause, stop and destroy in lifecycle order, so the reader gets its shutdown
            // callbacks before the next test.
            controller.pause().stop().destroy();
        }
    }

    /** Opens the reader on a chapter of story 1 and waits for that many rows, the end row last. */
    private ParagraphAdapter2 play(int chapter, int rows) throws Exception {
        // Stored before setup so the reader reads speed 4 when it starts.
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().playSpeed().put(4).apply();
        // Fetches story 1 from the stub server, so the intent carries the chapters as served.
        StoryV3 story = new StoryServiceImpl(RuntimeEnvironment.getApplication()).getStoryInfo(1, "").Data[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity_.class);
        intent.putExtra("EXTRA_STORY", story);
        intent.putExtra("EXTRA_CHAPTER_INDEX", chapter);
        controller = Robolectric.buildActivity(ReaderActivity_.class, intent).setup();
        // The adapter is taken right after setup, before any rows arrive, and is then watched as
        // autoplay fills it.
        ParagraphAdapter2 adapter = (ParagraphAdapter2) controller.get().canvasList.getAdapter();

        // autoplay adds one row per paragraph from a background thread, then the end row
        shadowOf(Looper.getMainLooper()).idle();
        // settle only waits for at least rows items, and the equality check then rejects extra
        // rows. For play(1, 4), the rows are three paragraphs at indexes 0 to 2 and the end row at
        // index 3.
        HomeActivityV3Test.settle(() -> adapter.getItemCount() >= rows);
        assertEquals(rows, adapter.getItemCount());
        assertEquals(50, adapter.getParagraph(rows - 1).Type);
        return adapter;
    }

    @Test
    public void openingAChapterPlaysItsParagraphsToTheEnd() throws Exception {
        ParagraphAdapter2 adapter = play(1, 4);
        assertEquals("11:58 pm. The station is empty.", adapter.getParagraph(0).Content);
        assertEquals("Who is this? How did you get my number?", adapter.getParagraph(1).Content);
        assertTrue(adapter.getParagraph(1).IsMajorRole);
        assertEquals("I am on the last train. It is still moving.", adapter.getParagraph(2).Content);
    }

    @Test
    public void readingAgainGoesOnWithTheNextChapter() throws Exception {
        // Reads chapter 1 to its end first, so the story page's read button offers chapter 2.
        play(1, 4);
        controller.get().onBackPressed();
        StoryV3 story = new StoryServiceImpl(RuntimeEnvironment.getApplication()).getStoryInfo(1, "").Data[0];
        Intent detail = StoryDetailListActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get();
        detail.putExtra("EXTRA_STORY", story);
        StoryDetailListActivity_ page = Robolectric.buildActivity(StoryDetailListActivity_.class, detail).setup().get();
        page.readStoryButton.performClick();
        // The read button goes through RedirectActivity, whose intent already names chapter 2.
        // RedirectActivity passes the same index on to the reader it starts.
        Intent redirect = shadowOf(page).getNextStartedActivity();
        assertEquals(2, redirect.getIntExtra("EXTRA_CHAPTER_INDEX", 0));
        Intent reader = HomeActivityV3Test.nextScreen(Robolectric.buildActivity(RedirectActivity_.class, redirect).setup().get());
        assertEquals(2, reader.getIntExtra("EXTRA_CHAPTER_INDEX", 0));

        // Chapter 2 gives two paragraphs plus the end row.
        ParagraphAdapter2 adapter = play(2, 3);
        assertEquals("The doors never open.", adapter.getParagraph(0).Content);
        // the worker writes the bookmark after the end row shows: wait until it reads finished
        HomeActivityV3Test.settle(() -> {
            try {
                return new StoryStorage(controller.get(), 1).loadBookmark().finished;
            } catch (java.io.IOException e) {
                // A bookmark that can't be read yet counts as not finished, so settle keeps
                // polling instead of failing.
                return false;
            }
        });
    }

    @Test
    public void ratingFromTheEndKeepsTheBookmarkAndShowsOnTheEndCard() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        // Another account rates story 1 first. The reader, opened as Mo below, therefore starts
        // with a nice count of 1.
        assertTrue(api.rateStoryWithScore(api.login("Ada", "reader456").Data.Token, 1, 1, 1).Result);
        // Stores Mo's token, so the reader and the evaluate screen call the server as Mo.
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(api.login("Mo", "reader123").Data.Token).apply();
        final ParagraphAdapter2 adapter = play(1, 4);
        // Waits for the reader to load the story's counts, including the earlier rating.
        HomeActivityV3Test.settle(() -> adapter.story.NiceRateCount == 1);

        // The vote text on the end card starts EvaluateActivity, which is built by hand from the
        // captured intent.
        controller.get().voteText.performClick();
        Intent vote = shadowOf(controller.get()).getNextStartedActivity();
        EvaluateActivity_ evaluate = Robolectric.buildActivity(EvaluateActivity_.class, vote).setup().get();
        evaluate.goodButton.performClick();
        HomeActivityV3Test.settle(() -> evaluate.resultLayout.getVisibility() == View.VISIBLE);
        // The bookmark as the evaluate screen left it: rated is set while finished stays false.
        Bookmark bookmark = new StoryStorage(evaluate, 1).loadBookmark();
        assertTrue(bookmark.rated);
        assertEquals(false, bookmark.finished);

        // Even a cancelled result makes the reader reload the story. This shows as the nice count
        // reaching 2 and Rate becoming 1.
        shadowOf(controller.get()).receiveResult(vote, Activity.RESULT_CANCELED, null);
        HomeActivityV3Test.settle(() -> adapter.story.NiceRateCount == 2);
        assertEquals(1, adapter.story.Rate);
        // the end row, bound again with the reloaded counts, still lists the author's stories
        shadowOf(Looper.getMainLooper()).idle();
        // Position 3 is chapter 1's end row. The idle above lets the list lay it out, so its view
        // holder exists.
        RecyclerView strip = (RecyclerView) controller.get().canvasList.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.lvReaderStory);
        assertEquals(adapter.shortStories.size(), strip.getAdapter().getItemCount());
        controller.get().onBackPressed();
        // After leaving the reader, the stored bookmark holds rateValue 1.
        assertEquals(1, new StoryStorage(evaluate, 1).loadBookmark().rateValue);
    }

    @Test
    public void theEndRowOfAStoryWithoutAnAuthorStillOffersTheFollowCard() throws Exception {
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().playSpeed().put(4).apply();
        StoryV3 story = new StoryServiceImpl(RuntimeEnvironment.getApplication()).getStoryInfo(1, "").Data[0];
        // Clears the author on the copy put into the intent, so the end row is bound with no
        // author.
        story.Author = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity_.class);
        intent.putExtra("EXTRA_STORY", story);
        intent.putExtra("EXTRA_CHAPTER_INDEX", 1);
        controller = Robolectric.buildActivity(ReaderActivity_.class, intent).setup();
        final ParagraphAdapter2 adapter = (ParagraphAdapter2) controller.get().canvasList.getAdapter();
        // Three paragraphs plus the end row, as in play(1, 4).
        HomeActivityV3Test.settle(() -> adapter.getItemCount() == 4);

        // Lets the list lay out, so the view holder at position 3 is not null.
        shadowOf(Looper.getMainLooper()).idle();
        View end = controller.get().canvasList.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.VISIBLE, end.findViewById(R.id.btn_follow).getVisibility());
    }
}
