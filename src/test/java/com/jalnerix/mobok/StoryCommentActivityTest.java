package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static com.jalnerix.mobok.StoryDetailListActivityTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import java.util.concurrent.Callable;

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
        assertFalse(page.sendButton.isEnabled());
        page.sendButton.performClick();
        page.inputEdit.setText("  ");
        page.sendButton.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return page.getString(R.string.info_send_comment_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, api.getStoryComments(mo, 3, 1, 10, 3).Data.Comments.length);

        page.inputEdit.setText("猫会打字了");
        page.sendButton.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(page.commentList.getAdapter(), "猫会打字了") >= 0;
            }
        });
        assertEquals(1, api.getStoryComments(mo, 3, 1, 10, 3).Data.Comments.length);
    }
}
