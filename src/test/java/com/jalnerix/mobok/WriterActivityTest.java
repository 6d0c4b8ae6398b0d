/*
 * Drives WriterActivity_ against the server that ServerRule starts for each test. The first test
 * logs in as Mo and opens the page of story 1's author. It waits for ten stories and a story count
 * of 11 in the list header, scrolls to load the last story, then follows and unfollows the author,
 * checking both the header buttons and the server's author statistics. The second test stops the
 * server before the next page is asked for and checks that the list keeps its ten stories and the
 * page counter stays at 1. The waiting helpers come from HomeActivityV3Test and
 * RecommendStoryActivityTest.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static com.jalnerix.mobok.RecommendStoryActivityTest.loaded;
import static com.jalnerix.mobok.RecommendStoryActivityTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.AuthorStatisticsInfo;
import com.jalnerix.entity.StoryV3;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The author page: the author's stories page by page to the last, and following and unfollowing. */
@RunWith(RobolectricTestRunner.class)
public class WriterActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Waits through settle until the given view is visible. The test uses it to wait for the
     * follow or unfollow button that should appear once the server has answered.
     */
    private static void settleOn(final View view) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void pagesTheAuthorsStoriesAndFollowsAndUnfollows() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        String mo = api.login("Mo", "reader123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(mo).nickname().put("Mo").apply();
        Intent intent = WriterActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get();
        // The author passed to the page is taken from story 1's info as the server serves it,
        // asked for with an empty token.
        intent.putExtra("EXTRA_AUTHOR", api.getStoryInfo(1, "").Data[0].Author);
        final WriterActivity_ page = Robolectric.buildActivity(WriterActivity_.class, intent).setup().get();
        // loaded hands back the ListView it waited on, so the rest of the test reads the adapter
        // from this reference.
        ListView list = loaded(page.listView, 10);
        // For a header position, HeaderViewListAdapter returns the header view itself rather than
        // a new one, so later changes to the count, buttons and follower number can be watched on
        // this reference.
        View header = list.getAdapter().getView(0, null, list);
        final TextView storyCount = (TextView) header.findViewById(R.id.tv_story_num);
        // The story count in the header is filled in separately from the first page of stories, so
        // the test waits for "11" instead of reading it at once.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return "11".equals(storyCount.getText().toString());
            }
        });
        assertEquals("LinQiao", page.titleView.getText().toString());

        // Eleven stories at ten per page make two pages. After the scroll the list must reach 11
        // items, and with the header at adapter position 0, position 11 is the eleventh and last
        // story.
        scrollToEnd(list, page);
        loaded(list, 11);
        assertEquals("The Last Train", ((StoryV3) list.getAdapter().getItem(11)).Title);
        // Once no further page exists, the footer shows the no-more-data text and its progress bar
        // is gone.
        assertEquals(page.getString(R.string.info_loading_no_more_data), page.footerText.getText().toString());
        assertEquals(View.GONE, ((View) page.footerText.getParent()).findViewById(R.id.pb_footer_loading).getVisibility());

        // The click goes to the header's own follow button, and the test then waits for the
        // unfollow button in the same header to show.
        header.findViewById(R.id.btn_follow).performClick();
        settleOn(header.findViewById(R.id.btn_unFollow));
        // The server's statistics for author "1", asked for with Mo's token, must agree with the
        // screen: followed, with exactly one follower.
        AuthorStatisticsInfo served = api.getAuthorStatistics(mo, "1").Data;
        assertTrue(served.IsHadFollowed);
        assertEquals(1, served.FollowerCount);
        // tv_fun_num is the header's follower count, expected to move to 1 right after the follow.
        assertEquals("1", ((TextView) header.findViewById(R.id.tv_fun_num)).getText().toString());

        // Unfollowing must swap the buttons back and clear the followed flag on the server.
        header.findViewById(R.id.btn_unFollow).performClick();
        settleOn(header.findViewById(R.id.btn_follow));
        assertFalse(api.getAuthorStatistics(mo, "1").Data.IsHadFollowed);
    }

    @Test
    public void aFurtherPageThatCannotLoadKeepsTheListAndItsPage() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        Intent intent = WriterActivity_.intentBuilder(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_AUTHOR", api.getStoryInfo(1, "").Data[0].Author);
        final WriterActivity_ page = Robolectric.buildActivity(WriterActivity_.class, intent).setup().get();
        ListView list = loaded(page.listView, 10);
        // Stopping the server after the first page makes the request for page 2 fail.
        server.stop();
        scrollToEnd(list, page);
        // The page counter must still read 1 after the failed request, so a later scroll asks for
        // page 2 again.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return page.currentPage == 1;
            }
        });
        // The adapter count includes the header and footer views, so both are subtracted to count
        // the stories alone, which must still be ten.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
