/*
 * Shows a story card and lets a signed-in reader rate the chapter just read. setupViews reads the
 * story and chapter from the intent and shows the card, and loadData and reloadData fetch the
 * story again by Index to get fresh counts. Each rating button goes through rate, which sends
 * readers without a token to login first. submitRating posts the score, fetches the same-feel
 * count into sameFeel, records the rating in the story's bookmark, and then replaces the question
 * with the result seal. The rating buttons are disabled between showLoading and hideLoading, so a
 * rating in progress cannot be sent again.
 */
package com.jalnerix.mobok;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.Bookmark;
import com.jalnerix.entity.GetSameFeelResult;
import com.jalnerix.entity.GetStoryInfoResult;
import com.jalnerix.entity.PostRateResult;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;
import com.jalnerix.util.TagColors;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * Rating a chapter read (EXTRA_STORY, EXTRA_CHAPTER_INDEX): good, normal or bad, then the seal
 * and the share of readers who felt the same. Back, share and home sit in the action bar.
 */
public class EvaluateActivity extends BaseShareActivity {

    AppPreferences userSession;
    StoryApi apiService;

    String loadErrorMessage;

    ImageView authorAvatarView;
    TextView realTimeView;
    RelativeLayout viewItemLayout;
    RelativeLayout rightLayout;
    ImageView homeButton;
    TextView storyTitleView;
    TextView goodButton;
    ImageView shareButton;
    TextView askText;
    TextView authorNameView;
    RelativeLayout resultLayout;
    TextView badButton;
    RelativeLayout storyLayout;
    LinearLayout tagLayout;
    ImageView resultImage;
    ImageView bottomAvatarView;
    ImageView backButton;
    ImageView viewIcon;
    TextView viewCountText;
    TextView sameFeelResultText;
    ImageView storyImage;
    TextView normalButton;
    TextView storySummaryText;
    ImageView resultBigImage;

    private StoryV3 story;
    private int chapterIndex;
    private int sameFeel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the content, so the bar's buttons are bound with the rest.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_evaluate);
        }
    }

    void setupViews() {
        apiService.setClient(new TimeoutClient(10000));
        story = getIntent().getParcelableExtra("EXTRA_STORY");
        // The chapter defaults to 1 when the extra is missing.
        chapterIndex = getIntent().getIntExtra("EXTRA_CHAPTER_INDEX", 1);
        // The result stays hidden until a rating succeeds.
        resultLayout.setVisibility(View.GONE);
        showStory(storyTitleView, story);
    }

    @Override
    protected void loadData() {
        loadStoryInfo(story.Index);
    }

    @Override
    protected void reloadData() {
        loadStoryInfo(story.Index);
    }

    @Override
    protected boolean refreshAdapterIfNeeded() {
        return true;
    }

    @Override
    protected void onRefreshFinished() {
    }

    @Override
    protected void loadMoreData() {
    }

    @Override
    protected void refreshData() {
    }

    /**
     * Fresh counts for the story card.
     */
    void loadStoryInfo(int storyIndex) {
        try {
            GetStoryInfoResult result = apiService.getStoryInfo(storyIndex, userSession.token().getOr(""));
            // Success needs both Result and at least one item; the first item replaces the story
            // from the intent, otherwise the card shown so far stays and an error toast appears.
            if (result.Result && result.Data.length > 0) {
                this.story = result.Data[0];
                showStory(storyTitleView, this.story);
            } else {
                showMessage(loadErrorMessage);
            }
        } catch (Exception ex) {
            showMessage(loadErrorMessage);
        }
    }

    void showStory(TextView vStoryTitle, StoryV3 story) {
        showStoryCard(this, story, vStoryTitle, storySummaryText, viewCountText, realTimeView, tagLayout, authorNameView, authorAvatarView, storyImage);
        // The bottom avatar is loaded only when the story has an author.
        if (story.Author != null) {
            AppUtils.loadAvatar(this, bottomAvatarView, story.Author.AvatarUrl);
        }
    }

    /**
     * The story card, which the redirect screen shows too: texts, tags, author and cover.
     */
    static void showStoryCard(Activity activity, StoryV3 story, TextView title, TextView summary, TextView viewCount, TextView time,
                              LinearLayout tags, TextView authorName, ImageView authorAvatar, ImageView cover) {
        title.setText(story.Title);
        summary.setText(story.Summary);
        viewCount.setText(AppUtils.formatCount(story.ViewCount));
        // ConsumeTime is stored as a string; a non-numeric value such as "abc" leaves the time
        // blank instead of throwing.
        try {
            time.setText(AppUtils.formatDuration(Long.parseLong(story.ConsumeTime)));
        } catch (NumberFormatException e) {
            time.setText("");
        }
        TagColors.showTags(tags, story.Tags);
        if (story.Author != null) {
            authorName.setText(story.Author.Nickname);
            AppUtils.loadAvatar(activity, authorAvatar, story.Author.AvatarUrl);
        }
        // The cover address joins the image server base with CoverURL; a placeholder shows while
        // it loads, and the default cover shows if it fails.
        Picasso.with(activity).load(ServerAddress.of("http://images.example/") + story.CoverURL).placeholder(R.drawable.default_placeholder)
                .error(R.drawable.default_story_cover).into(cover);
    }

    void rateGood() {
        rate(1, goodButton);
    }

    void rateNormal() {
        rate(2, normalButton);
    }

    void rateBad() {
        rate(3, badButton);
    }

    private void rate(int type, View button) {
        // Without a token the reader goes to login (request 1) and nothing is sent, so the rating
        // has to be tapped again.
        if (!userSession.token().exists()) {
            LoginActivity_.createBuilder(this).startForResult(1);
            return;
        }
        submitRating(type, button);
    }

    /**
     * Rates with type (1 good, 2 normal, 3 bad), then asks how many felt the same and keeps
     * the rating in the bookmark, where the home feed reads its seal.
     */
    void submitRating(int type, View button) {
        showLoading(R.string.info_loading_please_wait);
        String token = userSession.token().getOr("");
        try {
            PostRateResult result = apiService.rateStoryWithScore(token, story.Index, chapterIndex, type);
            // When the server rejects the rating, the question comes back and no result is shown;
            // this path calls hideLoading itself before returning.
            if (!result.Result) {
                showToast(R.string.err_cannot_load_data);
                showStatus(R.string.info_evaluate_ask);
                hideLoading();
                return;
            }
            GetSameFeelResult sameFeelResult = apiService.getSameFeelStories(token, story.Index, chapterIndex, type);
            // A failed same-feel lookup still shows the result, with a count of 0.
            sameFeel = sameFeelResult.Result ? sameFeelResult.Data : 0;
            StoryStorage storage = new StoryStorage(this, story.Index);
            // Without a stored bookmark, one is started at this chapter; the existing fields are
            // kept, and only the two rating arguments change, to true and type.
            Bookmark bookmark = storage.hasBookmark() ? storage.loadBookmark() : new Bookmark(chapterIndex, 0, false, 0, false, false, 0);
            storage.saveBookmark(bookmark.chapterIndex, bookmark.paragraphIndex, true, type, bookmark.finished, bookmark.finishedBefore, bookmark.readTime);
            // Any type other than 1 or 2 gets the bad seal.
            int seal = type == 1 ? R.drawable.seal_good : type == 2 ? R.drawable.seal_normal : R.drawable.seal_bad;
            // Only the button that was tapped is marked as selected.
            showResult(resultLayout, rightLayout, Collections.singletonList(button), resultBigImage, seal);
        } catch (Exception ex) {
            // A network failure at any step, including after the rating was accepted, puts the
            // question back and shows no result.
            showToast(R.string.err_network_failure);
            showStatus(R.string.info_evaluate_ask);
        }
        // Re-enables the rating buttons after both success and failure.
        hideLoading();
    }

    void showResult(View layoutResult, View layoutEmpty, List<View> views, View vImage, int sealRes) {
        // The result panel takes the place of the rating area.
        layoutEmpty.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);
        for (View view : views) {
            view.setSelected(true);
        }
        ((ImageView) vImage).setImageResource(sealRes);
        resultImage.setImageResource(sealRes);
        sameFeelResultText.setText(getString(R.string.format_same_feel, sameFeel));
    }

    void showLoading(int msgId) {
        askText.setText(msgId);
        setRateEnabled(false);
    }

    @Override
    void hideLoading() {
        setRateEnabled(true);
    }

    private void setRateEnabled(boolean enabled) {
        goodButton.setEnabled(enabled);
        normalButton.setEnabled(enabled);
        badButton.setEnabled(enabled);
    }

    void showStatus(int msgId) {
        askText.setText(msgId);
    }

    void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void openAuthorPage() {
        // Opens the author page only when the story has an author.
        if (story.Author != null) {
            Intent intent = WriterActivity_.intentBuilder(this).get();
            intent.putExtra("EXTRA_AUTHOR", story.Author);
            startActivity(intent);
        }
    }

    void share() {
        AppUtils.shareStory(this, shareButton, story, chapterIndex);
    }

    void goHome() {
        // CLEAR_TOP returns to a running home screen in the task, closing the activities above it,
        // and this screen finishes too.
        HomeActivityV3_.createBuilder(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        finish();
    }

    void goBack() {
        finish();
    }
}
