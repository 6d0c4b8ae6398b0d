/*
 * Drives the favourites page of the v1 home. Mo favourites stories 2 and 3 through the API, the
 * drawer is switched, and the test waits for two rows. favorites finds the FavoriteListFragment
 * among the MeFragment's child fragments, and settleOnRows polls until that list has a given
 * count, coping with polls where the fragment or adapter is not there yet. The test then taps the
 * first row to check the Intent it starts, and long-presses it and confirms to delete it on the
 * server.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.FavoriteStory;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerRule;

/** The v1 user centre's favourites: listed from the server, a tap opens the story, a long press deletes one. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Returns null while the home content is not a MeFragment or its children hold no favourites
     * page. In the first case the loop runs over an empty list.
     */
    private static FavoriteListFragment favorites(HomeActivity_ home) {
        Fragment me = home.getSupportFragmentManager().findFragmentById(R.id.homeContent);
        for (Fragment page : me instanceof MeFragment ? me.getChildFragmentManager().getFragments() : new java.util.ArrayList<Fragment>()) {
            if (page instanceof FavoriteListFragment) {
                return (FavoriteListFragment) page;
            }
        }
        return null;
    }

    /**
     * Looks the fragment up again on every poll, so it can be called before the page exists.
     */
    private static void settleOnRows(final HomeActivity_ home, final int rows) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                FavoriteListFragment page = favorites(home);
                return page != null && page.listView.getAdapter() != null && page.listView.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void listsTheFavouritesOpensOneAndDeletesOne() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String mo = api.login("Mo", "reader123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();
        assertTrue(api.favoriteStory(mo, 2).Result);
        assertTrue(api.favoriteStory(mo, 3).Result);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // The drawer switches pages only once the category tabs show.
        HomeActivityTest.waitForCategoryTabs(home);
        // Taps drawer item 1, after which the favourites page is expected under the home content.
        home.menuList.performItemClick(null, 1, 1);
        settleOnRows(home, 2);
        FavoriteListFragment page = favorites(home);
        // Row 0 holds story 3, the second one favourited.
        FavoriteStory first = (FavoriteStory) page.listView.getAdapter().getItem(0);
        assertEquals("The Cat Who Texted", first.Title);

        page.listView.performItemClick(null, 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(StoryDetailListActivity_.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets story id 3 under EXTRA_STORY_INDEX.
        assertEquals(3, detail.getIntExtra("EXTRA_STORY_INDEX", 0));

        // Calls the long-click listener directly, then confirms the dialog it shows.
        page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete only story 2 remains, both in the list and on the server.
        settleOnRows(home, 1);
        assertEquals("Letters to Nobody", ((FavoriteStory) page.listView.getAdapter().getItem(0)).Title);
        assertEquals(1, api.getFavoriteStories(mo).Data.length);
    }
}
