/*
 * Checks the settings screen: a known file under the app's story folder is measured, cleared
 * twice, and then logout ends the session on both the device and the server. The session is stored
 * in AppPreferences before the activity is built. Each click is followed by a settle on the cache
 * text or file state, because clearing and measuring finish asynchronously.
 */
package com.jalnerix.mobok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryServiceImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ServerRule;

/** Settings: the story cache is measured and cleared, and logging out ends the session. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void clearsTheCacheAndLogsOut() throws Exception {
        final StoryServiceImpl api = new StoryServiceImpl(RuntimeEnvironment.getApplication());
        final String token = api.login("Mo", "reader123").Data.Token;
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().token().put(token).nickname().put("Mo").apply();
        // The test writes this file under filesDir/story so the cache size reported later is
        // known.
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "story/7/chapter.json");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 zero bytes, which the screen has to report as "2KB".
            out.write(new byte[2048]);
        }

        final MeActivity_ activity = Robolectric.buildActivity(MeActivity_.class).setup().get();
        HomeActivityV3Test.settle(() -> activity.cacheTipView.length() > 0);
        assertEquals("2KB", activity.cacheTipView.getText().toString());

        activity.findViewById(R.id.layout_clean_cache).performClick();
        HomeActivityV3Test.settle(() -> !cached.exists() && activity.cacheTipView.getText().toString().contains("已清除"));
        assertFalse(cached.exists());
        // a second clear names what it cleared this time
        activity.findViewById(R.id.layout_clean_cache).performClick();
        // The second clear finds nothing left, so the tip has to name 0KB.
        HomeActivityV3Test.settle(() -> activity.cacheTipView.getText().toString().equals("已清除 0KB"));

        activity.findViewById(R.id.layout_logout).performClick();
        assertTrue(activity.isFinishing());
        // Logout removes the token key entirely rather than leaving it empty.
        assertFalse(preferences.token().exists());
        // The server session ends asynchronously, so the test polls until getUserInfo with the old
        // token fails.
        HomeActivityV3Test.settle(() -> !api.getUserInfo(token).Result);
        assertFalse(api.getUserInfo(token).Result);
    }
}
