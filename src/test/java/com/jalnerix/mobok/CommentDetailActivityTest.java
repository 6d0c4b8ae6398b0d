/*
 * Drives the comment thread page against the server held by the rule. Each test first uses
 * StoryServiceImpl directly to log in, post a comment on story 2 and read it back, and saves the
 * viewing reader's token and nickname in AppPreferences. It then opens the page through open,
 * which puts the comment, its ID, the type string and story 2's info into the launch Intent. open
 * returns only once the list has rows, so row 0 is the comment itself. listsReply scans the
 * adapter for the reply the second test sends, and the first test stops the server to check a like
 * that fails.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentItem;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** A reply written on the comment page is listed under the comment afterwards. */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

    /**
     * The rule supplies the server that every StoryServiceImpl call and the page talk to; the
     * first test stops it midway.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Checks every row and is true only for a reply row whose reply text equals content. A null
     * adapter yields false, so the check can be polled before the list is set. Every row is cast
     * to CommentItem, so a row of any other type would throw.
     */
    static boolean listsReply(ListAdapter rows, String content) {
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            CommentItem item = (CommentItem) rows.getItem(i);
            if (item.IsReply && content.equals(item.UserReply.Content)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the thread of a comment on story 2 and waits for its rows. */
    private static CommentDetailActivity_ open(StoryServiceImpl api, Comment comment) throws Exception {
        // The extras carry the comment, its ID, a type of "Comment" and story 2's info, which is
        // read here with an empty token.
        Intent intent = CommentDetailActivity_.newIntentBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_COMMENT", comment);
        intent.putExtra("EXTRA_COMMENT_DETAIL_PARAM_ID", comment.ID);
        intent.putExtra("EXTRA_COMMENT_DETAIL_PARAM_TYPE", "Comment");
        intent.putExtra("EXTRA_STORY", api.getStoryInfo(2, "").Data[0]);
        // setup() runs the page from create through resume, so it is live when the wait below
        // starts.
        final CommentDetailActivity_ page = Robolectric.buildActivity(CommentDetailActivity_.class, intent).setup().get();
        // Waits for an adapter with at least one row, so callers can read row 0 at once.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return page.listView.getAdapter() != null && page.listView.getAdapter().getCount() > 0;
            }
        });
        return page;
    }

    @Test
    public void aLikeThatCannotReachTheServerLeavesTheCommentAsItWas() throws Exception {
        // Mo posts the comment, and it is read back as the first of story 2's comments; the
        // arguments 1, 10 and 3 are passed as they stand.
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String mo = api.login("Mo", "reader123").Data.Token;
        assertTrue(api.postStoryComment(mo, 2, "信是谁回的？").Result);
        Comment comment = api.getAllTypeStoryComments(mo, 2, 1, 10, 3).Data.Comments[0];
        // The page is opened with Mo's token and nickname saved in preferences.
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();
        final CommentDetailActivity_ page = open(api, comment);
        // The row object is taken before the server stops, so the last assertion sees whether the
        // failed like changed it in place.
        CommentItem shown = (CommentItem) page.listView.getAdapter().getItem(0);
        // With the server gone, the like request the row sends cannot succeed.
        server.stop();
        // crashOfLike, from the story comment test, is given the agree layout of a freshly built
        // row 0 view, and its result must be null.
        assertNull(StoryCommentActivityTest.crashOfLike(page.listView.getAdapter().getView(0, null, page.listView).findViewById(R.id.layout_agree)));
        // The comment still reads as not liked after the failed request.
        assertFalse(shown.UserComment.IsLiked);
    }

    @Test
    public void replyIsListedUnderTheComment() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        // Ada writes the comment and Mo replies, so the page user is not the comment's author.
        String ada = api.login("Ada", "reader456").Data.Token;
        assertTrue(api.postStoryComment(ada, 2, "信是谁回的？").Result);
        Comment comment = api.getAllTypeStoryComments(ada, 2, 1, 10, 3).Data.Comments[0];
        String mo = api.login("Mo", "reader123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();

        final CommentDetailActivity_ page = open(api, comment);
        // Row 0 is the comment itself.
        assertEquals("信是谁回的？", ((CommentItem) page.listView.getAdapter().getItem(0)).UserComment.Content);

        // Taps the write field first, as a user would, and only then sets the text and sends it.
        page.findViewById(R.id.edt_write_comment).performClick();
        page.inputEdit.setText("是山姆");
        page.sendButton.performClick();
        // Waits until a reply row with the sent text shows in the adapter.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return listsReply(page.listView.getAdapter(), "是山姆");
            }
        });
        // Read back as Ada on the server, the comment's first reply comes from Mo, the nickname
        // saved in preferences.
        assertEquals("Mo", api.getSingleCommentByUser(ada, comment.ID).Data.Replies[0].From.Nickname);
    }
}
