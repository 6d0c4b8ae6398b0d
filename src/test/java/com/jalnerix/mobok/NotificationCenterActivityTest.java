/*
 * Checks the message centre against a comment that another account has liked and replied to. The
 * first account posts a comment on story 4 and stores its session, and the second account likes it
 * and then replies. The page is built with one new message and one message in all, and has to list
 * both notifications. Tapping the reply must open the comment detail screen for that comment.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.nextScreen;
import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentItem;
import com.jalnerix.entity.NotificationBindItem;
import com.jalnerix.entity.StoryV3;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The message centre lists another user's like and reply, and a tap opens the comment the reply answers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void listsTheReplyAndATapOpensTheComment() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String mo = api.login("Mo", "reader123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();
        // The comment is read back to get its ID, since the like and the reply both need it.
        assertTrue(api.postStoryComment(mo, 4, "雕像动了").Result);
        Comment comment = api.getStoryComments(mo, 4, 1, 10, 3).Data.Comments[0];
        String ada = api.login("Ada", "reader456").Data.Token;
        assertTrue(api.likeComment(ada, comment.ID).Result);
        // One like and one reply are the two notifications the page must list.
        assertTrue(api.postCommentReply(ada, comment.ID, "我也看见了").Result);

        Intent intent = NotificationCenterActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("EXTRA_NEW_MESSAGE_NUM", 1).extra("EXTRA_ALL_MESSAGE_NUM", 1).get();
        final NotificationCenterActivity_ page = Robolectric.buildActivity(NotificationCenterActivity_.class, intent).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows alone are not enough: the loading overlay must also be hidden before
                // the rows count as final.
                return page.listView.getAdapter() != null && page.listView.getAdapter().getCount() == 2
                        && !HomeActivityV3Test.loadingShown(page);
            }
        });
        // Row 0 is expected to be the reply: its sender and text are checked on the bound item.
        NotificationBindItem item = (NotificationBindItem) page.listView.getAdapter().getItem(0);
        assertEquals("Ada", item.Notification.data.Who.Nickname);
        assertEquals("我也看见了", item.Notification.data.Content);
        // The like is checked on the rendered title instead, so the row's view is built from row
        // 1.
        View like = page.listView.getAdapter().getView(1, null, page.listView);
        String title = ((TextView) like.findViewById(R.id.tv_notification_title)).getText().toString();
        assertTrue(title, title.startsWith("Ada") && title.endsWith("赞了你的评论"));

        page.listView.performItemClick(null, 0, 0);
        Intent detail = nextScreen(page);
        assertEquals(CommentDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // The intent must mark the detail as a Reply and carry story 4, the story the comment was
        // posted on.
        assertEquals("Reply", detail.getStringExtra("EXTRA_COMMENT_DETAIL_PARAM_TYPE"));
        assertEquals(4, ((StoryV3) detail.getParcelableExtra("EXTRA_STORY")).Index);
        final CommentDetailActivity_ opened = Robolectric.buildActivity(CommentDetailActivity_.class, detail).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // The detail activity is built from that intent, and the test waits until its list
                // contains the reply text.
                return CommentDetailActivityTest.listsReply(opened.listView.getAdapter(), "我也看见了");
            }
        });
        // Row 0 of the detail list is the original comment, matched by ID.
        assertEquals(comment.ID, ((CommentItem) opened.listView.getAdapter().getItem(0)).UserComment.ID);
    }
}
