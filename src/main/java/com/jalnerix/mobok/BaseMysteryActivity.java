/*
 * Fetches one random story for the current session token and either opens it on the story detail
 * screen or shows an empty or retry state. setupViews and retry both show the loading layout and
 * then call loadData, which resets answered and story, asks storyApi, and always ends in
 * showContent. answered records whether the server replied with success, so showContent can tell a
 * server that had no story (answered true, story null) from a call that failed or threw (answered
 * false).
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetStoryInfoResult;
import com.jalnerix.entity.StoryV3;

/**
 * The home feed's mystery card: asks the server for a random story and opens its story page.
 */
public class BaseMysteryActivity extends Activity {

    AppPreferences userManager;
    StoryApi storyApi;

    TextView titleView;
    RelativeLayout loadingLayout;
    TextView retryView;
    RelativeLayout noStoryLayout;

    private boolean answered;
    private StoryV3 story;

    void setupViews() {
        // Every request made by this screen goes through a client built with a 10000 timeout.
        storyApi.setClient(new TimeoutClient(10000));
        titleView.setText(R.string.title_activity_mystery);
        retryView.setVisibility(View.GONE);
        noStoryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadData();
    }

    void goBack() {
        finish();
    }

    void retry() {
        retryView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadData();
    }

    void loadData() {
        // Both fields are reset so that a retry never reuses the previous call's outcome.
        answered = false;
        story = null;
        try {
            // A missing token is sent as an empty string rather than skipping the call.
            GetStoryInfoResult result = storyApi.getRandomStoryInfo(userManager.token().getOr(""));
            // This is set before Data is checked, so a successful reply with a null or empty Data
            // array leaves story null but answered true, and showContent then shows the no-story
            // layout.
            answered = result.Result;
            if (result.Result && result.Data != null && result.Data.length > 0) {
                story = result.Data[0];
            }
        } catch (Exception ex) {
            // On any exception answered stays false, so showContent shows the retry view.
            ex.printStackTrace();
        }
        showContent();
    }

    /**
     * Opens the story found; otherwise "no story" when the server had none, else retry.
     */
    void showContent() {
        loadingLayout.setVisibility(View.GONE);
        if (story != null) {
            Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
            intent.putExtra("EXTRA_STORY", story);
            // The whole story is passed with chapter index -1, and finish closes this card so that
            // Back from the story skips it.
            intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
            startActivity(intent);
            finish();
        } else if (answered) {
            noStoryLayout.setVisibility(View.VISIBLE);
        } else {
            retryView.setVisibility(View.VISIBLE);
        }
    }
}
