package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalnerix.adapter.ParagraphAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryV3;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ServerRule;

/** Reading the first chapter of a seed story, fetched as its zip from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();
    private ActivityController<ReaderActivity_> controller;

    @After
    public void closeReader() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void openingAChapterPlaysItsParagraphsToTheEnd() throws Exception {
        new AppPreferences(RuntimeEnvironment.getApplication()).edit().playSpeed().put(4).apply();
        StoryV3 story = new StoryServiceImpl(RuntimeEnvironment.getApplication()).getStoryInfo(1, "").Data[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity_.class);
        intent.putExtra("EXTRA_STORY", story);
        intent.putExtra("EXTRA_CHAPTER_INDEX", 1);
        controller = Robolectric.buildActivity(ReaderActivity_.class, intent).setup();
        ParagraphAdapter2 adapter = (ParagraphAdapter2) controller.get().canvasList.getAdapter();

        // autoplay adds one row per paragraph from a background thread, then the end row
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivityV3Test.settle(() -> adapter.getItemCount() >= 4);
        assertEquals(4, adapter.getItemCount());
        assertEquals("11:58 pm. The station is empty.", adapter.getParagraph(0).Content);
        assertEquals("Who is this? How did you get my number?", adapter.getParagraph(1).Content);
        assertTrue(adapter.getParagraph(1).IsMajorRole);
        assertEquals("I am on the last train. It is still moving.", adapter.getParagraph(2).Content);
        assertEquals(50, adapter.getParagraph(3).Type);
    }
}
