/*
 * Downloads story 2 through DownloadService, then opens the download manager, switches it to clean
 * mode and deletes the story by tapping its row. The service is a singleton that the activity also
 * uses, so the test clears it first. idle sleeps briefly and then drains the main looper. Each
 * wait loops at most 400 times, about ten seconds of sleep, and then the assertions decide.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jalnerix.api.DownloadService;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.entity.StoryV3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** A story downloaded from the detail page shows in the download manager and is deleted there. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The sleep gives other threads time to work, and draining the looper then runs whatever they
     * posted to the main thread.
     */
    private void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedStoryIsListedAndDeletedInCleanMode() throws Exception {
        DownloadService service = DownloadService.getInstance(RuntimeEnvironment.getApplication());
        // Clears whatever earlier tests left in the singleton.
        service.clearAll();
        StoryV3 story = new StoryServiceImpl(RuntimeEnvironment.getApplication()).getStoryInfo(2, "").Data[0];
        service.addStory(story, "");
        // If story 2 never completes, the loop just ends and the row count check below fails.
        for (int i = 0; i < 400 && !service.isStoryCompleted(2); i++) {
            idle();
        }

        DownloadManagerActivity_ activity = Robolectric.buildActivity(DownloadManagerActivity_.class).setup().get();
        // The total cache layout turning visible is taken to mean the list is loaded.
        for (int i = 0; i < 400 && activity.totalCacheLayout.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(1, activity.listView.getAdapter().getCount());

        // Clean mode shows the cancel text, and the row tap that follows is expected to delete the
        // story.
        activity.cleanDataButton.performClick();
        assertEquals(View.VISIBLE, activity.cancelCleanText.getVisibility());
        shadowOf(activity.listView).performItemClick(0);
        for (int i = 0; i < 400 && activity.noDataLayout.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        // Both the service and the list must be empty afterwards.
        assertTrue(service.isEmpty());
        assertEquals(0, activity.listView.getAdapter().getCount());
    }
}
