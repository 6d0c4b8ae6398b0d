/*
 * Checks that story feeds loaded online are shown again from the local cache once the network and
 * the stub server are both gone. startAndWait builds the offline data screen and waits for its
 * list adapter. Each test first loads online, which fills the cache, then clears the active
 * network, stops the server and builds a new screen, whose rows can only come from the cache.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryV3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The feed loads online and shows again from the cache without a network. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Only waits for an adapter to exist, not for a row count, so the callers' counts check what
     * that first adapter holds.
     */
    private OfflineDataActivity_ startAndWait() throws Exception {
        OfflineDataActivity_ activity = Robolectric.buildActivity(OfflineDataActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivityV3Test.settle(() -> activity.storyList.getAdapter() != null);
        return activity;
    }

    @Test
    public void feedIsCachedAndShownOffline() throws Exception {
        OfflineDataActivity_ online = startAndWait();
        // The test expects 11 + 1 rows from the stub server's feed.
        assertEquals(11 + 1, online.storyList.getAdapter().getCount());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline; stopping the server below
        // also makes any request that is still tried fail.
        shadowOf(manager).setActiveNetworkInfo(null);
        server.stop();
        OfflineDataActivity_ offline = startAndWait();
        assertEquals(11 + 1, offline.storyList.getAdapter().getCount());
        // The cached feed has to match the online one in size and in its first title.
        assertEquals(((StoryV3) online.storyList.getAdapter().getItem(0)).Title, ((StoryV3) offline.storyList.getAdapter().getItem(0)).Title);
    }

    @Test
    public void homeFeedCacheShowsOfflineWithoutItsAnnouncements() throws Exception {
        // A stored session lets the splash open the V3 home, so its feed can be loaded and cached.
        String token = new StoryServiceImpl(RuntimeEnvironment.getApplication()).login("Mo", "reader123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(token).nickname().put("Mo")
                .isStoryTagSelected().put(true).apply();
        HomeActivityV3Test.feed(HomeActivityV3Test.startHome());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        server.stop();
        OfflineDataActivity_ offline = startAndWait();
        // The cached home feed expects 10 + 1 rows, one fewer than the story feed in the test
        // above.
        assertEquals(10 + 1, offline.storyList.getAdapter().getCount());
        // Building row 0's view must not throw for a row read from the cache.
        offline.storyList.getAdapter().getView(0, null, offline.storyList);
    }
}
