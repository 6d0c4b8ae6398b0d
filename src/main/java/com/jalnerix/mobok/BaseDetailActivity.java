/*
 * Shows one story by its index. onCreate reads the index and finishes when it is 0. initViews then
 * fetches the story, draws the card, fetches the first page of comments and records the view with
 * takeTicket, all in one synchronous chain. The comments are drawn as plain rows built from
 * CommentAdapter views, and are rebuilt after a like changes or a written comment returns. The
 * view and service fields are never assigned here, so they must be set before initViews runs.
 */
package com.jalnerix.mobok;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.CommentAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.DownloadService;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.StoryStorage;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentAgreeBinder;
import com.jalnerix.entity.CommentItem;
import com.jalnerix.entity.GetAllTypeStoryCommentWithPageSumResult;
import com.jalnerix.entity.GetStoryInfoResult;
import com.jalnerix.entity.Story;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.CommentAgreeListener;
import com.jalnerix.listener.ScrollListener;
import com.jalnerix.util.AppUtils;
import com.jalnerix.widget.MobokScrollView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The older story page: the story card over its cover in a scroll view, the first page of
 * comments, and read, download, share and write-comment actions. Extra: EXTRA_STORY, a v1 Story.
 */
public class BaseDetailActivity extends Activity implements CommentAgreeListener, ScrollListener {

    /**
     * Request code for the login screen, which onAgree opens when no token is stored.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    /**
     * onActivityResult reloads the comments only for this code together with RESULT_FIRST_USER.
     */
    private static final int WRITE_COMMENT_REQUEST_CODE = 7;

    AppPreferences accountManager;
    StoryApi storyApi;

    MobokScrollView scrollView;
    RelativeLayout actionbarLayout;
    LinearLayout actionbarSeparator;
    TextView actionTitle;
    ImageView backgroundView;
    FrameLayout placeholderLayout;
    RelativeLayout containerLayout;
    TextView titleView;
    RelativeLayout authorLayout;
    ImageView authorAvatar;
    TextView authorName;
    TextView summaryText;
    LinearLayout tagLayout;
    TextView tagAndTimeText;
    ImageView goodRateIcon;
    TextView goodRateText;
    ImageView viewNumIcon;
    TextView viewNumText;
    ImageView barrageIcon;
    TextView barrageText;
    ImageView downloadIcon;
    TextView sizeText;
    RelativeLayout commentLayout;
    RelativeLayout noCommentsLayout;
    RelativeLayout writeCommentLayout;

    /**
     * Null until loadStoryInfo succeeds. The actions check it, so they do nothing before the story
     * arrives.
     */
    private StoryV3 story;
    /**
     * The story's server index, taken from the v1 extra; 0 stands for a missing extra.
     */
    private int storyIndex;
    private CommentAdapter commentAdapter;
    private UMSocialService shareService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Story extra = getIntent().getParcelableExtra("EXTRA_STORY");
        // A missing extra gives 0, so it takes the same exit as a story without an index.
        storyIndex = extra == null ? 0 : extra.Index;
        if (storyIndex == 0) {
            Toast.makeText(this, getString(R.string.err_cannot_load_data), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    void initViews() {
        if (isFinishing()) {
            return;
        }
        // A 10000 ms client bounds each request; it is set before the first call.
        storyApi.setClient(new TimeoutClient(10000));
        scrollView.setScrollListener(this);
        // loadStoryInfo draws the card and then fetches the comments, so the ticket below is taken
        // only after both have returned.
        loadStoryInfo();
        updateStatus(storyIndex);
    }

    void loadStoryInfo() {
        try {
            // An absent token is sent as an empty string, here and in every call below.
            GetStoryInfoResult result = storyApi.getStoryInfo(storyIndex, accountManager.token().getOr(""));
            // Only a successful result with at least one entry is kept, and its first entry
            // becomes the story.
            if (result.Result && result.Data.length > 0) {
                story = result.Data[0];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A thrown call, a false Result or an empty array all leave story null and close the
        // screen.
        if (story == null) {
            onStoryError();
        } else {
            onStoryLoaded();
        }
    }

    void onStoryLoaded() {
        // Any exception while filling the card is caught, so the comments still load.
        try {
            titleView.setText(story.Title);
            actionTitle.setText(story.Title);
            summaryText.setText(story.Summary);
            // ConsumeTime arrives as a string and is parsed to a long before formatting. The first
            // tag, if there is one, is appended straight after with no separator.
            String tagAndTime = AppUtils.formatConsumeTime(Long.parseLong(story.ConsumeTime));
            if (story.Tags.length > 0) {
                tagAndTime += story.Tags[0];
            }
            tagAndTimeText.setText(tagAndTime);
            goodRateText.setText(AppUtils.formatCount(story.NiceRateCount));
            viewNumText.setText(AppUtils.formatCount(story.ViewCount));
            barrageText.setText(AppUtils.formatCount(story.BarrageCount));
            // A story that is already fully downloaded shows the done text and icon in place of
            // its size.
            if (DownloadService.getInstance(this).isStoryCompleted(storyIndex)) {
                sizeText.setText(getString(R.string.offline_done));
                Picasso.with(this).load(R.drawable.ic_downloaded).into(downloadIcon);
            } else {
                sizeText.setText(AppUtils.getStorySize(story));
            }
            if (story.Author != null) {
                authorName.setText(story.Author.Nickname);
                AppUtils.loadAvatar(this, authorAvatar, story.Author.AvatarUrl);
            }
            // The cover path is relative to the image host, which ServerAddress may redirect.
            Picasso.with(this).load(ServerAddress.of("http://images.example/") + story.CoverURL).error(R.drawable.default_story_cover).into(backgroundView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        storyDetailGetComment();
    }

    void onStoryError() {
        Toast.makeText(this, getString(R.string.err_cannot_load_data), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The first page of hot and new comments, without their replies.
     */
    void storyDetailGetComment() {
        List<CommentItem> items = new ArrayList<CommentItem>();
        try {
            GetAllTypeStoryCommentWithPageSumResult result = storyApi.getAllTypeStoryComments(accountManager.token().getOr(""), storyIndex, 1, 10, 0);
            if (result.Result && result.Data != null) {
                // Hot comments go first, then new ones; a null array is skipped.
                addCommentItems(items, result.Data.HotComments, true);
                addCommentItems(items, result.Data.Comments, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Built even when the call failed, so an empty list makes the no-comments row show.
        commentAdapter = new CommentAdapter(this, items, this, story.Author.Nickname);
        hideLoading();
    }

    void addCommentItems(List<CommentItem> items, Comment[] comments, boolean hot) {
        if (comments != null) {
            for (int i = 0; i < comments.length; i++) {
                // The first flag is true only for the first hot comment, and the second only for
                // the first new one. The other arguments are the same for every row, with the
                // comment's ID last.
                items.add(new CommentItem(hot && i == 0, !hot && i == 0, false, false, comments[i], null, 0, true, comments[i].ID));
            }
        }
    }

    /**
     * Replaces the loading row by the comment rows.
     */
    void hideLoading() {
        findViewById(R.id.layout_loading_comments).setVisibility(View.GONE);
        showComments();
    }

    void showComments() {
        // Each call inflates every row again from the adapter, with no recycling, and swaps in the
        // whole block. A redraw therefore costs one view per comment.
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < commentAdapter.getCount(); i++) {
            rows.addView(commentAdapter.getView(i, null, rows));
        }
        commentLayout.removeAllViews();
        commentLayout.addView(rows);
        // With zero comments, the no-comments row shows in place of the list.
        noCommentsLayout.setVisibility(commentAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAgree(CommentAgreeBinder commentAgreeBinder) {
        // Without a stored token, the login screen opens instead and nothing is liked.
        if (accountManager.token().exists()) {
            commentOperate(commentAgreeBinder);
            // The scale animation plays after the request returns, whether or not the server
            // agreed.
            if (commentAgreeBinder.imageView != null) {
                Animator animator = AnimatorInflater.loadAnimator(this, R.animator.agree_scale);
                animator.setTarget(commentAgreeBinder.imageView);
                animator.start();
            }
        } else {
            LoginActivity_.createBuilder(this).startForResult(LOGIN_REQUEST_CODE);
        }
    }

    /**
     * Likes or unlikes the comment; the local state changes only after the server agrees.
     */
    void commentOperate(CommentAgreeBinder commentAgreeBinder) {
        Comment comment = commentAgreeBinder.comment;
        String token = accountManager.token().getOr("");
        try {
            // Unlikes when already liked and likes otherwise; only the server's Result decides
            // whether the local state changes.
            boolean done = comment.IsLiked ? storyApi.unlikeComment(token, comment.ID).Result : storyApi.likeComment(token, comment.ID).Result;
            if (done) {
                comment.IsLiked = !comment.IsLiked;
                // Example: liking a comment at 4 gives 5; unliking one at 0 stays at 0 because of
                // the floor.
                comment.LikeCount = Math.max(0, comment.LikeCount + (comment.IsLiked ? 1 : -1));
            }
            updateCommentAgree(commentAgreeBinder, done);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void updateCommentAgree(CommentAgreeBinder commentAgreeBinder, boolean changed) {
        // A refused change leaves the rows as they were drawn.
        if (changed) {
            showComments();
        }
    }

    void updateStatus(int storyIndex) {
        try {
            // Errors are only printed, and the page works on without this call.
            storyApi.takeTicket(accountManager.token().getOr(""), storyIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void openAuthorProfile() {
        if (story != null) {
            Intent intent = WriterActivity_.intentBuilder(this).get();
            intent.putExtra("EXTRA_AUTHOR", story.Author);
            startActivity(intent);
        }
    }

    void startDownload() {
        MobclickAgent.onEvent(this, "DownloadStoryFromStoryInfo");
        if (story != null) {
            storyDetailDownload();
        }
    }

    void storyDetailDownload() {
        // The service takes the whole story and the token. The message shows at once, not when the
        // download ends.
        DownloadService.getInstance(this).addStory(story, accountManager.token().getOr(""));
        showMessage(getString(R.string.info_download_added));
    }

    void startReading() {
        if (story != null) {
            loadChapterAndStartRead();
        }
    }

    /**
     * Opens the reader at the bookmarked chapter, else the first one, fetching the chapter list
     * when the story came without it.
     */
    void loadChapterAndStartRead() {
        try {
            if (story.Chapters == null || story.Chapters.length == 0) {
                // Fetched chapters are stored on the story, so a second read skips the request and
                // the reader receives them with the extra.
                story.Chapters = storyApi.getChapterList(storyIndex, accountManager.token().getOr("")).Data;
            }
            // Any failure here, including an empty chapter list, goes to the catch and shows a
            // message instead of opening the reader.
            int chapterIndex = story.Chapters[0].Index;
            StoryStorage storage = new StoryStorage(this, storyIndex);
            if (storage.hasBookmark()) {
                // A saved bookmark takes precedence over the first chapter.
                chapterIndex = storage.loadBookmark().chapterIndex;
            }
            Intent intent = ReaderActivity_.intent(this).get();
            intent.putExtra("EXTRA_STORY", story);
            intent.putExtra("EXTRA_CHAPTER_INDEX", chapterIndex);
            startActivity(intent);
        } catch (Exception ex) {
            showMessage("获取章节信息失败");
        }
    }

    void openCommentWriter() {
        Intent intent = WriteCommentActivity_.intentBuilder(this).get();
        intent.putExtra("EXTRA_STORY_INDEX", storyIndex);
        // The result comes back to onActivityResult under this code.
        startActivityForResult(intent, WRITE_COMMENT_REQUEST_CODE);
    }

    void goBack() {
        finish();
    }

    void share() {
        if (story != null) {
            MobclickAgent.onEvent(this, "ShareStoryFromStoryInfo");
            AppUtils.shareStory(this, null, story, -1);
        }
    }

    void handleSsoResult(int resultCode, Intent data) {
        // Created on first use and kept for later results.
        if (shareService == null) {
            shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        }
        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(5668);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(5668, resultCode, data);
            shareService.getConfig().addFollow(SHARE_MEDIA.SINA, "YOUR_WEIBO_UID");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WRITE_COMMENT_REQUEST_CODE && resultCode == RESULT_FIRST_USER) {
            // A new comment makes the comment page load again and redraw.
            storyDetailGetComment();
        }
    }

    /**
     * The action bar takes its colour and the title once the story card scrolls under it.
     */
    @Override
    public void onScrollChanged(MobokScrollView view, int x, int y, int oldX, int oldY) {
        // Collapsed once scrolled past the card's top edge. For example, with the card 300 px
        // down, y 301 colours the bar while y 300 still leaves it clear.
        boolean collapsed = y > containerLayout.getTop();
        if (collapsed) {
            actionbarLayout.setBackgroundResource(R.color.app_actionbar_background_color);
        } else {
            actionbarLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        actionbarSeparator.setVisibility(collapsed ? View.VISIBLE : View.GONE);
        actionTitle.setVisibility(collapsed ? View.VISIBLE : View.GONE);
    }

    /**
     * The generated subclass implements HasViews, whose findViewById returns a plain View.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
