/*
 * Checks that the v1 user centre's history and my-stories tabs show the account's stories from the
 * stub server. The test logs in, stores the session, records a view and a favourite, then builds
 * HomeActivity, waits for its category tabs, and opens the user centre from the side menu.
 * firstRow searches the user-centre fragment's children for the tab of the given class and waits
 * until its list has rows.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Story;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The v1 user centre's view-history and my-stories tabs list the account's stories from the server. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The one-slot array lets the anonymous Callable hand the found ListView back out. The search
     * is repeated on every poll because the tab's fragment and view may not exist yet.
     */
    private static Story firstRow(final HomeActivity_ home, final Class<? extends Fragment> tab) throws Exception {
        final ListView[] list = new ListView[1];
        settle(new Callable<Boolean>() {
            public Boolean call() {
                Fragment me = home.getSupportFragmentManager().findFragmentById(R.id.homeContent);
                for (Fragment page : me.getChildFragmentManager().getFragments()) {
                    if (tab.isInstance(page)) {
                        // Every matching child overwrites the slot, so if several fragments match,
                        // the last one wins.
                        list[0] = (ListView) page.getView().findViewById(R.id.lvStory);
                    }
                }
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
            }
        });
        return (Story) list[0].getAdapter().getItem(0);
    }

    @Test
    public void historyAndMyStoriesTabsListTheirStories() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String lin = api.login("LinQiao", "author123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(lin).nickname().put("LinQiao").apply();
        // Records a view history entry for story 3 on the server, which the history tab is
        // expected to list first.
        assertTrue(api.logViewHistory(1, "device", "LinQiao", 3, 1, 2, 0).Result);
        // Favourites story 2 so the my-stories tab can be checked to list the account's own story
        // 1 rather than the favourite.
        assertTrue(api.favoriteStory(lin, 2).Result);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        HomeActivityTest.waitForCategoryTabs(home);
        // The second menu entry switches homeContent to the user centre, whose child fragments
        // hold the tabs.
        home.menuList.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.viewHistoryLayout).performClick();
        assertEquals(3, firstRow(home, MyStoryListFragment.class).Index);
        // the account's own stories, newest first, not the story it keeps as a favourite
        home.findViewById(R.id.myStoriesLayout).performClick();
        assertEquals(1, firstRow(home, StoryListFragment2.class).Index);
    }
}
