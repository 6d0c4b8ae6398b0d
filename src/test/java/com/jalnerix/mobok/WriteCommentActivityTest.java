/*
 * Logs a reader in through StoryServiceImpl against the server started by ServerRule and stores
 * the token in AppPreferences. It then opens WriteCommentActivity_ for story 2, checks the screen
 * title and the disabled send button, and types and sends a comment. After the activity finishes
 * with RESULT_FIRST_USER, it asks the server for the story's comments to prove the comment was
 * stored under the reader's nickname.
 */
package com.jalnerix.mobok;

import static android.app.Activity.RESULT_FIRST_USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Comment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** A reader writes a comment on a story from the story page's write bar. */
@RunWith(RobolectricTestRunner.class)
public class WriteCommentActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void sendsTheCommentAndCloses() throws Exception {
        // The StoryServiceImpl is built on the same application as the activity, so both reach the
        // server address that ServerRule set for this test.
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String token = api.login("Mo", "reader123").Data.Token;
        // The token is stored before the activity is built, so the send triggered below already
        // finds this reader's token in the preferences.
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(token).apply();
        Intent intent = WriteCommentActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_STORY_INDEX", 2);
        WriteCommentActivity_ activity = Robolectric.buildActivity(WriteCommentActivity_.class, intent).setup().get();
        assertEquals("发布讨论", activity.titleView.getText().toString());
        // With nothing typed yet, the button must start disabled.
        assertFalse(activity.sendButton.isEnabled());
        activity.commentEdit.setText("好看，等更新");
        activity.sendButton.performClick();
        // The send finishes the activity only after it is handled, so the test waits on
        // isFinishing through the shared settle helper; the next assert then fails if settle gave
        // up first.
        HomeActivityV3Test.settle(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        // The caller can tell a sent comment from the result code, which must be
        // RESULT_FIRST_USER.
        assertEquals(RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        boolean found = false;
        // found is ORed over every returned comment, so one comment matching both content and
        // author nickname is enough, whatever its position.
        for (Comment c : api.getAllTypeStoryComments(token, 2, 1, 10, 3).Data.Comments) {
            found |= "好看，等更新".equals(c.Content) && "Mo".equals(c.Author.Nickname);
        }
        assertTrue(found);
    }
}
