/*
 * Checks the v1 drawer home against the rule's server. The hot tab and the first category tab must
 * list the stories the API returns, and a recycled hot row must not keep a cover for a story that
 * has none. pageList polls the CategoryPagerAdapter's cached fragment for a page until its list
 * has rows, accepting either of two list fragment types. titles joins the titles of the Story rows
 * with '|', so containment checks match whole titles. Other tests also call waitForCategoryTabs
 * before they switch drawer pages.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnerix.adapter.CategoryPagerAdapter;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Category;
import com.jalnerix.entity.Story;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The v1 drawer home: category tabs, the hot list and a category's stories from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The fragment is looked up again after the wait, because only the condition comes out of
     * settle. If neither fragment type matches, the cast to StoryListFragment4 throws.
     */
    private static ListView pageList(final CategoryTabFragment tabs, final int page) throws Exception {
        HomeActivityV3Test.settle(new Callable<Boolean>() {
            public Boolean call() {
                CategoryPagerAdapter adapter = (CategoryPagerAdapter) tabs.viewPager.getAdapter();
                // The adapter or the cached fragment may be missing on early polls, which simply
                // reads as not ready.
                Object fragment = adapter == null ? null : adapter.getCachedFragment(page);
                ListView list = fragment instanceof StoryListFragment ? ((StoryListFragment) fragment).listView
                        : fragment instanceof StoryListFragment4 ? ((StoryListFragment4) fragment).listView : null;
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        Object fragment = ((CategoryPagerAdapter) tabs.viewPager.getAdapter()).getCachedFragment(page);
        return fragment instanceof StoryListFragment ? ((StoryListFragment) fragment).listView : ((StoryListFragment4) fragment).listView;
    }

    /** The category tabs load in the background; the drawer switches pages only once they show. */
    static void waitForCategoryTabs(final HomeActivity_ home) throws Exception {
        HomeActivityV3Test.settle(new Callable<Boolean>() {
            public Boolean call() {
                // Ready once the home content is a CategoryTabFragment whose pager has an adapter.
                Object page = home.getSupportFragmentManager().findFragmentById(R.id.homeContent);
                return page instanceof CategoryTabFragment && ((CategoryTabFragment) page).viewPager.getAdapter() != null;
            }
        });
    }

    /**
     * Skips rows that are not Story and ends each title with '|', so that searching for "Rain|"
     * does not match a row titled "Rain Again".
     */
    private static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Story) {
                out.append(((Story) rows.getItem(i)).Title).append('|');
            }
        }
        return out.toString();
    }

    @Test
    public void showsTheCategoryTabsWithTheirStories() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        Category[] categories = api.getCategories().Data;
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        CategoryTabFragment tabs = (CategoryTabFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeContent);

        String hot = titles(pageList(tabs, 0));
        // Every story on the first page of the plain list must appear on the hot tab.
        for (Story story : api.getStoryList("", 1, 10).Data.Stories) {
            assertTrue(story.Title + " in " + hot, hot.contains(story.Title + "|"));
        }
        // There is one tab per category plus the hot tab at 0, so page 1 is categories[0].
        assertEquals(categories.length + 1, tabs.viewPager.getAdapter().getCount());
        assertEquals(categories[0].Category, tabs.viewPager.getAdapter().getPageTitle(1).toString());
        // The filter spinner is hidden on the hot tab and shown once a category tab is current.
        assertEquals(View.GONE, home.filterSpinner.getVisibility());

        tabs.viewPager.setCurrentItem(1);
        String fiction = titles(pageList(tabs, 1));
        assertEquals(View.VISIBLE, home.filterSpinner.getVisibility());
        // The server's first page for the category, with the arguments 1, 10 and 1 as they stand.
        Story[] served = api.getCategoryStories(categories[0].Id, 1, 10, 1).Data.Stories;
        assertTrue(served.length > 0);
        for (Story story : served) {
            assertTrue(story.Title + " in " + fiction, fiction.contains(story.Title + "|"));
        }
        // Splitting on '|' gives one piece per listed title, because split drops the trailing
        // empty string. So "A|B|" gives 2, and the tab must list exactly as many stories as were
        // served.
        assertEquals(served.length, fiction.split("\\|").length);
    }

    @Test
    public void aHotRowRecycledForAStoryWithoutACoverDropsTheCoverStillLoading() throws Exception {
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ListView hot = pageList((CategoryTabFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeContent), 0);
        ListAdapter rows = hot.getAdapter();
        // The first row index with a cover and the first without one; both stay -1 until found.
        int covered = -1;
        int bare = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Story) {
                String cover = ((Story) rows.getItem(i)).SmallCoverURL;
                if (cover != null && !cover.isEmpty()) {
                    // Keeps only the first index found.
                    covered = covered < 0 ? i : covered;
                } else {
                    bare = bare < 0 ? i : bare;
                }
            }
        }

        // rebindWhileLoading, from the category list test, is given the covered row and the bare
        // row and returns the row view to check.
        View row = CategoryStoryListActivityTest.rebindWhileLoading(hot, covered, bare);
        android.widget.ImageView cover = (android.widget.ImageView) row.findViewById(R.id.imgCover);
        // The cover must be the default banner drawable, not an image loading for the other story.
        assertEquals(R.drawable.default_story_cover_banner, org.robolectric.Shadows.shadowOf(cover.getDrawable()).getCreatedFromResId());
    }
}
