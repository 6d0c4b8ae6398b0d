/*
 * Settings screen logic. setupViews titles the screen, sets a 10000 ms client and shows the cache
 * size. Clearing measures the cache, deletes it and reports the size removed. Logout clears the
 * stored session first, then notifies the server on a separate thread.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LocalStoryCache;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.api.TimeoutClient;

/**
 * Settings: the size of the story cache and its clearing, feedback by mail, and logging out.
 */
public class BaseMeActivity extends Activity {

    AppPreferences userManager;
    StoryApi storyApi;

    TextView cacheTipView;
    TextView titleView;

    void setupViews() {
        titleView.setText(R.string.action_setting);
        storyApi.setClient(new TimeoutClient(10000));
        loadData();
    }

    /** Worker: measures the story cache. */
    void loadData() {
        showMessage(StoryStorage.getStorageSizeText(this));
    }

    /** Worker: clears the story cache of the given size. */
    void clearStories(String cacheSize) {
        StoryStorage.clearStories(this);
        showMessage(getString(R.string.me_cache_cleared, cacheSize));
    }

    void showMessage(String message) {
        cacheTipView.setText(message);
    }

    void clearCache() {
        // The size is measured before clearing, so the message reports what was removed.
        clearStories(StoryStorage.getStorageSizeText(this));
    }

    void goBack() {
        finish();
    }

    void writeResponse() {
        // A bare mailto URI leaves the recipient to the user, and the chooser lets them pick the
        // mail app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.me_feedback));
        startActivity(Intent.createChooser(intent, getString(R.string.me_feedback)));
    }

    void logout() {
        // The token is read before the keys are removed, because the background call below needs
        // it.
        final String token = userManager.token().get();
        // The local session keys go first, so the screen counts as logged out even if the server
        // call below fails.
        userManager.edit().token().remove().nickname().remove().avatarUrl().remove().role().remove()
                .userId().remove().shareMedia().remove().apply();
        LocalStoryCache.init(this, "none");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    storyApi.logout(token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // The screen closes without waiting for the server.
        finish();
    }
}
