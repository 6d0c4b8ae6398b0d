/*
 * Plays one chapter of a story as a timed feed of paragraph rows, with a danmu overlay above it.
 * afterViews reads the extras and preferences, wires the adapter, list and DanmuFragment, then
 * calls reloadChapter. reloadChapter fetches the chapter list if needed and loads paragraphs from
 * the offline downloads or the story folder, storing the chapter zip from the server first when
 * neither has it. It then restores rows up to the bookmark and hands off to playChapter, which
 * advances playIndex one paragraph per hold time and saves the bookmark after each step. pause,
 * replay, goBack and onDestroy stop playback through the task id "mPlayChapterContentTaskId", and
 * onPlayEnd adds the end card and loads rating, follow and story-list data into the adapter.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnerix.adapter.ParagraphAdapter2;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.DownloadService;
import com.jalnerix.api.EventApi;
import com.jalnerix.api.LocalStoryCache;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryServiceImpl;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.AjaxResultBase;
import com.jalnerix.entity.Bookmark;
import com.jalnerix.entity.GetAuthorStatisticsInfo;
import com.jalnerix.entity.GetShortStoryListResult;
import com.jalnerix.entity.GetStoryInfoResult;
import com.jalnerix.entity.LinkData;
import com.jalnerix.entity.Paragraph;
import com.jalnerix.entity.PostBarrageSwitchEvent;
import com.jalnerix.entity.PostMobokEventParam;
import com.jalnerix.entity.PostRateResult;
import com.jalnerix.entity.SimpleChapter;
import com.jalnerix.entity.Story;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.entity.VisibleParagraph;
import com.jalnerix.util.AppUtils;
import com.jalnerix.widget.MobokRecyclerView;
import com.jalnerix.widget.SmoothLinearLayoutManager;
import com.jalnerix.widget.VerticalSeekBar;

import org.androidannotations.api.BackgroundExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Plays a chapter paragraph by paragraph, with danmu over it and the rate, follow and other-stories
 * cards at its end. The chapter comes from the offline downloads, the story folder, or its zip.
 * Extras: EXTRA_STORY (a StoryV3, or a v1 Story) and EXTRA_CHAPTER_INDEX.
 */
public class ReaderActivity extends Activity implements ContentActionListener, VerticalSeekBar.OnVerticalSeekBarChangeListener {
    AppPreferences userManager;
    StoryServiceImpl storyApi;
    EventApi eventApi;

    String loadingMessage;
    String createDirErrorMessage;
    String loadDataErrorMessage;
    String chapterOutOfRangeMessage;
    String toBeContinuedMessage;

    MobokRecyclerView canvasList;
    FrameLayout contentFrame;
    View topBarLayout;
    View colorBeltLayout;
    ImageView goBackButton;
    ImageView shareButton;
    ImageView reportButton;
    ImageView dayNightSwitchButton;
    ImageView dayNightSwitchedButton;
    ImageView danmuSwitcherButton;
    ImageView danmuSwitchedButton;
    RelativeLayout sendDanmuLayout;
    EditText danmuEditText;
    TextView danmuEditCoverView;
    TextView tuchengView;
    ImageView danmuYumImage;
    ImageView rocketImage;
    RelativeLayout speedBarLayout;
    VerticalSeekBar speedSeekBar;
    TextView speedText;
    ImageView speedImage;
    TextView autoPlayText;
    RelativeLayout tipPlayLayout;
    ProgressBar playProgressBar;
    ImageView replayButton;
    TextView voteText;
    ImageView backgroundImage;
    ImageView gifBackgroundImage;
    DanmuFragment danmuFragment;

    /**
     * Never null after afterViews passes its check; its Chapters array is filled by reloadChapter
     * and later read by saveBookmark and loadPageEndInfo.
     */
    private StoryV3 story;
    /**
     * Chapter Index value as carried by SimpleChapter.Index, not an array position; -1 means the
     * extra was missing.
     */
    private int chapterIndex;
    /**
     * Null until reloadChapter loads a chapter; touch, danmu and goBack paths test for null before
     * using it.
     */
    private Paragraph[] paragraphs;
    /**
     * Directory that LocalStoryCache.convertParagraph resolves media against: the download
     * directory or the story folder, whichever supplied the paragraphs.
     */
    private String mediaDir;
    /**
     * Set by every type 5 paragraph that convert sees and passed to later conversions, so it
     * carries over between paragraphs in play order.
     */
    private String majorRole = "";
    private String backgroundPath;
    /**
     * Text shown by showTipPlay; callers set it first, then call showTipPlay.
     */
    private String tipText;
    /**
     * Position in paragraphs of the next paragraph to play; equals paragraphs.length once the
     * chapter has played to its end.
     */
    private volatile int playIndex;
    /**
     * True from the start of playChapter until it ends normally or pause clears it; an interrupted
     * playChapter leaves it as it was.
     */
    private volatile boolean playing;
    private boolean danmuVisible = true;
    private boolean nightMode;
    /**
     * Seek bar value 0..4; the overlay gets speed + 1 and the label shows 1 + speed * 0.5, so 2
     * reads "2.0x".
     */
    private int speed;
    /**
     * Sum of ConsumeTime of the chapters listed before this one; for earlier chapters of 100 and
     * 200 it is 300.
     */
    private long readTimeBase;
    /**
     * readTimeBase plus the HoldTime of every paragraph played or restored so far; saved with each
     * bookmark.
     */
    private long readTime;
    /**
     * Replaced by the stored bookmark when one exists; its rated and rateValue feed every later
     * saveBookmark call.
     */
    private Bookmark bookmark = new Bookmark();
    private static final int VOTE_REQUEST = 1;
    private ParagraphAdapter2 adapter;
    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP in onCanvasTouch to tell a tap
     * from a scroll.
     */
    private float touchX;
    private float touchY;

    /**
     * The v1 screens (end screen, hot list) send a v1 Story; its chapters are fetched later.
     */
    static StoryV3 storyFrom(Parcelable extra) {
        // Anything that is not a v1 Story is cast as is, so a null extra comes back null and
        // afterViews rejects it.
        if (!(extra instanceof Story)) {
            return (StoryV3) extra;
        }
        // Chapters is not copied, so reloadChapter fetches the chapter list whenever it is still
        // null.
        Story old = (Story) extra;
        StoryV3 story = new StoryV3();
        story.Index = old.Index;
        story.Title = old.Title;
        story.Author = old.Author;
        story.Summary = old.Summary;
        story.Tags = old.Tags;
        story.CoverURL = old.CoverURL;
        story.ViewCount = old.ViewCount;
        story.BarrageCount = old.BarrageCount;
        story.ConsumeTime = old.ConsumeTime;
        return story;
    }

    void afterViews() {
        story = storyFrom(getIntent().getParcelableExtra("EXTRA_STORY"));
        // -1 is the default when the extra is absent; together with a null story it ends the
        // screen with a toast.
        chapterIndex = getIntent().getIntExtra("EXTRA_CHAPTER_INDEX", -1);
        if (story == null || chapterIndex == -1) {
            Toast.makeText(this, loadDataErrorMessage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        storyApi.setClient(new TimeoutClient(10000));
        // These headers go on every event that logEvent later sends.
        eventApi.setHeader("x-nickname", userManager.nickname().get());
        eventApi.setHeader("x-installationid", userManager.installationId().get());
        eventApi.setHeader("x-devicetype", "ANDROID");
        nightMode = userManager.isNight().getOr(false);
        speed = userManager.playSpeed().getOr(0);

        // Login state is read once here and refreshed in onResume.
        adapter = new ParagraphAdapter2(this, false, userManager.token().exists(), toBeContinuedMessage, nightMode, AppUtils.getScreenWidth(this));
        adapter.story = story;
        adapter.setListener(this);
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this);
        layoutManager.offsetEnabled = true;
        canvasList.setLayoutManager(layoutManager);
        canvasList.setAdapter(adapter);

        speedSeekBar.setProgress(speed);
        speedSeekBar.setOnVerticalSeekBarChangeListener(this);
        updateSpeedText();
        showDayNight();
        danmuFragment.setLoader(storyApi);
        danmuFragment.setNightMode(nightMode);
        danmuFragment.setSpeed(speed + 1);
        // reset before start so the overlay begins on this story and chapter.
        danmuFragment.reset(story.Index, chapterIndex);
        // running before the chapter plays: the overlay drops danmu that load while it is stopped
        danmuFragment.start();
        // Applies the initial visibility to both switch buttons and starts or stops the overlay to
        // match.
        setDanmuVisible(danmuVisible);
        showTitle(story.Title);
        reloadChapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // login comes back here: there is no result to wait for
        if (adapter != null) {
            adapter.setLoggedIn(userManager.token().exists());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playing) {
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        BackgroundExecutor.cancelAll("mPlayChapterContentTaskId", true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    void reloadChapter() {
        tipText = loadingMessage;
        // The loading tip stays up until playback or showFailure changes tipText.
        showTipPlay();
        String token = userManager.token().getOr("");
        SimpleChapter chapter = null;
        try {
            if (story.Chapters == null) {
                story.Chapters = storyApi.getChapterList(story.Index, token).Data;
            }
            readTimeBase = 0;
            // Stops at the matching chapter, so readTimeBase only counts the chapters before it;
            // with no match, showFailure ends the load.
            for (SimpleChapter c : story.Chapters) {
                if (c.Index == chapterIndex) {
                    chapter = c;
                    break;
                }
                readTimeBase += c.ConsumeTime;
            }
            if (chapter == null) {
                showFailure(chapterOutOfRangeMessage);
                return;
            }
            DownloadService downloads = DownloadService.getInstance(this);
            StoryStorage storage = new StoryStorage(this, story.Index);
            // Offline downloads take priority; the story folder and the network are used only when
            // the download service lacks this chapter.
            if (downloads.isChapterCached(story.Index, chapterIndex)) {
                paragraphs = downloads.loadParagraphs(story.Index, chapterIndex);
                mediaDir = downloads.getStoryDirectory(story.Index);
            } else {
                // The chapter index and zip are stored only when the folder has no paragraphs for
                // this chapter, so a chapter already unpacked is read without the network.
                if (!storage.hasParagraphs(chapterIndex)) {
                    if (!AppUtils.ensureDirectory(storage.getStoryDir())) {
                        showFailure(createDirErrorMessage);
                        return;
                    }
                    storage.saveChapterIndex(story.Chapters);
                    storage.saveRawData(ServerAddress.of(String.format("http://downloads.example/story/%d/chapter/%d.zip?v=%d", story.Index, chapterIndex, chapter.Version)));
                }
                paragraphs = storage.loadParagraphs(chapterIndex);
                mediaDir = storage.getStoryDir();
            }
            // Read from the story folder even when the paragraphs came from the downloads.
            if (storage.hasBookmark()) {
                bookmark = storage.loadBookmark();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFailure(loadDataErrorMessage);
            return;
        }
        // finishedBefore latches: once any saved bookmark was finished it stays true in every
        // later save.
        bookmark.finishedBefore = bookmark.finished || bookmark.finishedBefore;
        // resume inside this chapter unless the bookmark is at its end
        int resumeAt = -1;
        // Example: paragraph Indexes 1..40 with a bookmark at 12 restore 1..12 at once and play
        // from 13; a bookmark at 40 or in another chapter leaves resumeAt at -1 and plays from the
        // start.
        if (bookmark.chapterIndex == chapterIndex && paragraphs.length > 0 && bookmark.paragraphIndex < paragraphs[paragraphs.length - 1].Index) {
            resumeAt = bookmark.paragraphIndex;
        }
        readTime = readTimeBase;
        playIndex = 0;
        List<VisibleParagraph> restored = new ArrayList<>();
        // Restored paragraphs go through convert so majorRole and the background are set as if
        // they had played, and their HoldTime is added to readTime.
        while (playIndex < paragraphs.length && paragraphs[playIndex].Index <= resumeAt) {
            VisibleParagraph vp = convert(paragraphs[playIndex]);
            if (vp != null) {
                restored.add(vp);
            }
            readTime += paragraphs[playIndex].HoldTime;
            playIndex++;
        }
        if (restored.size() > 0) {
            // Added in one batch and jumped to without animation, unlike appendParagraph.
            showParagraphs(restored);
        }
        // Type 1 marks the start of viewing, sent with the resume paragraph or 0.
        sendViewHistory(1, Math.max(resumeAt, 0));
        playChapter(paragraphs);
    }

    /** The loading tip gives way to the reason. */
    private void showFailure(String message) {
        tipText = message;
        showTipPlay();
    }

    /**
     * Types 18 and 19 are the background picture and gif; they get no row.
     */
    private VisibleParagraph convert(Paragraph p) {
        if (p.Type == 5) {
            majorRole = p.Content;
        }
        VisibleParagraph vp = LocalStoryCache.convertParagraph(p, mediaDir, majorRole);
        if (vp != null && (vp.Type == 18 || vp.Type == 19)) {
            backgroundPath = vp.Content;
            setBackgroundImage(vp.Type == 18 ? backgroundImage : gifBackgroundImage);
            return null;
        }
        return vp;
    }

    void playChapter(Paragraph[] paragraphs) {
        // Set here as well as in resume, because reloadChapter and replay call this method
        // directly.
        playing = true;
        try {
            while (playIndex < paragraphs.length) {
                Paragraph p = paragraphs[playIndex];
                VisibleParagraph vp = convert(p);
                if (vp != null) {
                    // Only the chapter's first paragraph is added without a scroll; later ones
                    // scroll smoothly to the new last row.
                    if (playIndex == 0) {
                        showParagraph(vp);
                    } else {
                        appendParagraph(vp);
                    }
                }
                playIndex++;
                readTime += p.HoldTime;
                // The bookmark moves with every paragraph, so leaving at any point resumes just
                // after the last one shown.
                bookmark.chapterIndex = chapterIndex;
                bookmark.paragraphIndex = p.Index;
                setProgress(playIndex, paragraphs.length);
                danmuFragment.updateIndex(p.Index);
                saveBookmark(false);
                // speed 0..4 plays at 1x..3x
                Thread.sleep(p.HoldTime * 2L / (2 + speed));
            }
        } catch (InterruptedException e) {
            return;
        }
        playing = false;
        onPlayEnd();
    }

    private void pause() {
        // Passing true interrupts the running task, which is what makes the sleep in playChapter
        // throw.
        BackgroundExecutor.cancelAll("mPlayChapterContentTaskId", true);
        playing = false;
        tipText = getString(R.string.reader_tap_to_play);
        showTipPlay();
        topBarLayout.setVisibility(View.VISIBLE);
    }

    private void resume() {
        // playing is set before playChapter so hideTipDelayed, called first, still sees the old
        // value; after a pause it is false and the tip stays visible until a paragraph row hides
        // it.
        tipText = getString(R.string.reader_auto_play);
        showTipPlay();
        hideTipDelayed();
        topBarLayout.setVisibility(View.GONE);
        playing = true;
        playChapter(paragraphs);
    }

    /**
     * Writes the in-memory bookmark to the story folder; the chapter and paragraph written can
     * differ from the bookmark fields, which stay as they are.
     */
    private void saveBookmark(boolean finished) {
        bookmark.finished = finished;
        bookmark.readTime = readTime;
        int savedChapter = chapterIndex;
        int savedParagraph = bookmark.paragraphIndex;
        // a chapter played to its end leaves the bookmark at the start of the next one
        for (int i = 0; paragraphs != null && playIndex == paragraphs.length && i + 1 < story.Chapters.length; i++) {
            if (story.Chapters[i].Index == chapterIndex) {
                savedChapter = story.Chapters[i + 1].Index;
                savedParagraph = 0;
            }
        }
        // A failed write is only logged, so playback never stops over it.
        try {
            new StoryStorage(this, story.Index).saveBookmark(savedChapter, savedParagraph, bookmark.rated, bookmark.rateValue, finished, bookmark.finishedBefore, readTime);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendViewHistory(int type, int paragraphIndex) {
        try {
            // Timestamp in whole seconds since the epoch; any failure is logged and dropped.
            storyApi.logViewHistory(type, userManager.installationId().get(), userManager.nickname().get(), story.Index, chapterIndex, paragraphIndex, (int) (System.currentTimeMillis() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one event with the current story, chapter and bookmark paragraph into a one-item
     * array, serialises it with Gson and posts it.
     */
    private void logEvent(String event, int type) {
        PostBarrageSwitchEvent item = new PostBarrageSwitchEvent();
        item.event = event;
        item.type = type;
        item.storyindex = story.Index;
        item.chapterindex = chapterIndex;
        item.paragraphindex = bookmark.paragraphIndex;
        PostMobokEventParam param = new PostMobokEventParam();
        param.data = new PostBarrageSwitchEvent[] { item };
        try {
            eventApi.logEvent(new Gson().toJson(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showParagraph(VisibleParagraph paragraph) {
        adapter.addParagraph(paragraph);
    }

    void showParagraphs(List<VisibleParagraph> paragraphs) {
        adapter.addParagraphs(paragraphs);
        // Jumps to the last row without animation after a batch restore.
        canvasList.scrollToPosition(adapter.getItemCount() - 1);
    }

    void appendParagraph(VisibleParagraph paragraph) {
        adapter.addParagraph(paragraph);
        canvasList.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    void setProgress(int progress, int max) {
        playProgressBar.setMax(max);
        playProgressBar.setProgress(progress);
    }

    void showTitle(String title) {
        setTitle(title);
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both pictures are hidden first, so a picture that fails to load leaves no background visible
     * and the adapter's shadow unchanged.
     */
    void setBackgroundImage(ImageView imageView) {
        backgroundImage.setVisibility(View.GONE);
        gifBackgroundImage.setVisibility(View.GONE);
        try {
            if (imageView == gifBackgroundImage) {
                // Only the GIF decoder throws IOException; a bitmap that cannot be decoded is set
                // as null and the view still turns visible.
                imageView.setImageDrawable(new GifDrawable(backgroundPath));
            } else {
                imageView.setImageBitmap(BitmapFactory.decodeFile(backgroundPath));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // Turns the row shadow on once a background is shown; nothing here turns it off again.
        adapter.setShowShadow(true);
    }

    void refreshLayout() {
        adapter.notifyDataSetChanged();
    }

    void onPlayEnd() {
        // Type 50 is the end-card row that shows the rating, follow and other-stories cards.
        VisibleParagraph end = new VisibleParagraph();
        end.Type = 50;
        adapter.addParagraph(end);
        canvasList.smoothScrollToPosition(adapter.getItemCount() - 1);
        // The overlay keeps showing queued danmu and stops once it runs out.
        danmuFragment.stopWhenEmpty = true;
        replayButton.setVisibility(View.VISIBLE);
        loadPageEndInfo();
    }

    void loadPageEndInfo() {
        SimpleChapter last = story.Chapters[story.Chapters.length - 1];
        // finished is true only when this chapter is the last entry of story.Chapters.
        saveBookmark(last.Index == chapterIndex);
        // Type 2 marks the end of viewing, sent with the last played paragraph.
        sendViewHistory(2, bookmark.paragraphIndex);
        loadStoryInfo();
        loadFollowInfo();
        loadStoryList();
    }

    void loadStoryInfo() {
        try {
            GetStoryInfoResult result = storyApi.getStoryInfo(story.Index, userManager.token().getOr(""));
            // Only the rating figures are taken from the server copy, so the local chapter list
            // and the other fields are kept.
            if (result.Result && result.Data.length > 0) {
                StoryV3 fresh = result.Data[0];
                story.Rate = fresh.Rate;
                story.NiceRateCount = fresh.NiceRateCount;
                story.OrdinaryRateCount = fresh.OrdinaryRateCount;
                story.AwfulRateCount = fresh.AwfulRateCount;
                showTitle(fresh.Title);
                refreshLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadFollowInfo() {
        try {
            // Hides the follow button on the reader's own stories, set before the network call so
            // it applies even if that call fails.
            adapter.followHidden = story.Author.Id.equals(userManager.userId().get());
            GetAuthorStatisticsInfo result = storyApi.getAuthorStatistics(userManager.token().getOr(""), story.Author.Id);
            if (result.Result) {
                adapter.author = result.Data;
                refreshLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadStoryList() {
        try {
            GetShortStoryListResult result = storyApi.getShortStoryList(userManager.token().getOr(""), story.Author.Id);
            if (result.Result && result.Data.Stories != null) {
                adapter.shortStories = Arrays.asList(result.Data.Stories);
                refreshLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void followAuthor() {
        // Nothing to follow until loadFollowInfo has filled in the author.
        if (adapter.author == null) {
            return;
        }
        try {
            String token = userManager.token().getOr("");
            // The current follow state picks the call: followed authors are unsubscribed, others
            // subscribed.
            AjaxResultBase result = adapter.author.IsHadFollowed ? storyApi.unsubscribe(token, story.Author.Id) : storyApi.subscribe(token, story.Author.Id);
            if (result.Result) {
                // Updated locally only after the server succeeds: the flag flips and the follower
                // count moves by one in the same direction.
                adapter.author.IsHadFollowed = !adapter.author.IsHadFollowed;
                adapter.author.FollowerCount += adapter.author.IsHadFollowed ? 1 : -1;
                refreshLayout();
            } else {
                showMessage(result.ErrorMsg);
            }
        } catch (Exception e) {
            showMessage(getString(R.string.err_network_failure));
        }
    }

    void rateStory(int rate, ImageView imageView) {
        try {
            PostRateResult result = storyApi.rateStoryWithScore(userManager.token().getOr(""), story.Index, chapterIndex, rate);
            if (!result.Result) {
                showMessage(result.ErrorMsg);
                return;
            }
            // Moves one vote from the old rating to the new one; example: Rate 2 to 1 lowers
            // OrdinaryRateCount by one and raises NiceRateCount by one.
            addRateCount(story.Rate, -1);
            story.Rate = rate;
            addRateCount(rate, 1);
            bookmark.rated = true;
            bookmark.rateValue = rate;
            // Keeps the existing finished flag so rating does not change the chapter's completion
            // state.
            saveBookmark(bookmark.finished);
            refreshLayout();
        } catch (Exception e) {
            showMessage(getString(R.string.err_network_failure));
        }
    }

    /**
     * Rates 1, 2 and 3 map to nice, ordinary and awful; any other value, such as no earlier
     * rating, changes no count.
     */
    private void addRateCount(int rate, int delta) {
        if (rate == 1) {
            story.NiceRateCount += delta;
        } else if (rate == 2) {
            story.OrdinaryRateCount += delta;
        } else if (rate == 3) {
            story.AwfulRateCount += delta;
        }
    }

    // ContentActionListener, as ParagraphAdapter2 calls it

    /** Rate or follow while logged out. */
    @Override
    public void requestLogin() {
        showMessage(getString(R.string.info_not_login));
        // Login comes back through onResume, which refreshes the adapter's login state.
        LoginActivity_.createBuilder(this).start();
    }

    @Override
    public void onRate(int rate, ImageView imageView) {
        rateStory(rate, imageView);
    }

    @Override
    public void onFollowClick() {
        followAuthor();
    }

    @Override
    public void hidePlayTip() {
        tipPlayLayout.setVisibility(View.GONE);
    }

    /** The author's avatar or the "all stories" header. */
    @Override
    public void openAuthor() {
        Intent intent = WriterActivity_.intentBuilder(this).get();
        intent.putExtra("EXTRA_AUTHOR", story.Author);
        startActivity(intent);
    }

    /** Another story of the author was picked. */
    @Override
    public void openStory(int storyIndex) {
        Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
        intent.putExtra("EXTRA_STORY_INDEX", storyIndex);
        startActivity(intent);
    }

    @Override
    public void openLink(LinkData data) {
        Intent intent = LinkPageActivity_.createBuilder(this).get();
        intent.putExtra("EXTRA_LINK", data);
        startActivity(intent);
    }

    /**
     * The rating screen gets the same story and chapter extras this screen received.
     */
    void vote() {
        Intent intent = EvaluateActivity_.builder(this).get();
        intent.putExtra("EXTRA_STORY", story);
        intent.putExtra("EXTRA_CHAPTER_INDEX", chapterIndex);
        startActivityForResult(intent, VOTE_REQUEST);
    }

    // the rating screen keeps its rating in the bookmark and on the server: the end card shows it
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rated fields are copied, so playback position and read time in memory stay as
        // they are.
        if (requestCode == VOTE_REQUEST) {
            try {
                Bookmark saved = new StoryStorage(this, story.Index).loadBookmark();
                bookmark.rated = saved.rated;
                bookmark.rateValue = saved.rateValue;
            } catch (IOException e) {
                e.printStackTrace();
            }
            loadStoryInfo();
        }
    }

    boolean onCanvasTouch(View view, MotionEvent event) {
        // The action is compared whole, so a second pointer's down or up is not treated as a tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(this).getScaledTouchSlop();
            // A tap is a press and release within the system touch slop on both axes, and only
            // once a chapter is loaded.
            if (Math.abs(event.getX() - touchX) < slop && Math.abs(event.getY() - touchY) < slop && paragraphs != null) {
                danmuFragment.handleTap((int) event.getX(), (int) event.getY());
                // Tap toggles playback; once the chapter has played to its end, a tap only reaches
                // the danmu overlay.
                if (playing) {
                    pause();
                } else if (playIndex < paragraphs.length) {
                    resume();
                }
            }
        }
        // The event is never consumed, so the list still scrolls on drags.
        return false;
    }

    void showTipPlay() {
        autoPlayText.setText(tipText);
        tipPlayLayout.setVisibility(View.VISIBLE);
    }

    void hideTipDelayed() {
        // Hides the tip only while playing, leaving a paused or failed state's tip on screen.
        if (playing) {
            tipPlayLayout.setVisibility(View.GONE);
        }
    }

    void toggleSpeedBar() {
        speedBarLayout.setVisibility(speedBarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStartTrackingTouch() {
    }

    @Override
    public void onStopTrackingTouch() {
        // The speed changes only when the finger lifts, not on each step of the drag.
        setSpeed(speedSeekBar.getProgress());
    }

    void setSpeed(int progress) {
        speed = progress;
        // Persisted so the next reader screen starts at this speed.
        userManager.edit().playSpeed().put(speed).apply();
        danmuFragment.setSpeed(speed + 1);
        updateSpeedText();
    }

    void updateSpeedText() {
        // Example: speed 3 shows "2.5x".
        speedText.setText(String.format("%.1fx", 1 + speed * 0.5f));
    }

    void toggleDanmu() {
        danmuVisible = !danmuVisible;
        setDanmuVisible(danmuVisible);
        final int type = danmuVisible ? 1 : 0;
        // The event is posted from a background task so the network call stays off this thread;
        // type 1 means danmu turned on and 0 off.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                logEvent("barrage_switch", type);
            }
        });
    }

    void setDanmuVisible(boolean visible) {
        danmuSwitcherButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        danmuSwitchedButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        danmuFragment.setVisible(visible);
        // Stopping the overlay when hidden matches afterViews, where the overlay must be running
        // before playback for danmu to be kept.
        if (visible) {
            danmuFragment.start();
        } else {
            danmuFragment.stop();
        }
    }

    void onDanmuEditClick() {
        // Playback pauses while the reader types so the bookmark paragraph stays fixed for the
        // danmu being written.
        if (playing) {
            pause();
        }
        showDanmuBar();
    }

    void onDanmuFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            onDanmuEditClick();
        } else {
            hideDanmuBar();
        }
    }

    void onDanmuEditorAction(TextView view, int actionId) {
        String text = danmuEditText.getText().toString().trim();
        // Whitespace-only input is ignored and the editor stays open.
        if (text.isEmpty()) {
            return;
        }
        if (!userManager.token().exists()) {
            requestLogin();
            return;
        }
        // The danmu is attached to the last played paragraph, not the paragraph on screen.
        sendDanmu(text, bookmark.paragraphIndex, userManager.token().get());
        danmuEditText.setText("");
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(danmuEditText.getWindowToken(), 0);
        danmuEditText.clearFocus();
        hideDanmuBar();
        // Shown locally right away whatever the server answers, and start ensures the overlay runs
        // even if danmu were hidden.
        danmuFragment.addMessage(text);
        danmuFragment.start();
        rocketImage.setVisibility(View.VISIBLE);
        rocketImage.setTranslationY(0);
        // The rocket flies up by the frame's full height and hides when the animation ends, ready
        // for the next send.
        rocketImage.animate().translationY(-contentFrame.getHeight()).withEndAction(new Runnable() {
            @Override
            public void run() {
                rocketImage.setVisibility(View.GONE);
            }
        });
        // Playback resumes only if the chapter had not finished.
        if (paragraphs != null && playIndex < paragraphs.length) {
            resume();
        }
    }

    /** Sends a danmu on the paragraph: the service's sendDanmu posts a barrage. */
    void sendDanmu(String text, int index, String token) {
        try {
            AjaxResultBase result = storyApi.sendDanmu(token, story.Index, chapterIndex, index, text);
            // A refusal shows the server's message; a thrown error shows the generic network
            // message.
            if (!result.Result) {
                showMessage(result.ErrorMsg);
            }
        } catch (Exception e) {
            showMessage(getString(R.string.err_network_failure));
        }
    }

    void showDanmuBar() {
        danmuEditCoverView.setVisibility(View.GONE);
        tuchengView.setVisibility(View.VISIBLE);
        danmuYumImage.setVisibility(View.VISIBLE);
    }

    void hideDanmuBar() {
        danmuEditCoverView.setVisibility(View.VISIBLE);
        tuchengView.setVisibility(View.GONE);
        danmuYumImage.setVisibility(View.GONE);
    }

    void toggleDayNight() {
        nightMode = !nightMode;
        // Stored in preferences, read back by afterViews on the next screen.
        userManager.edit().isNight().put(nightMode).apply();
        adapter.setNightMode(nightMode);
        danmuFragment.setNightMode(nightMode);
        showDayNight();
        refreshLayout();
    }

    private void showDayNight() {
        dayNightSwitchButton.setVisibility(nightMode ? View.GONE : View.VISIBLE);
        dayNightSwitchedButton.setVisibility(nightMode ? View.VISIBLE : View.GONE);
        contentFrame.setBackgroundResource(nightMode ? R.color.reader_night_background : R.color.reader_day_background);
    }

    void showShareDialog() {
        // Logs the share as soon as the share sheet is opened, without waiting for the outcome.
        AppUtils.shareStory(this, null, story, chapterIndex);
        shareStory();
    }

    void shareStory() {
        try {
            storyApi.logShareHistory(userManager.installationId().get(), userManager.shareMedia().get(), userManager.nickname().get(), story.Index, chapterIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showReportDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.reader_report_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportStory();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** There is no report endpoint: a report goes to the event log. */
    void reportStory() {
        // Type 1 with the current story, chapter and bookmark paragraph.
        logEvent("report", 1);
        showMessage(getString(R.string.reader_reported));
    }

    void replay() {
        // Stops any running playback before the rows are removed.
        BackgroundExecutor.cancelAll("mPlayChapterContentTaskId", true);
        List<VisibleParagraph> rows = new ArrayList<>();
        // Copies the rows out first so removal does not change the list being walked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(adapter.getParagraph(i));
        }
        adapter.removeParagraphs(rows);
        replayButton.setVisibility(View.GONE);
        playIndex = 0;
        // Read time and paragraph start over at the chapter's opening values, while
        // bookmark.finished is left as it was.
        readTime = readTimeBase;
        bookmark.paragraphIndex = 0;
        // Cleared so the overlay no longer stops once its queue runs out, then reset and started
        // for the same chapter.
        danmuFragment.stopWhenEmpty = false;
        danmuFragment.reset(story.Index, chapterIndex);
        setDanmuVisible(danmuVisible);
        playChapter(paragraphs);
    }

    void goBack() {
        BackgroundExecutor.cancelAll("mPlayChapterContentTaskId", true);
        if (paragraphs != null) {
            // Saved only once a chapter was loaded, so a failed load leaves the stored bookmark
            // unchanged.
            saveBookmark(bookmark.finished);
        }
        danmuFragment.clear();
        finish();
    }
}
