/*
 * Robolectric tests that open CategoryStoryListActivity_ against the server that ServerRule
 * starts. One checks that the list shows exactly the category's stories in server order and that
 * tapping a row opens the detail screen with that story's index. The other rebinds a row from a
 * story with a cover to one without any pictures while loads are still pending, and checks that
 * only default images remain. rebindWhileLoading is package-visible and static so other tests can
 * reuse it.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.Category;
import com.jalnerix.entity.Story;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ServerRule;

/** The oldest category story list against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryStoryListActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void listsTheCategorysStoriesAndOpensOne() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        // The second category from the server is used; the expected stories come straight from the
        // API with the same paging arguments.
        Category category = api.getCategories().Data[1];
        Story[] served = api.getCategoryStories(category.Id, 1, 10, 1).Data.Stories;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryStoryListActivity_.class);
        intent.putExtra("EXTRA_CATEGORY", category);
        // setup drives the activity through create, start and resume before the test waits for its
        // list.
        final CategoryStoryListActivity_ activity = Robolectric.buildActivity(CategoryStoryListActivity_.class, intent).setup().get();
        // The condition handed to HomeActivityV3Test.settle is the list having an adapter, which
        // marks the load as finished.
        HomeActivityV3Test.settle(new Callable<Boolean>() {
            public Boolean call() {
                return activity.listView.getAdapter() != null;
            }
        });

        // The activity title is taken from the category's name.
        assertEquals(category.Category, activity.getTitle().toString());
        assertEquals(served.length, activity.listView.getAdapter().getCount());
        for (int i = 0; i < served.length; i++) {
            assertEquals(served[i].Index, ((Story) activity.listView.getAdapter().getItem(i)).Index);
        }
        // A click on position 0 with no view goes through the list's item click listener just as a
        // tap would.
        activity.listView.performItemClick(null, 0, 0);
        Intent detail = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryDetailListActivity_.class.getName(), detail.getComponent().getClassName());
        // −1 is the fallback, so a missing extra fails the comparison instead of passing by
        // chance.
        assertEquals(served[0].Index, detail.getIntExtra("EXTRA_STORY_INDEX", -1));
    }

    /**
     * With nothing cached, binds a new row to the first position and at once binds it again to
     * the second, then waits long enough for any picture still loading for the first to arrive.
     */
    static View rebindWhileLoading(AbsListView list, int first, int second) throws Exception {
        ((Cache) ReflectionHelpers.getField(Picasso.with(list.getContext()), "cache")).clear();
        // Passing null makes the adapter inflate a new row, which starts the picture loads for the
        // first position.
        View row = list.getAdapter().getView(first, null, list);
        // The same row is handed back as the recycled view, so any loads for the first position
        // are still pending when it is rebound.
        list.getAdapter().getView(second, row, list);
        // About one second in total, alternating real sleeps with main looper time so that late
        // image callbacks get a chance to land.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
        }
        return row;
    }

    @Test
    public void aRowRecycledForAStoryWithoutPicturesDropsTheLoadsStillPending() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryStoryListActivity_.class);
        intent.putExtra("EXTRA_CATEGORY", api.getCategories().Data[1]);
        final CategoryStoryListActivity_ activity = Robolectric.buildActivity(CategoryStoryListActivity_.class, intent).setup().get();
        HomeActivityV3Test.settle(new Callable<Boolean>() {
            public Boolean call() {
                return activity.listView.getAdapter() != null;
            }
        });
        ListAdapter adapter = activity.listView.getAdapter();
        int covered = 0;
        // Both scans assume the list holds at least one story with a cover and one without.
        while (((Story) adapter.getItem(covered)).CoverURL.isEmpty()) {
            covered++;
        }
        int bare = 0;
        while (!((Story) adapter.getItem(bare)).CoverURL.isEmpty()) {
            bare++;
        }
        ((Story) adapter.getItem(bare)).Author.AvatarUrl = "";

        // Rebinding from the covered story to the bare one is where a stale image could appear.
        View row = rebindWhileLoading(activity.listView, covered, bare);
        ImageView cover = (ImageView) row.findViewById(R.id.imgCover);
        ImageView avatar = (ImageView) row.findViewById(R.id.imgAvatar);
        // Both views must show their default placeholder resources, not pictures that arrived late
        // for the first story.
        assertEquals(R.drawable.default_story_cover_banner, org.robolectric.Shadows.shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_default_avatar, org.robolectric.Shadows.shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
