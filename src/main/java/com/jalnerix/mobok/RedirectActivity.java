/*
 * Resolves which chapter of the story passed in the intent to open, makes sure its paragraphs are
 * on the device, then hands over to ReaderActivity and finishes. afterViews fills the story card
 * and calls delayedStart. delayedStart fetches the chapter list if the story came without one and
 * picks the chapter. It then takes the first source that has the chapter's paragraphs: the
 * DownloadService cache, the story's StoryStorage, or a package fetched by loadData. Every source
 * passes its paragraphs through showOpeningLines before startReader, and refreshUi redraws title,
 * progress and opening lines from the fields those steps set. Any failure stops on the error text
 * instead of opening the reader.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.DownloadService;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.Bookmark;
import com.jalnerix.entity.GetChapterListResult;
import com.jalnerix.entity.Paragraph;
import com.jalnerix.entity.SimpleChapter;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;
import com.squareup.picasso.Picasso;

import org.androidannotations.api.BackgroundExecutor;

import java.io.IOException;

/**
 * Curtain-raiser between the story page and the reader: shows the story card, gets the chapter
 * (offline download, earlier visit, or the chapter package) and its opening lines, then opens
 * the reader.
 */
public class RedirectActivity extends Activity {

    AppPreferences userManager;
    StoryApi storyApi;

    String cannotCreateDirError;
    String redirectLoadDataError;
    String chapterIndexOutOfRangeError;

    ImageView coverImage;
    ImageView goBackButton;
    TextView titleText;
    TextView chapterTitleText;
    TextView summaryText;
    TextView authorNameText;
    ImageView authorAvatarImage;
    ImageView goodRateImage;
    TextView goodRateText;
    ImageView viewNumImage;
    TextView viewNumText;
    ImageView barrageNumImage;
    TextView barrageNumText;
    LinearLayout evaluateTagLayout;
    TextView evaluateRealTimeText;
    LinearLayout kaiMuciLayout;
    TextView kaiMuci0Text;
    TextView kaiMuci1Text;
    TextView kaiMuci2Text;
    TextView kaiMuci3Text;
    TextView kaiMuci4Text;
    ProgressBar downloadProgressBar;
    TextView redirectNetworkErrorText;
    ImageView redirectBackgroundImage;

    private StoryV3 story;
    private SimpleChapter chapter;
    /**
     * Chapter Index value to open, not an array position; -1 from the intent means none was asked
     * for, and delayedStart replaces it with the bookmark's or the first chapter's Index.
     */
    private int chapterIndex;
    /**
     * Progress pair set by notifyProgress; while totalSize stays 0, refreshUi leaves the progress
     * bar alone, so it stays hidden until loadData starts.
     */
    private int downloadedSize;
    private int totalSize;
    /**
     * Starts empty so refreshUi can run before any paragraphs are loaded; it is replaced by an
     * array sized to the lines actually found.
     */
    private String[] openingLines = new String[0];

    void afterViews() {
        story = ReaderActivity.storyFrom(getIntent().getParcelableExtra("EXTRA_STORY"));
        chapterIndex = getIntent().getIntExtra("EXTRA_CHAPTER_INDEX", -1);
        // The client is replaced before delayedStart makes its first request.
        storyApi.setClient(new TimeoutClient(10000));
        downloadProgressBar.setVisibility(View.INVISIBLE);
        redirectNetworkErrorText.setVisibility(View.GONE);
        // Hidden until showOpeningLines finds at least one line; from then on refreshUi decides.
        kaiMuciLayout.setVisibility(View.INVISIBLE);
        refreshView();
        delayedStart();
    }

    void onGoBackClick() {
        // Cancels any queued or running task under this id, interrupting it, so no reader is
        // started after the user has left.
        BackgroundExecutor.cancelAll("RedirectStartReaderTask", true);
        finish();
    }

    @Override
    public void onBackPressed() {
        onGoBackClick();
    }

    /**
     * Finds the chapter to read: the one asked for, else the bookmark's, else the first.
     */
    void delayedStart() {
        if (story.Chapters == null || story.Chapters.length == 0) {
            try {
                // A missing token is sent as an empty string; a refused call or an exception
                // leaves Chapters empty and falls through to the error below.
                GetChapterListResult result = storyApi.getChapterList(story.Index, userManager.token().getOr(""));
                if (result.Result) {
                    story.Chapters = result.Data;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (story.Chapters == null || story.Chapters.length == 0) {
                showError(chapterIndex, redirectLoadDataError);
                return;
            }
        }
        StoryStorage storage = new StoryStorage(this, story.Index);
        // Bookmark read errors are only printed, which leaves the first chapter chosen.
        if (chapterIndex == -1) {
            chapterIndex = story.Chapters[0].Index;
            try {
                if (storage.hasBookmark()) {
                    Bookmark bookmark = storage.loadBookmark();
                    chapterIndex = bookmark.chapterIndex;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Matches on the chapter's Index field, not its position; with no break, the last chapter
        // sharing that Index wins, and no match leaves chapter null.
        for (SimpleChapter item : story.Chapters) {
            if (item.Index == chapterIndex) {
                chapter = item;
            }
        }
        if (chapter == null) {
            showError(chapterIndex, chapterIndexOutOfRangeError);
            return;
        }
        // Shows the chapter title before any loading starts.
        refreshUi();
        DownloadService downloadService = DownloadService.getInstance(this);
        try {
            // The offline-download cache is checked first and is the only branch that passes
            // fromDownloadPage true. Paragraphs kept in the story's storage from an earlier visit
            // come next. Only when neither has them is the package downloaded.
            if (downloadService.isChapterCached(story.Index, chapterIndex)) {
                showOpeningLines(downloadService.loadParagraphs(story.Index, chapterIndex));
                startReader(chapterIndex, true);
            } else if (storage.hasParagraphs(chapterIndex)) {
                showOpeningLines(storage.loadParagraphs(chapterIndex));
                startReader(chapterIndex, false);
            } else {
                loadData(chapter.PackageURL, chapter.Index, chapter.PackageSize);
            }
        } catch (IOException e) {
            showError(chapterIndex, redirectLoadDataError);
        }
    }

    /**
     * Saves the chapter list and unpacks the chapter package (packageUrl is its URL, or its path on the
     * package host) into the story's folder.
     */
    void loadData(String packageUrl, int index, int packageSize) {
        // The whole chapter list is written before the package; if that fails, the directory error
        // is shown and nothing is downloaded.
        StoryStorage storage = new StoryStorage(this, story.Index);
        try {
            storage.saveChapterIndex(story.Chapters);
        } catch (IOException e) {
            showError(index, cannotCreateDirError);
            return;
        }
        // Using packageSize as the total makes refreshUi show the bar at 0, and the second call
        // with equal values hides it again; with packageSize 0 the bar never appears.
        notifyProgress(0, packageSize);
        try {
            // A full URL is used as it is; otherwise the value is treated as a path and appended
            // to the package host before ServerAddress.of.
            storage.saveRawData(ServerAddress.of(AppUtils.isFullUrl(packageUrl) ? packageUrl : "http://downloads.example" + packageUrl));
            notifyProgress(packageSize, packageSize);
            // Reads the chapter back from storage with the same call the earlier-visit branch of
            // delayedStart uses.
            showOpeningLines(storage.loadParagraphs(index));
            startReader(index, false);
        } catch (IOException e) {
            e.printStackTrace();
            showError(index, redirectLoadDataError);
        }
    }

    void notifyProgress(int downloadedSize, int totalSize) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
        refreshUi();
    }

    void startReader(int firstChapterIndex, boolean fromDownloadPage) {
        Intent intent = ReaderActivity_.intent(this).get();
        intent.putExtra("EXTRA_STORY", story);
        intent.putExtra("EXTRA_CHAPTER_INDEX", firstChapterIndex);
        // Finishing removes this screen, so Back from the reader does not return to it.
        startActivity(intent);
        finish();
    }

    /**
     * The first text lines of the chapter (chat and aside) as the opening words.
     */
    private void showOpeningLines(Paragraph[] paragraphs) {
        // Fills at most five lines, one per view, in paragraph order; paragraphs of other types
        // are skipped, and scanning stops once all five views are used.
        TextView[] views = {kaiMuci0Text, kaiMuci1Text, kaiMuci2Text, kaiMuci3Text, kaiMuci4Text};
        String[] lines = new String[views.length];
        int count = 0;
        for (int i = 0; i < paragraphs.length && count < lines.length; i++) {
            Paragraph p = paragraphs[i];
            if (p.Type == 6) {
                // Styles views[count] before count is advanced, so each view's style matches the
                // line it will show.
                applyTextStyle(views[count], Color.WHITE, 16);
                // Type 6 lines show Role, a full-width colon, then Content.
                lines[count++] = p.Role + "：" + p.Content;
            } else if (p.Type == 7) {
                applyTextStyle(views[count], Color.LTGRAY, 14);
                lines[count++] = p.Content;
            }
        }
        // Trimmed to count so refreshUi can use openingLines.length to blank the unused views; for
        // example, two matches give a length-2 array and views 2 to 4 get empty text.
        String[] shown = new String[count];
        System.arraycopy(lines, 0, shown, 0, count);
        openingLines = shown;
        refreshUi();
    }

    void applyTextStyle(TextView view, int color, int fontSize) {
        view.setTextColor(color);
        view.setTextSize(fontSize);
    }

    void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the progress bar and shows detail in place; the screen stays open until the user goes
     * back.
     */
    void showError(int index, String detail) {
        downloadProgressBar.setVisibility(View.INVISIBLE);
        redirectNetworkErrorText.setText(detail);
        redirectNetworkErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Chapter title, download progress and opening lines.
     */
    void refreshUi() {
        if (chapter != null) {
            chapterTitleText.setText(chapter.Title);
        }
        // Only touched once a size is known; the bar shows while downloadedSize is below
        // totalSize, for example visible at 0 of 2048 and hidden at 2048 of 2048.
        if (totalSize > 0) {
            downloadProgressBar.setMax(totalSize);
            downloadProgressBar.setProgress(downloadedSize);
            downloadProgressBar.setVisibility(downloadedSize < totalSize ? View.VISIBLE : View.INVISIBLE);
        }
        TextView[] views = {kaiMuci0Text, kaiMuci1Text, kaiMuci2Text, kaiMuci3Text, kaiMuci4Text};
        for (int i = 0; i < views.length; i++) {
            views[i].setText(i < openingLines.length ? openingLines[i] : "");
        }
        kaiMuciLayout.setVisibility(openingLines.length > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The story card.
     */
    void refreshView() {
        // EvaluateActivity's shared card code fills the title, summary, counts, tags, author and
        // cover; the lines below add the fields only this screen has.
        EvaluateActivity.showStoryCard(this, story, titleText, summaryText, viewNumText, evaluateRealTimeText, evaluateTagLayout, authorNameText, authorAvatarImage, coverImage);
        goodRateText.setText(AppUtils.formatCount(story.NiceRateCount));
        barrageNumText.setText(AppUtils.formatCount(story.BarrageCount));
        // The cover is also loaded as the background, falling back to the default cover drawable
        // on error.
        Picasso.with(this).load(ServerAddress.of("http://images.example/") + story.CoverURL).error(R.drawable.default_story_cover).into(redirectBackgroundImage);
    }
}
