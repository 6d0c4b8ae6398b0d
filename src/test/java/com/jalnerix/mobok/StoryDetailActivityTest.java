/*
 * Checks the older story page. The intent carries a Story holding only Index 1, so the title must
 * come from the server, and a comment Ada posted through the API must show in the page's comment
 * layout. The test waits with settle until that layout has a child.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Story;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The older story page shows the story and its comments from the server. */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void showsTitleAndComments() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        api.postStoryComment(api.login("Ada", "reader456").Data.Token, 1, "末班车好吓人");
        Intent intent = new StoryDetailIntentBuilder(RuntimeEnvironment.getApplication()).get();
        Story story = new Story();
        // Only the index is set, so the asserted title proves the page fetched the story itself.
        story.Index = 1;
        intent.putExtra("EXTRA_STORY", story);
        StoryDetailActivity_ activity = Robolectric.buildActivity(StoryDetailActivity_.class, intent).setup().get();
        HomeActivityV3Test.settle(() -> activity.commentLayout.getChildCount() > 0);
        assertEquals("The Last Train", activity.titleView.getText().toString());
        // commentLayout's first child is itself a group, and its first child is the comment row.
        View row = ((ViewGroup) activity.commentLayout.getChildAt(0)).getChildAt(0);
        assertNotNull(row);
        assertEquals("末班车好吓人", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
    }
}
