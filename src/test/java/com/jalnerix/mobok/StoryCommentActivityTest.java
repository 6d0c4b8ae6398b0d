/*
 * Tests the story comment screen against the stub server held by ServerRule. Each test logs in
 * through StoryServiceImpl and stores the token and nickname in AppPreferences before the activity
 * is built, so the page acts as Mo. crashOfLike is shared with StoryDetailListActivityTest. It
 * swaps the default uncaught-exception handler, clicks a like, then queues a marker task on the
 * same serial executor and waits for it, so the like's work is done when it returns. settle and
 * rowOf come from the other test classes.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static com.jalnerix.mobok.StoryDetailListActivityTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentItem;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.androidannotations.api.BackgroundExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

/** The comment list of a story: a posted comment is listed, an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class StoryCommentActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Taps a comment's like and waits for the request; returns what reached the default
     * uncaught-exception handler, which on a device ends the app.
     */
    static Throwable crashOfLike(View agree) throws Exception {
        // Holds what any thread threw while the like ran; it stays null when nothing crashed.
        final AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
        // Saved so the finally block can put it back; otherwise later tests would keep recording
        // into this handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                crash.set(e);
            }
        });
        try {
            agree.performClick();
            // The like runs on the serial "commentOperate", so this task runs after it.
            final AtomicBoolean likeDone = new AtomicBoolean();
            // Zero delay and the serial name "commentOperate" queue this marker behind the like's
            // task, so likeDone turning true means the like has run.
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "commentOperate") {
                public void execute() {
                    likeDone.set(true);
                }
            });
            settle(new Callable<Boolean>() {
                public Boolean call() {
                    return likeDone.get();
                }
            });
        } finally {
            // Restored even when the click or the wait throws.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        return crash.get();
    }

    @Test
    public void aLikeThatCannotReachTheServerLeavesTheCommentAsItWas() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String mo = api.login("Mo", "reader123").Data.Token;
        // Posted before the page is built, so the comment is part of the page's first load.
        api.postStoryComment(mo, 3, "猫会打字了");
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();
        Intent intent = StoryCommentActivity_.createBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_STORY", api.getStoryInfo(3, "").Data[0]);
        final StoryCommentActivity_ page = Robolectric.buildActivity(StoryCommentActivity_.class, intent).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(page.commentList.getAdapter(), "猫会打字了") >= 0;
            }
        });
        ListAdapter rows = page.commentList.getAdapter();
        // The same Comment object the adapter's item holds, so any local change to IsLiked would
        // show here.
        Comment comment = ((CommentItem) rows.getItem(rowOf(rows, "猫会打字了"))).UserComment;
        // With the server gone the like request fails, which is the case under test.
        server.stop();
        // getView with a null convertView builds a fresh row bound to that comment, and its like
        // area is clicked.
        assertNull(crashOfLike(rows.getView(rowOf(rows, "猫会打字了"), null, page.commentList).findViewById(R.id.layout_agree)));
        assertFalse(comment.IsLiked);
    }

    @Test
    public void postedCommentIsListedAndAnEmptyOneRefused() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String mo = api.login("Mo", "reader123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();
        Intent intent = StoryCommentActivity_.createBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_STORY", api.getStoryInfo(3, "").Data[0]);
        final StoryCommentActivity_ page = Robolectric.buildActivity(StoryCommentActivity_.class, intent).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return page.commentList.getAdapter() != null;
            }
        });

        page.findViewById(R.id.layout_story_detail_write_comment).performClick();
        // With no text the send button starts disabled, so the click that follows must do nothing.
        assertFalse(page.sendButton.isEnabled());
        page.sendButton.performClick();
        // Whitespace-only input is expected to be refused with the send-failed toast.
        page.inputEdit.setText("  ");
        page.sendButton.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return page.getString(R.string.info_send_comment_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server must still hold no comment on story 3 after both refused attempts.
        assertEquals(0, api.getStoryComments(mo, 3, 1, 10, 3).Data.Comments.length);

        page.inputEdit.setText("猫会打字了");
        page.sendButton.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(page.commentList.getAdapter(), "猫会打字了") >= 0;
            }
        });
        // Exactly one comment shows that only the non-blank text was posted.
        assertEquals(1, api.getStoryComments(mo, 3, 1, 10, 3).Data.Comments.length);
    }
}
