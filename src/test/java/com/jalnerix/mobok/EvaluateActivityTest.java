/*
 * Rates the first chapter of story 3 as Ada and checks the result screen and the saved bookmark.
 * The activity is built from an Intent carrying the story and that chapter's Index. Tapping good
 * must show the result layout in place of the right layout, with the good seal and a same-feel
 * figure that starts with 100%. It must also leave a bookmark for story 3 marked rated with value
 * 1. Tapping back then finishes the activity.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.entity.Bookmark;
import com.jalnerix.entity.StoryV3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** A reader rates a chapter good and sees the seal and how many felt the same. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void ratesGoodAndShowsTheSeal() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(api.login("Ada", "reader456").Data.Token).apply();
        StoryV3 story = api.getStoryInfo(3, "").Data[0];
        Intent intent = EvaluateActivity_.builder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_STORY", story);
        intent.putExtra("EXTRA_CHAPTER_INDEX", story.Chapters[0].Index);
        EvaluateActivity_ activity = Robolectric.buildActivity(EvaluateActivity_.class, intent).setup().get();
        // The title shown comes from the story in the Intent.
        assertEquals(story.Title, activity.storyTitleView.getText().toString());
        activity.goodButton.performClick();
        // Waits until the result layout is showing.
        HomeActivityV3Test.settle(() -> activity.resultLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.rightLayout.getVisibility());
        assertEquals(R.drawable.seal_good, shadowOf(activity.resultBigImage.getDrawable()).getCreatedFromResId());
        // No other rating is made in this test, and the figure must start with 100%.
        assertTrue(activity.sameFeelResultText.getText().toString().startsWith("100%"));
        // The rating is also kept locally for story 3.
        Bookmark bookmark = new StoryStorage(activity, 3).loadBookmark();
        assertTrue(bookmark.rated);
        assertEquals(1, bookmark.rateValue);
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
