/*
 * Checks the discovery page of HomeActivityV3 and the compilation screens against the stub server.
 * The @Before method logs in as Mo and stores the token and nickname, so screens load as a
 * signed-in reader. api and token are also used to read back what the server recorded, such as a
 * compilation's view count or a tag's followers. Tests wait with settle for background loads. They
 * cover the header grids, opening a compilation and a tag page, following a tag, the retry view
 * with the server stopped, a compilation screen opened without its extra, the sort mask, a
 * recycled type cell and tag colours on compilation cards.
 */
package com.jalnerix.mobok;

import static com.jalnerix.mobok.HomeActivityV3Test.settle;
import static com.jalnerix.mobok.RecommendStoryActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.jalnerix.adapter.MainPagerAdapter;
import com.jalnerix.adapter.StoryTagPagerAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryCache;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.SpecialEdition;
import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.entity.StoryV3;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** Discovery: hot keywords, tags and compilations from the server, a tag's page and a compilation's stories. */
@RunWith(RobolectricTestRunner.class)
public class SpecialFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Used both to log in and to check server state after the UI acts.
     */
    private StoryServiceImpl api;
    private String token;

    @Before
    public void startServer() throws Exception {
        api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        token = api.login("Mo", "reader123").Data.Token;
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().token().put(token).nickname().put("Mo").apply();
    }

    @Test
    public void discoveryShowsTheServersPicksAndATagOpensItsPageToFollow() throws Exception {
        Intent intent = HomeActivityV3_.createBuilder(RuntimeEnvironment.getApplication()).get();
        final HomeActivityV3_ home = Robolectric.buildActivity(HomeActivityV3_.class, intent).setup().get();
        // The tv_special tab brings up the discovery page, found at index 2 of the pager adapter's
        // cache.
        home.findViewById(R.id.tv_special).performClick();
        final MainPagerAdapter pages = (MainPagerAdapter) home.viewPager.getAdapter();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                SpecialFragment page = (SpecialFragment) pages.getCachedFragment(2);
                // The fragment, its list and the adapter appear only after loading. Each null
                // means not ready yet, and settle keeps polling.
                if (page == null || page.listView == null || page.listView.getAdapter() == null) {
                    return false;
                }
                // Row 0 is the header, built fresh each poll. Both of its grids must have
                // adapters, and the story type tags must be cached.
                View header = page.listView.getAdapter().getView(0, null, page.listView);
                return page.listView.getAdapter().getCount() > 1 && new StoryCache(home).hasStoryTypeTags()
                        && ((GridView) header.findViewById(R.id.grid_hot_search)).getAdapter() != null
                        && ((GridView) header.findViewById(R.id.grid_story_types)).getAdapter() != null;
            }
        });
        ListView list = ((SpecialFragment) pages.getCachedFragment(2)).listView;
        View header = list.getAdapter().getView(0, null, list);
        GridView keywords = (GridView) header.findViewById(R.id.grid_hot_search);
        // The header shows three hot keywords, with "train" first.
        assertEquals(3, keywords.getAdapter().getCount());
        assertEquals("train", keywords.getAdapter().getItem(0));
        GridView types = (GridView) header.findViewById(R.id.grid_story_types);
        // The type grid is expected to hold six cells; position 3 is clicked below to open a tag
        // page.
        assertEquals(3 + 3, types.getAdapter().getCount());
        // Row 1, just after the header, is the first compilation.
        assertEquals("Stories for a rainy night", ((SpecialEdition) list.getAdapter().getItem(1)).Title);
        // Clicks position 1 with id 1 and no view; the compilation goes to SpecialEditionActivity
        // as a parcelable extra.
        list.performItemClick(null, 1, 1);
        Intent edition = shadowOf(home).getNextStartedActivity();
        assertEquals(SpecialEditionActivity_.class.getName(), edition.getComponent().getClassName());
        assertEquals("Stories for a rainy night", ((SpecialEdition) edition.getParcelableExtra("EXTRA_SPECIAL_EDITION")).Title);
        // Opening the compilation is recorded on the server, so its view count reaches 1.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return api.getCompilations(token, 1, 10).Data.Compliations[0].ViewCount == 1;
            }
        });

        types.performItemClick(null, 3, 3);
        Intent tagPage = shadowOf(home).getNextStartedActivity();
        assertEquals(StoryTypeActivity_.class.getName(), tagPage.getComponent().getClassName());
        StoryTypeActivity_ tag = Robolectric.buildActivity(StoryTypeActivity_.class, tagPage).setup().get();
        // The tag page's first fragment lists that tag's stories. Item 0 is its header row, so
        // stories start at item 1.
        StoryTypeFragment mystery = (StoryTypeFragment) ((StoryTagPagerAdapter) tag.viewPager.getAdapter()).getCachedFragment(0);
        ListView stories = loaded(mystery.storyList, 2);
        assertEquals("The Last Train", ((StoryV3) stories.getAdapter().getItem(1)).Title);
        assertEquals("Night Shift", ((StoryV3) stories.getAdapter().getItem(2)).Title);

        // The follow button sits in row 0 and is hidden once the follow call succeeds.
        final View follow = stories.getAdapter().getView(0, null, stories).findViewById(R.id.btn_follow);
        follow.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return follow.getVisibility() == View.GONE;
            }
        });
        // Reads the tag back through the filtered search, which reports it followed by Mo, its one
        // follower.
        StoryTypeTag served = api.searchStoriesFiltered(token, "mystery", 1, 1, 10, "ANDROID", "").Data.Tag;
        assertTrue(served.IsFollowed);
        assertEquals(1, served.FollowerCount);
    }

    @Test
    public void compilationListOpensACompilationWithItsStories() throws Exception {
        final SpecialEditionListActivity_ editions = Robolectric.buildActivity(SpecialEditionListActivity_.class).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return editions.gridView.getAdapter() != null && editions.gridView.getAdapter().getCount() > 0
                        && !HomeActivityV3Test.loadingShown(editions);
            }
        });
        // Position 0 of the grid is the rainy-night compilation.
        editions.gridView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(editions).getNextStartedActivity();
        assertEquals("Stories for a rainy night", ((SpecialEdition) intent.getParcelableExtra("EXTRA_SPECIAL_EDITION")).Title);
        final SpecialEditionActivity_ edition = Robolectric.buildActivity(SpecialEditionActivity_.class, intent).setup().get();
        ListView stories = loaded(edition.listView, 2);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return !HomeActivityV3Test.loadingShown(edition);
            }
        });
        // Story rows follow the list's headers, so the first two stories are read from
        // getHeaderViewsCount onward.
        assertEquals("The Last Train", ((StoryV3) stories.getAdapter().getItem(stories.getHeaderViewsCount())).Title);
        assertEquals("Night Shift", ((StoryV3) stories.getAdapter().getItem(stories.getHeaderViewsCount() + 1)).Title);
        assertEquals("Stories for a rainy night", edition.titleView.getText().toString());
        // Opening the compilation from the list also brings its view count to 1.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return api.getCompilations(token, 1, 10).Data.Compliations[0].ViewCount == 1;
            }
        });
    }

    @Test
    public void aCompilationThatCannotLoadShowsTheErrorView() throws Exception {
        // Fetches the compilation while the server is up, then stops the server so both screens'
        // loads fail.
        SpecialEdition rainy = api.getCompilations(token, 1, 10).Data.Compliations[0];
        server.stop();
        Intent intent = SpecialEditionActivity_.createIntent(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_SPECIAL_EDITION", rainy);
        final SpecialEditionActivity_ edition = Robolectric.buildActivity(SpecialEditionActivity_.class, intent).setup().get();
        final SpecialEditionListActivity_ editions = Robolectric.buildActivity(SpecialEditionListActivity_.class).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // Both screens must show their retry button; the asserts below also require no
                // loading view.
                return edition.findViewById(R.id.btn_retry).isShown() && editions.findViewById(R.id.btn_retry).isShown();
            }
        });
        assertFalse(HomeActivityV3Test.loadingShown(edition));
        assertFalse(HomeActivityV3Test.loadingShown(editions));
    }

    @Test
    public void aCompilationScreenWithoutItsCompilationCloses() throws Exception {
        Intent intent = SpecialEditionActivity_.createIntent(RuntimeEnvironment.getApplication()).get();
        intent.putExtra("EXTRA_SPECIAL_EDITION", api.getCompilations(token, 1, 10).Data.Compliations[0]);
        // A first screen with its compilation makes StoryCache hold compilations before the bare
        // screen opens.
        Robolectric.buildActivity(SpecialEditionActivity_.class, intent).setup();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return new StoryCache(RuntimeEnvironment.getApplication()).hasCompilations();
            }
        });
        // Built with no intent extra, this screen finishes even though compilations are cached.
        final SpecialEditionActivity_ bare = Robolectric.buildActivity(SpecialEditionActivity_.class).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return bare.isFinishing();
            }
        });
    }

    @Test
    public void aClosedSortMenuLeavesNoMaskOverThePages() throws Exception {
        // Built without an intent. Opening the sort menu shows the mask, and picking the
        // latest-first label must hide it again.
        StoryTypeActivity_ tag = Robolectric.buildActivity(StoryTypeActivity_.class).setup().get();
        tag.findViewById(R.id.layout_sort_type).performClick();
        // Idling for a second lets the menu's timed steps run before the mask is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tag.sortMask.getVisibility());
        tag.latestLabel.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, tag.sortMask.getVisibility());
    }

    @Test
    public void aTypeCellRecycledForTheDayEntryKeepsTheDayPicture() throws Exception {
        Intent intent = HomeActivityV3_.createBuilder(RuntimeEnvironment.getApplication()).get();
        final HomeActivityV3_ home = Robolectric.buildActivity(HomeActivityV3_.class, intent).setup().get();
        home.findViewById(R.id.tv_special).performClick();
        final MainPagerAdapter pages = (MainPagerAdapter) home.viewPager.getAdapter();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                SpecialFragment page = (SpecialFragment) pages.getCachedFragment(2);
                return page != null && page.listView != null && page.listView.getAdapter() != null
                        && ((GridView) page.listView.getAdapter().getView(0, null, page.listView).findViewById(R.id.grid_story_types)).getAdapter() != null;
            }
        });
        ListView list = ((SpecialFragment) pages.getCachedFragment(2)).listView;
        GridView types = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.grid_story_types);

        // rebindWhileLoading from CategoryStoryListActivityTest reuses cell 3's view for position
        // 0, the day entry. That entry must still show a StateListDrawable picture.
        View cell = CategoryStoryListActivityTest.rebindWhileLoading(types, 3, 0);
        assertTrue(((android.widget.ImageView) cell.findViewById(R.id.img_story_type)).getDrawable() instanceof android.graphics.drawable.StateListDrawable);
    }

    @Test
    public void compilationsOnTheListKeepTheirOwnTagColours() throws Exception {
        final SpecialEditionListActivity_ editions = Robolectric.buildActivity(SpecialEditionListActivity_.class).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return editions.gridView.getAdapter() != null && editions.gridView.getAdapter().getCount() > 0
                        && !HomeActivityV3Test.loadingShown(editions);
            }
        });
        // Adds a compilation with a different tag, so two cards with different tag colours sit in
        // the grid.
        SpecialEdition funny = new SpecialEdition();
        funny.Title = "Laughs";
        funny.Tags = new String[]{"逗逼"};
        editions.appendEditions(new SpecialEdition[]{funny});
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Row 1 is bound after row 0, so the check shows that row 0's badge keeps the colour for
        // its own tag, "Mystery".
        View rainy = editions.gridView.getAdapter().getView(0, null, editions.gridView);
        editions.gridView.getAdapter().getView(1, null, editions.gridView);
        android.graphics.drawable.GradientDrawable badge = (android.graphics.drawable.GradientDrawable) rainy.findViewById(R.id.tv_semi_circle).getBackground();
        assertEquals(com.jalnerix.util.TagColors.getColorForTag("Mystery"), badge.getColor().getDefaultColor());
    }
}
