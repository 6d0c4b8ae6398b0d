/*
 * Mo and Ada follow account "1", and LinQiao's token is saved as the user. Her follower list must
 * then show both readers in the order they followed, plus one more row that the adapter counts.
 * Finally the test calls showLoadingMore and checks that the footer's progress bar, found through
 * the footer text's parent, becomes visible.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Follower;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The author's follower list shows the readers who follow her. */
@RunWith(RobolectricTestRunner.class)
public class FollowerCenterActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void readersFollowingTheAuthorAreListed() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        api.subscribe(api.login("Mo", "reader123").Data.Token, "1");
        api.subscribe(api.login("Ada", "reader456").Data.Token, "1");
        String token = api.login("LinQiao", "author123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(token).apply();

        FollowerCenterActivity_ activity = Robolectric.buildActivity(FollowerCenterActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits only for an adapter to exist; the count check right after assumes it was filled by
        // then.
        HomeActivityV3Test.settle(() -> activity.followerList.getAdapter() != null);
        // Three rows: the two followers and one more that the test does not inspect.
        assertEquals(3, activity.followerList.getAdapter().getCount());
        // Mo followed first and is listed first.
        assertEquals("Mo", ((Follower) activity.followerList.getAdapter().getItem(0)).User.Nickname);
        assertEquals("Ada", ((Follower) activity.followerList.getAdapter().getItem(1)).User.Nickname);

        // the footer turns while a page loads, the last one too
        activity.showLoadingMore();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress bar is looked up beside the footer text, through the text's parent.
        assertEquals(View.VISIBLE, ((View) activity.footerText.getParent()).findViewById(R.id.pb_footer_loading).getVisibility());
    }
}
