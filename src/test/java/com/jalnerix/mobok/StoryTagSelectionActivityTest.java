/*
 * Checks tag selection with Mo logged in. The grid must load three tags from the stub server.
 * Picking position 1 and pressing open must then follow only that tag on the server, set the
 * tag-selected preference, start home and finish the screen.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.nextScreen;
import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryTypeTag;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** Tag selection: the chosen tag is followed on the server, the choice is remembered and home opens. */
@RunWith(RobolectricTestRunner.class)
public class StoryTagSelectionActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void chosenTagIsFollowedAndHomeStarts() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String mo = api.login("Mo", "reader123").Data.Token;
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().token().put(mo).nickname().put("Mo").apply();
        final StoryTagSelectionActivity_ tags = Robolectric.buildActivity(StoryTagSelectionActivity_.class).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return tags.gridView.getAdapter() != null && tags.gridView.getAdapter().getCount() == 3;
            }
        });
        // Read before the click so its ID can be compared with the server's tags afterwards.
        StoryTypeTag chosen = (StoryTypeTag) tags.gridView.getAdapter().getItem(1);
        tags.gridView.performItemClick(null, 1, 1);
        // Selecting a tag alone does not set the preference; pressing open must do it.
        assertFalse(preferences.isStoryTagSelected().get());
        tags.findViewById(R.id.layout_open_app).performClick();

        assertEquals(HomeActivityV3_.class.getName(), nextScreen(tags).getComponent().getClassName());
        assertTrue(tags.isFinishing());
        assertTrue(preferences.isStoryTagSelected().get());
        for (StoryTypeTag tag : api.getStoryTypeTags(mo).Data) {
            // Each tag must be followed exactly when it is the chosen one, and its name labels any
            // failure.
            assertEquals(tag.Name, tag.ID.equals(chosen.ID), tag.IsFollowed);
        }
    }
}
