/*
 * Mo follows account "1" through the API, then the followee list is opened and must show one
 * author. A long press with confirmation then unfollows her. waitForRows compares the adapter
 * count minus one, because the adapter holds one row beyond the authors. The shared
 * FollowRefreshManager flag is cleared first so the test can see that the unfollow sets it.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.FollowRefreshManager;
import com.jalnerix.api.StoryServiceImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerRule;

/** A reader sees the author she follows and unfollows her with a long press. */
@RunWith(RobolectricTestRunner.class)
public class FollowerAuthorListActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private void waitForRows(FollowerAuthorListActivity_ activity, int rows) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the main looper, then polls until the adapter exists and holds the wanted author
        // rows plus its extra one.
        HomeActivityV3Test.settle(() -> activity.listView.getAdapter() != null && activity.listView.getAdapter().getCount() - 1 == rows);
    }

    @Test
    public void followedAuthorIsListedAndUnfollowed() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String token = api.login("Mo", "reader123").Data.Token;
        api.subscribe(token, "1");
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(token).apply();
        // Cleared here so the later check proves that the unfollow set it.
        FollowRefreshManager.getInstance().setNeedRefresh(false);

        FollowerAuthorListActivity_ activity = Robolectric.buildActivity(FollowerAuthorListActivity_.class).setup().get();
        waitForRows(activity, 1);
        assertEquals(1, activity.listView.getAdapter().getCount() - 1);

        // Long-presses row 0 through its listener, then confirms the latest dialog.
        activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(activity, 0);
        assertEquals(0, activity.listView.getAdapter().getCount() - 1);
        assertTrue(FollowRefreshManager.getInstance().isNeedRefresh());
        // The server must list no followees left for Mo.
        assertEquals(0, api.getFollowees(token, 1, 20).Data.Followees.length);
    }
}
