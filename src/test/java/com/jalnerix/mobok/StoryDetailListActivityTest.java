/*
 * Tests the newer story page, fed a StoryV3 read from the stub server. rowOf finds a comment row
 * by its text and is also used by StoryCommentActivityTest; the offline-like test reuses
 * StoryCommentActivityTest.crashOfLike. The comment tests store Mo's token and nickname in
 * AppPreferences before building the page, so likes are made as Mo. The download test does not log
 * in. It clears DownloadService first and records every size text the main thread shows.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListAdapter;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.DownloadService;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentItem;
import com.jalnerix.entity.StoryV3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The story page: info and comments from the server, liking a comment, and the read button. */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailListActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The list position of the comment row with this text, -1 while it is not listed. */
    static int rowOf(ListAdapter rows, String content) {
        // A null adapter counts as empty, giving -1, which lets settle poll before the list
        // exists.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object item = rows.getItem(i);
            // Non-comment items and items without a UserComment are skipped. Comparing with
            // content.equals tolerates a null Content, but content itself must not be null.
            if (item instanceof CommentItem && ((CommentItem) item).UserComment != null
                    && content.equals(((CommentItem) item).UserComment.Content)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aLikeThatCannotReachTheServerLeavesTheCommentAsItWas() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String mo = api.login("Mo", "reader123").Data.Token;
        // Posted before the page is built, so it is part of the first load.
        assertTrue(api.postStoryComment(mo, 1, "末班车好吓人").Result);
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();
        Intent intent = StoryDetailListActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_STORY", api.getStoryInfo(1, "").Data[0]);
        final StoryDetailListActivity_ page = Robolectric.buildActivity(StoryDetailListActivity_.class, intent).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(page.commentList.getAdapter(), "末班车好吓人") >= 0;
            }
        });
        ListAdapter rows = page.commentList.getAdapter();
        Comment comment = ((CommentItem) rows.getItem(rowOf(rows, "末班车好吓人"))).UserComment;
        // The like that follows must fail to reach the server without crashing or flipping
        // IsLiked.
        server.stop();
        assertNull(StoryCommentActivityTest.crashOfLike(rows.getView(rowOf(rows, "末班车好吓人"), null, page.commentList).findViewById(R.id.layout_agree)));
        assertFalse(comment.IsLiked);
    }

    @Test
    public void showsTheStoryAndItsCommentsLikesOneAndOpensTheReader() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        // Ada writes the comment and Mo likes it, so the like counts on someone else's comment
        // that starts with no likes.
        assertTrue(api.postStoryComment(api.login("Ada", "reader456").Data.Token, 1, "末班车好吓人").Result);
        String mo = api.login("Mo", "reader123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();
        StoryV3 story = api.getStoryInfo(1, "").Data[0];
        Intent intent = StoryDetailListActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_STORY", story);
        final StoryDetailListActivity_ page = Robolectric.buildActivity(StoryDetailListActivity_.class, intent).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(page.commentList.getAdapter(), "末班车好吓人") >= 0;
            }
        });
        assertEquals("The Last Train", page.titleText.getText().toString());
        assertEquals(story.Summary, page.summaryText.getText().toString());
        assertEquals("LinQiao", page.authorNameText.getText().toString());

        ListAdapter rows = page.commentList.getAdapter();
        final Comment comment = ((CommentItem) rows.getItem(rowOf(rows, "末班车好吓人"))).UserComment;
        // Clicks the like on a freshly built row. settle then waits until the adapter's own
        // Comment object reports IsLiked.
        rows.getView(rowOf(rows, "末班车好吓人"), null, page.commentList).findViewById(R.id.layout_agree).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return comment.IsLiked;
            }
        });
        // Reading the comment back as Mo confirms the like reached the server: liked, with a count
        // of 1.
        Comment served = api.getSingleCommentByUser(mo, comment.ID).Data;
        assertTrue(served.IsLiked);
        assertEquals(1, served.LikeCount);

        page.readStoryButton.performClick();
        Intent reader = shadowOf(page).getNextStartedActivity();
        assertEquals(RedirectActivity_.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, ((StoryV3) reader.getParcelableExtra("EXTRA_STORY")).Index);
        // The default of 0 differs from the expected -1, so a missing extra fails this check.
        assertEquals(-1, reader.getIntExtra("EXTRA_CHAPTER_INDEX", 0));
    }

    @Test
    public void downloadShowsItsProgressThenDone() throws Exception {
        // Cleared so an earlier download of story 3 cannot make the page start out as done.
        DownloadService.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        StoryV3 story = new StoryServiceImpl(RuntimeEnvironment.getApplication()).getStoryInfo(3, "").Data[0];
        Intent intent = StoryDetailListActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_STORY", story);
        final StoryDetailListActivity_ page = Robolectric.buildActivity(StoryDetailListActivity_.class, intent).setup().get();
        // Waits for the first size text before attaching the watcher, so that text is not recorded
        // as progress.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return page.sizeText.length() > 0;
            }
        });
        // The texts the page shows, as set on the main thread.
        final List<String> shown = new ArrayList<String>();
        page.sizeText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Only main-thread changes count, which also keeps the plain ArrayList written
                // from one thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    shown.add(s.toString());
                }
            }
        });
        page.downloadLayout.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return page.sizeText.getText().toString().equals(page.getString(R.string.offline_done));
            }
        });
        // progress texts came before the done text
        assertTrue(shown.toString(), shown.size() > 1);
    }
}
