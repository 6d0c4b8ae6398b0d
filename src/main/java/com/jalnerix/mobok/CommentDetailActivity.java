/*
 * Shows one comment and its replies as list rows. The user can reply to the comment or to a single
 * reply, and can like or unlike. onCreate reads the comment id, type, story and notification flag
 * from the intent, and finishes if any of the required ones is missing. Loading picks a StoryApi
 * call based on commentType, flattens the result into CommentItem rows with collectCommentItems,
 * and gives them to CommentAdapter. toggleInput slides the input panel in and out, and sendComment
 * sends the text through sendReply or sendReplyTo. The fields comment, replyTarget, isReplyToReply
 * and inputShown carry the reply state between these calls.
 */
package com.jalnerix.mobok;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.adapter.CommentAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.Comment;
import com.jalnerix.entity.CommentAgreeBinder;
import com.jalnerix.entity.CommentItem;
import com.jalnerix.entity.CommentReply;
import com.jalnerix.entity.GetSingleComment;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.CommentAgreeListener;
import com.jalnerix.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends BaseActivity implements CommentAgreeListener {

    /**
     * Used for loading, posting and liking; every call that needs a token passes
     * userService.token(), or "" when no token is present.
     */
    StoryApi commentService;
    AppPreferences userService;

    SwipeRefreshLayout refreshLayout;
    ImageView backButton;
    ListView listView;
    TextView cancelButton;
    TextView sendButton;
    TextView titleView;
    TextView storyTitleView;

    RelativeLayout inputLayout;
    RelativeLayout storyTitleLayout;
    RelativeLayout bottomLayout;

    EditText inputEdit;

    /**
     * Id passed to the load calls. Reply rows whose ID equals it are highlighted.
     */
    private String commentId;
    /**
     * Selects the fetch call: "Reply" uses the call without a token, while "Comment" and any other
     * value use the per-user call.
     */
    private String commentType;

    /**
     * Set only when a reply row was chosen as the target, so sendComment knows to use sendReplyTo.
     * Hiding the input resets it.
     */
    private boolean isReplyToReply = false;
    /**
     * While true, the back key closes the input panel instead of the screen.
     */
    private boolean inputShown = false;
    /**
     * When true, initView opens the input panel at once, with no animation.
     */
    private boolean showReplyInput;
    private boolean fromNotification;

    private CommentAdapter commentAdapter;
    /**
     * Starts as the intent extra and is replaced on each successful load; its ID and author
     * nickname are used for top-level replies.
     */
    private Comment comment;
    /**
     * The reply row being answered; null when the reply goes to the comment itself.
     */
    private CommentItem replyTarget;
    /**
     * Its author nickname marks replies written by the story author and is passed to the adapter.
     */
    private StoryV3 story;

    private boolean loading = false;

    /**
     * Name reported to MobclickAgent in onResume and onPause, so page time is tracked under one
     * name.
     */
    private String pageName = "评论详情";

    /**
     * A back press with the input open only hides the panel; a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(inputShown) {
            toggleInput(false);
        } else {
            super.onBackPressed();
        }
    }

    void closeActivity() {
        finish();
    }

    /**
     * Focus is requested before showSoftInput so the keyboard attaches to the reply field.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEdit.requestFocus();
        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * Slides inputLayout along translationY between the screen height (off the bottom) and 0. When
     * showing, the panel becomes visible as the slide starts and the keyboard opens once it is in
     * place. When hiding, title, flags and text are reset at once, the keyboard closes as the
     * slide starts, and the panel is set to GONE only after it has left the screen.
     */
    private void toggleInput(boolean visible) {
        if(visible) {
            backButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            final ObjectAnimator animator = ObjectAnimator.ofFloat(inputLayout, "translationY",
                    AppUtils.getScreenHeight(this), 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showKeyboard();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    inputLayout.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        } else {
            titleView.setText(getString(R.string.title_activity_comment_detail));
            inputShown = false;
            isReplyToReply = false;
            inputEdit.setText("");
            backButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            final ObjectAnimator animator = ObjectAnimator.ofFloat(inputLayout, "translationY",
                    0, AppUtils.getScreenHeight(this));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    inputLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    hideKeyboard();
                }
            });
            animator.start();
        }
    }

    /**
     * The send button is enabled only while the field holds text: an empty field gives a disabled
     * grey button, and one typed character enables it in the accent colour.
     */
    void updateSendButton() {
        if(inputEdit.getText().length() == 0) {
            sendButton.setEnabled(false);
            sendButton.setTextColor(Color.parseColor("#C4C4C4"));
        } else {
            sendButton.setEnabled(true);
            sendButton.setTextColor(Color.parseColor("#F22A5C"));
        }
    }

    void refreshAdapter() {
        if(commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * toggleInput(false) also clears inputShown and isReplyToReply, so cancelling discards any
     * typed text.
     */
    void cancelReply() {
        inputShown = false;
        toggleInput(false);
    }

    /**
     * Clearing isReplyToReply makes sendComment post to the comment itself. The prompt names the
     * comment author only once a comment is loaded.
     */
    void replyToComment() {
        inputShown = true;
        isReplyToReply = false;
        toggleInput(true);
        if(comment != null) {
            titleView.setText(String.format(getString(R.string.format_edt_reply_to), comment.Author.Nickname));
            inputEdit.setHint(String.format(getString(R.string.format_edt_reply_to), comment.Author.Nickname));
        }
    }

    /**
     * A null item is ignored. A reply row (IsReply) becomes replyTarget and the prompt names that
     * reply's sender; any other row clears replyTarget and names the comment author.
     */
    void replyToItem(CommentItem item) {
        if(item != null) {
            inputShown = true;
            toggleInput(true);
            if (item.IsReply) {
                isReplyToReply = true;
                replyTarget = item;
                titleView.setText(String.format(getString(R.string.format_edt_reply_to), item.UserReply.From.Nickname));
                inputEdit.setHint(String.format(getString(R.string.format_edt_reply_to), item.UserReply.From.Nickname));
            } else {
                replyTarget = null;
                titleView.setText(String.format(getString(R.string.format_edt_reply_to), comment.Author.Nickname));
                inputEdit.setHint(String.format(getString(R.string.format_edt_reply_to), comment.Author.Nickname));
            }
        }
    }

    /**
     * The like request runs first, then the scale animation plays on the row's image if there is
     * one, whether or not the server accepted the request.
     */
    @Override
    public void onAgree(CommentAgreeBinder binder) {
        toggleLike(binder);
        if(binder.imageView != null) {
            final Animator animator = AnimatorInflater.loadAnimator(this, R.animator.agree_scale);
            animator.setTarget(binder.imageView);
            animator.start();
        }
    }

    void openStoryDetail() {
        if(story != null) {
            final Intent intent = StoryDetailListActivity_.intentBuilder(this).get();
            intent.putExtra("EXTRA_STORY", story);
            // A chapter index of -1 is passed with the story.
            intent.putExtra("EXTRA_CHAPTER_INDEX", -1);
            startActivity(intent);
        }
    }

    /**
     * On success, RESULT_FIRST_USER tells the calling screen that something was posted; the input
     * closes and the comment is reloaded so the new reply appears. On failure, the button is
     * enabled again and the typed text is kept for a retry.
     */
    void onSendResult(boolean result) {
        if(result) {
            setResult(RESULT_FIRST_USER);
            toggleInput(false);
            Toast.makeText(this, getString(R.string.info_send_comment_success), Toast.LENGTH_SHORT).show();
            reloadComment();
        } else {
            sendButton.setEnabled(true);
            sendButton.setTextColor(Color.parseColor("#F22A5C"));
            Toast.makeText(this, getString(R.string.info_send_comment_failed), Toast.LENGTH_SHORT).show();
        }
    }

    void sendReply(String text) {
        try {
            // postCommentReply is the call used here to post a reply to the comment. Any exception
            // counts as a failed send.
            onSendResult(commentService.postCommentReply(userService.token().getOr(""), comment.ID, text).Result);
        } catch(Exception e) {
            e.printStackTrace();
            onSendResult(false);
        }
    }

    void sendReplyTo(String commentId, String replyId, String text) {
        try {
            // postReplyToReply posts a reply to the reply replyId under commentId. Any
            // exception counts as a failed send.
            onSendResult(commentService.postReplyToReply(userService.token().getOr(""), commentId, replyId, text).Result);
        } catch(Exception e) {
            e.printStackTrace();
            onSendResult(false);
        }
    }

    /**
     * Initial load and pull-to-refresh both rebuild the whole list through loadComments; paging is
     * not used, so loadMoreData does nothing.
     */
    @Override
    protected void loadData() {
        loadComments();
    }

    @Override
    protected void onRefreshFinished() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void reloadData() {
        loadComments();
    }

    @Override
    protected void loadMoreData() {
    }

    void sendComment() {
        // The button is disabled before the request, so a second tap cannot send the same text
        // while the first is running; onSendResult or updateSendButton enables it again.
        sendButton.setEnabled(false);
        sendButton.setTextColor(Color.parseColor("#C4C4C4"));
        if(isReplyToReply) {
            if(replyTarget != null) {
                final String commentId = replyTarget.CommentId;
                // The target reply's UserReply.ID is sent as the reply id.
                final String replyId = replyTarget.UserReply.ID;
                final String text = inputEdit.getText().toString();
                sendReplyTo(commentId, replyId, text);
            }
        } else {
            final String text = inputEdit.getText().toString();
            sendReply(text);
        }
    }

    /**
     * Does nothing once the screen is destroyed. Any exception or unsuccessful response leaves the
     * list as it is; only a comment that was actually returned updates the existing adapter.
     */
    void reloadComment() {
        if(!destroyed) {
            boolean result = false;
            Comment comment = null;
            try {
                // Same per-type choice of fetch call as loadComments.
                switch (commentType) {
                    case "Comment": {
                        final GetSingleComment response = commentService.getSingleCommentByUser(
                                userService.token().getOr(""), commentId);
                        result = response.Result && response.Data != null;
                        if (result) {
                            comment = response.Data;
                            this.comment = response.Data;
                        }
                        break;
                    }
                    case "Reply": {
                        final GetSingleComment response = commentService.getSingleComment(commentId);
                        result = response.Result && response.Data != null;
                        if (result) {
                            comment = response.Data;
                            this.comment = response.Data;
                        }
                        break;
                    }
                    default: {
                        final GetSingleComment response = commentService.getSingleCommentByUser(
                                userService.token().getOr(""), commentId);
                        result = response.Result && response.Data != null;
                        if (result) {
                            comment = response.Data;
                            this.comment = response.Data;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                result = false;
            }
            if (result) {
                updateComment(comment);
            }
        }
    }

    /**
     * Local state changes only after the server accepts. unlikeComment undoes a like and
     * likeComment adds one.
     */
    void toggleLike(CommentAgreeBinder binder) {
        try {
            if(binder.comment != null) {
                if(binder.comment.IsLiked) {
                    if(commentService.unlikeComment(userService.token().getOr(""), binder.comment.ID).Result) {
                        binder.comment.IsLiked = false;
                        // The count never goes below zero: 3 becomes 2, while 0 stays 0.
                        if (binder.comment.LikeCount <= 0) {
                            binder.comment.LikeCount = 0;
                        } else {
                            binder.comment.LikeCount--;
                        }
                        refreshAdapter();
                    }
                } else {
                    if(commentService.likeComment(userService.token().getOr(""), binder.comment.ID).Result) {
                        binder.comment.IsLiked = true;
                        // Local state changes only after the server accepts; a refused or failing
                        // request leaves the row unchanged.
                        binder.comment.LikeCount++;
                        refreshAdapter();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean refreshAdapterIfNeeded() {
        if(commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Reuses the current adapter when there is one, so the list keeps its place; a new adapter is
     * made only for the first load.
     */
    void updateComment(Comment comment) {
        final ArrayList<CommentItem> items = new ArrayList<>();
        collectCommentItems(comment, items, true);
        if (commentAdapter != null) {
            commentAdapter.setComments(items);
            commentAdapter.notifyDataSetChanged();
        } else {
            commentAdapter = new CommentAdapter(this, items, this, story.Author.Nickname);
            listView.setAdapter(commentAdapter);
        }
    }

    /**
     * Unlike updateComment, this always builds a new adapter, which resets the list, and then may
     * scroll to the reply.
     */
    void showComment(Comment comment) {
        final ArrayList<CommentItem> items = new ArrayList<>();
        collectCommentItems(comment, items, true);
        if (commentAdapter != null) {
            commentAdapter = null;
        }
        commentAdapter = new CommentAdapter(this, items, this, story.Author.Nickname);
        listView.setAdapter(commentAdapter);
        scrollToReply();
    }

    /**
     * Only for screens opened from a notification about a reply, and it scrolls to the last row.
     * For example, a comment with 4 replies gives 5 rows, so the list scrolls to position 4.
     */
    void scrollToReply() {
        if(fromNotification && commentType.equals("Reply")) {
            listView.smoothScrollToPosition(commentAdapter.getCount() - 1);
        }
    }

    /**
     * Runs the fetch without catching exceptions. When the response fails or has no data, comment
     * stays null and showComment shows an empty list.
     */
    void loadComments() {
        loading = true;
        boolean result = false;
        Comment comment = null;
        switch(commentType) {
            case "Comment": {
                final GetSingleComment response = commentService.getSingleCommentByUser(
                        userService.token().getOr(""), commentId);
                result = response.Result && response.Data != null;
                if(result) {
                    comment = response.Data;
                    this.comment = response.Data;
                }
                break;
            }
            case "Reply": {
                final GetSingleComment response = commentService.getSingleComment(commentId);
                result = response.Result && response.Data != null;
                if(result) {
                    comment = response.Data;
                    this.comment = response.Data;
                }
                break;
            }
            default: {
                final GetSingleComment response = commentService.getSingleCommentByUser(
                        userService.token().getOr(""), commentId);
                result = response.Result && response.Data != null;
                if(result) {
                    comment = response.Data;
                    this.comment = response.Data;
                }
                break;
            }
        }
        showComment(comment);
    }

    /**
     * Adds the comment row first (when collectComment is true), then one row per reply in server
     * order, each tagged with the comment's ID. For example, a comment with 2 replies gives 3
     * items. A null comment adds nothing.
     */
    void collectCommentItems(Comment comment, List<CommentItem> items, boolean collectComment) {
        if(comment != null) {
            if (collectComment) {
                final CommentItem item = new CommentItem(false, false,
                        false, false, comment, null, 0, false, comment.ID);
                items.add(item);
            }
            if (comment.Replies != null && comment.Replies.length > 0) {
                for (CommentReply reply : comment.Replies) {
                    // Replies whose sender nickname equals the story author's are marked so the
                    // adapter can flag them.
                    if(story != null && reply.From.Nickname.equals(story.Author.Nickname)) {
                        reply.IsStoryAuthor = true;
                    }
                    final CommentItem item = new CommentItem(false, false,
                            true, false, null, reply, 0, false, comment.ID);
                    // The reply whose ID matches commentId (the one a notification pointed to) is
                    // highlighted.
                    if(reply.ID.equals(commentId)) {
                        item.IsHighLight = true;
                    }
                    items.add(item);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_write_comment);
        }
        final Intent intent = getIntent();
        comment = intent.getParcelableExtra("EXTRA_COMMENT");
        commentId = intent.getStringExtra("EXTRA_COMMENT_DETAIL_PARAM_ID");
        commentType = intent.getStringExtra("EXTRA_COMMENT_DETAIL_PARAM_TYPE");
        story = intent.getParcelableExtra("EXTRA_STORY");
        fromNotification = intent.getBooleanExtra("EXTRA_FROM_NOTIFICATION", false);
        // All three extras are needed by the loading and list code, so a missing one shows an
        // error and closes the screen.
        if(commentType == null || commentId == null || story == null) {
            Toast.makeText(this, getString(R.string.err_cannot_load_data), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    void initView() {
        // onCreate may already have closed the screen for want of an extra.
        if (isFinishing()) {
            return;
        }
        titleView.setText(getString(R.string.title_activity_comment_detail));
        applyBottomInset(bottomLayout);
        applyListInset(listView);
        // Every StoryApi request from this screen uses a client built with a timeout value of
        // 10000.
        commentService.setClient(new TimeoutClient(10000));
        // A pull of 40 dp, converted to pixels for this screen, starts a refresh.
        refreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(this, 40.0F));
        refreshLayout.setColorSchemeResources(R.color.red_main);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        // The story title strip is shown only when the screen was opened from a notification.
        if(fromNotification && story != null) {
            storyTitleLayout.setVisibility(View.VISIBLE);
            storyTitleView.setText(story.Title);
        } else {
            storyTitleLayout.setVisibility(View.GONE);
        }
        // The send button starts disabled until text is typed.
        sendButton.setEnabled(false);
        sendButton.setTextColor(Color.parseColor("#C4C4C4"));
        // Opens the reply panel at once and addresses the comment author, without the slide-in
        // animation.
        if(showReplyInput) {
            backButton.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            titleView.setText(String.format(getString(R.string.format_edt_reply_to), comment.Author.Nickname));
            inputEdit.setHint(String.format(getString(R.string.format_edt_reply_to), comment.Author.Nickname));
        }
    }
}
