/*
 * Opens the ranking screen and reads its day and week tabs, each a RecommendStoryFragment whose
 * list the stub server's leaderboard fills. The static helpers are shared with other test classes.
 * loaded polls until a list holds enough story rows. scrollToEnd selects the last story row and
 * reports an idle scroll, which makes a fragment request its next page. Once the second page comes
 * back short, the footer reads no-more-data, and a further scroll adds nothing.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnerix.adapter.SearchPagerAdapter;
import com.jalnerix.entity.StoryV3;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The ranking tabs: each asks the leaderboard for its span, and a page loads more to the last one. */
@RunWith(RobolectricTestRunner.class)
public class RecommendStoryActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    static ListView loaded(final ListView list, final int rows) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // Counts only story rows, because header and footer views are subtracted. With one
                // footer and no header, rows 10 needs 11 adapter items.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows;
            }
        });
        return list;
    }

    /**
     * Assumes a story row; a header or footer item here would fail the cast.
     */
    private static String title(ListAdapter rows, int i) {
        return ((StoryV3) rows.getItem(i)).Title;
    }

    @Test
    public void weekTabRanksTheWeekByViewsAndPagesToTheLastPage() throws Exception {
        Intent intent = RecommendStoryActivity_.intent(RuntimeEnvironment.getApplication()).get();
        RecommendStoryActivity_ activity = Robolectric.buildActivity(RecommendStoryActivity_.class, intent).setup().get();
        SearchPagerAdapter pages = (SearchPagerAdapter) activity.pager.getAdapter();
        // Both tabs are read from the pager's fragment cache: index 0 is the day tab, index 1 the
        // week tab.
        ListView day = loaded(((RecommendStoryFragment) pages.getCachedFragment(0)).storyListView, 2);
        final RecommendStoryFragment week = (RecommendStoryFragment) pages.getCachedFragment(1);
        ListView list = loaded(week.storyListView, 10);

        // The day tab holds two stories once its one footer is left out.
        assertEquals(2, day.getAdapter().getCount() - day.getFooterViewsCount());
        assertEquals("The Last Train", title(day.getAdapter(), 0));
        // 11 items are page one's ten stories plus the footer.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("The Cat Who Texted", title(list.getAdapter(), 0));
        assertEquals("Late Bus", title(list.getAdapter(), 9));

        scrollToEnd(list, week);
        loaded(list, 11);
        // Waits for the loading flag to clear, so the footer text and spinner are read after the
        // page request completes.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return !week.loading;
            }
        });
        assertEquals("Paper Planes", title(list.getAdapter(), 10));
        assertEquals(week.getString(R.string.info_loading_no_more_data), week.footerTipView.getText().toString());
        assertEquals(View.GONE, week.footerView.findViewById(R.id.pb_footer_loading).getVisibility());
        // A scroll after the last page: the sleep and idle give any request time to land, yet
        // currentPage stays 2. The count stays 12, that is eleven stories plus the footer.
        scrollToEnd(list, week);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, week.currentPage);
        assertEquals(12, list.getAdapter().getCount());
    }

    /** Scrolls to the last story row and lets the list come to rest there. */
    static void scrollToEnd(ListView list, AbsListView.OnScrollListener screen) {
        // Selects count minus footers minus one, the last story row; 11 items with one footer
        // selects row 9.
        list.setSelection(list.getAdapter().getCount() - list.getFooterViewsCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection moves the list without a scroll gesture, so the idle state is reported to
        // the screen's listener by hand.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
