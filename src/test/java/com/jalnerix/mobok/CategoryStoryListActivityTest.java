package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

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

/** The oldest category story list against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryStoryListActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void listsTheCategorysStoriesAndOpensOne() throws Exception {
        StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        Category category = api.getCategories().Data[1];
        Story[] served = api.getCategoryStories(category.Id, 1, 10, 1).Data.Stories;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryStoryListActivity_.class);
        intent.putExtra("EXTRA_CATEGORY", category);
        final CategoryStoryListActivity_ activity = Robolectric.buildActivity(CategoryStoryListActivity_.class, intent).setup().get();
        HomeActivityV3Test.settle(new Callable<Boolean>() {
            public Boolean call() {
                return activity.listView.getAdapter() != null;
            }
        });

        assertEquals(category.Category, activity.getTitle().toString());
        assertEquals(served.length, activity.listView.getAdapter().getCount());
        for (int i = 0; i < served.length; i++) {
            assertEquals(served[i].Index, ((Story) activity.listView.getAdapter().getItem(i)).Index);
        }
        activity.listView.performItemClick(null, 0, 0);
        Intent detail = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryDetailListActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(served[0].Index, detail.getIntExtra("EXTRA_STORY_INDEX", -1));
    }
}
