/*
 * Drives the app from the splash screen into the V3 home screen against the stub server, and
 * checks the guide, feed, following tab, message badge and a feed row with no authors. Each test
 * stores a session in AppPreferences, launches the splash, follows the intent it starts, and
 * builds the home activity from that intent. Background loads post results to the main looper, so
 * every wait goes through settle, which idles the looper and polls a condition. The other test
 * classes reuse settle, nextScreen, startHome, feed and loadingShown, so changing their waits or
 * timeouts changes those tests too.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.FolloweeStoryItem;
import com.jalnerix.entity.HomeStoryItem;
import com.jalnerix.entity.StoryV3;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ServerRule;

/** The start and the V3 home against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityV3Test {

    /**
     * The rule runs the stub server for every test, so StoryServiceImpl calls and the screens
     * under test get canned data.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Used to log in and to set up server state, such as comments, replies and follows, before a
     * screen is built.
     */
    private StoryServiceImpl api;

    @Before
    public void startServer() throws Exception {
        api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 400 times with a 25 ms sleep between polls, about 10 seconds of sleep in all,
     * and fails the test if the condition never holds. The main looper is idled before every check
     * so that results posted back from background threads reach the views.
     */
    static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("the screen did not get there in time");
    }

    /** Whether BaseActivity's loading overlay covers the screen. */
    static boolean loadingShown(android.app.Activity activity) {
        // Reads the activity's loadingLayout field by reflection because the test has no other
        // handle on it; a field that is missing or is not a View throws instead of returning
        // false.
        return ((View) ReflectionHelpers.getField(activity, "loadingLayout")).getVisibility() == View.VISIBLE;
    }

    /** Logs in through the API and keeps the session as the login screen does. */
    private String logIn(String nickname, String password) {
        // The token comes from the stub server's login answer. Setting isStoryTagSelected to true
        // as well lets the splash skip the tag picker and open the home screen.
        String token = api.login(nickname, password).Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(token)
                .nickname().put(nickname).isStoryTagSelected().put(true).apply();
        return token;
    }

    /**
     * Waits on peek, which leaves the queued intent in place, and then returns it with
     * getNextStartedActivity, which removes it, so a later call sees the next start.
     */
    static Intent nextScreen(final android.app.Activity activity) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The assertion makes a stored session a precondition; without one the splash opens the guide
     * instead, as firstRunGoesToTheGuide shows.
     */
    static HomeActivityV3_ startHome() throws Exception {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        Intent home = nextScreen(splash);
        assertEquals(HomeActivityV3_.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivityV3_.class, home).setup().get();
    }

    static ListView feed(final HomeActivityV3_ home) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // Page 1 of the pager holds the story feed. More than two rows counts as loaded,
                // and the cached fragment can still be null while the pager is being built.
                HomeStoryFragment page = (HomeStoryFragment) ((com.jalnerix.adapter.MainPagerAdapter) home.viewPager.getAdapter()).getCachedFragment(1);
                return page != null && page.listView != null && page.listView.getAdapter() != null
                        && page.listView.getAdapter().getCount() > 2;
            }
        });
        return ((HomeStoryFragment) ((com.jalnerix.adapter.MainPagerAdapter) home.viewPager.getAdapter()).getCachedFragment(1)).listView;
    }

    @Test
    public void firstRunGoesToTheGuide() throws Exception {
        // No session is stored here, so the splash has to open the pre-login guide and finish
        // itself.
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        assertEquals(PreLoginActivity_.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startReachesTheHomeFeedAndATapOpensTheStory() throws Exception {
        logIn("Mo", "reader123");
        // Page 1, size 10, with an empty nickname: the same stories the feed is expected to show,
        // fetched directly for comparison.
        StoryV3[] served = api.getStoryListV3ByUser("", 1, 10).Data.Stories;
        HomeActivityV3_ home = startHome();
        ListView list = feed(home);
        ListAdapter rows = list.getAdapter();
        // Stays -1 if no row qualifies, and the click below then uses that position.
        int storyRow = -1;
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItem(i);
            HomeStoryItem row = item instanceof HomeStoryItem ? (HomeStoryItem) item : null;
            // Rows can hold other item types or no primary story, and primary stories of type 99
            // are left out of the title list.
            if (row != null && row.PrimaryStory != null && row.PrimaryStory.Type != 99) {
                // The '|' after each title stops one title from matching as a prefix of another in
                // the contains check below.
                titles.append(row.PrimaryStory.Title).append('|');
                if (row.SecondaryStory != null) {
                    titles.append(row.SecondaryStory.Title).append('|');
                }
                // Keeps the first qualifying row whose SectorType is not 5 as the row to tap.
                if (storyRow < 0 && row.SectorType != 5) {
                    storyRow = i;
                }
            }
        }
        for (StoryV3 story : served) {
            assertTrue(story.Title + " in " + titles, titles.toString().contains(story.Title + "|"));
        }

        // The item click must start the detail screen at once, since the next line reads the
        // intent without waiting.
        list.performItemClick(null, storyRow, storyRow);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(StoryDetailListActivity_.class.getName(), detail.getComponent().getClassName());
        StoryV3 opened = detail.getParcelableExtra("EXTRA_STORY");
        // The story passed as a Parcelable extra must have the same Index as the tapped row's
        // primary story.
        assertEquals(((HomeStoryItem) rows.getItem(storyRow)).PrimaryStory.Index, opened.Index);
    }

    @Test
    public void followingTabListsTheFollowedAuthorsStories() throws Exception {
        String token = logIn("Mo", "reader123");
        // Following account "1" before the screen starts gives the following tab something to
        // list.
        assertTrue(api.subscribe(token, "1").Result);
        final HomeActivityV3_ home = startHome();
        home.findViewById(R.id.tv_follow_story).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // Page 0 of the pager holds the following tab, reached by clicking
                // tv_follow_story.
                FollowStoryFragmentWrapper page = (FollowStoryFragmentWrapper) ((com.jalnerix.adapter.MainPagerAdapter) home.viewPager.getAdapter()).getCachedFragment(0);
                return page != null && page.storyList != null && page.storyList.getAdapter() != null
                        && page.storyList.getAdapter().getCount() > 0;
            }
        });
        FollowStoryFragmentWrapper page = (FollowStoryFragmentWrapper) ((com.jalnerix.adapter.MainPagerAdapter) home.viewPager.getAdapter()).getCachedFragment(0);
        FolloweeStoryItem item = (FolloweeStoryItem) page.storyList.getAdapter().getItem(0);
        assertEquals("LinQiao", item.Author.Nickname);
        assertTrue(item.Stories.length > 0);
    }

    @Test
    public void badgeShowsTheUnreadCountAfterAnotherUserRepliesAndFollows() throws Exception {
        // The second account's token is taken without storing it, so only the first account's
        // session lives in preferences.
        String ada = api.login("Ada", "reader456").Data.Token;
        String mo = logIn("Mo", "reader123");
        assertTrue(api.postStoryComment(mo, 1, "好看").Result);
        // Comments are read back to get the new comment's ID, which the reply needs.
        Comment comment = api.getStoryComments(mo, 1, 1, 10, 3).Data.Comments[0];
        assertTrue(api.postCommentReply(ada, comment.ID, "同意").Result);
        // One reply and one follow: the badge count below is expected to read "2".
        assertTrue(api.subscribe(ada, "2").Result);

        final HomeActivityV3_ home = startHome();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return home.messageBadge.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("2", home.messageCountText.getText().toString());
        assertEquals(View.VISIBLE, home.messageDot.getVisibility());
    }

    @Test
    public void aNewStoryRowWithoutAuthorsStillShowsItsStories() throws Exception {
        logIn("Mo", "reader123");
        ListView list = feed(startHome());
        ListAdapter rows = list.getAdapter();
        int pair = 0;
        // Scans for the first HomeStoryItem with SectorType 2 and a secondary story. There is no
        // bound check, so with no such row getItem runs past the end and throws.
        while (!(rows.getItem(pair) instanceof HomeStoryItem) || ((HomeStoryItem) rows.getItem(pair)).SectorType != 2
                || ((HomeStoryItem) rows.getItem(pair)).SecondaryStory == null) {
            pair++;
        }
        HomeStoryItem item = (HomeStoryItem) rows.getItem(pair);
        // Nulling the authors on the adapter's own item means the next getView binds rows with no
        // author data.
        item.PrimaryStory.Author = null;
        item.SecondaryStory.Author = null;

        // Passing null as convertView makes the adapter inflate a fresh row, so the titles come
        // from this item alone.
        View row = rows.getView(pair, null, list);
        assertEquals(item.PrimaryStory.Title, ((android.widget.TextView) row.findViewById(R.id.tv_left_story_title)).getText().toString());
        assertEquals(item.SecondaryStory.Title, ((android.widget.TextView) row.findViewById(R.id.tv_right_story_title)).getText().toString());
    }
}
