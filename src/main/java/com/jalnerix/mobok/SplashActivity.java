/*
 * Picks the app's first screen after moving stored bookmarks and holding the splash for one
 * second. The route depends on the saved session token and on whether a story tag has been chosen.
 * The activity then closes itself. Routing is posted through runOnUiThread, so the activity starts
 * happen on the main thread.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryStorage;

/**
 * Full-screen splash with the version name. The start-up step runs in the background, then the
 * user goes on to the guide, the tag selection or the home screen.
 */
public class SplashActivity extends Activity {

    AppPreferences session;
    AppPreferences preferences;
    StoryApi api;
    TextView versionNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        migrateBookmarksAndRoute();
    }

    void loadVersionName() {
        try {
            versionNameText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs off the UI thread: moves old bookmarks into the user's folder, shows the splash for a
     * moment, then routes on the UI thread.
     */
    public void migrateBookmarksAndRoute() {
        StoryStorage.migrateAllBookmarks(this);
        // This blocks whichever thread called the method for one second, before any routing is
        // queued.
        SystemClock.sleep(1000);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing token reads as an empty string through getOr(""), so it takes the
                // pre-login branch. A token leads to home or to tag selection.
                if (session.token().getOr("").length() > 0) {
                    if (preferences.isStoryTagSelected().getOr(false)) {
                        HomeActivityV3_.createBuilder(SplashActivity.this).start();
                    } else {
                        StoryTagSelectionActivity_.intentBuilder(SplashActivity.this).start();
                    }
                } else {
                    PreLoginActivity_.intent(SplashActivity.this).start();
                }
                // The splash finishes after every route, so Back from the next screen does not
                // return here.
                finish();
            }
        });
    }
}
