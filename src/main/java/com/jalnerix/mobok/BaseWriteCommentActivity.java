/*
 * Picks one of three posting modes from the intent extras, posts the trimmed text through
 * storyService, and closes with a result on success. setupViews sets the title from the reply's
 * author when EXTRA_COMMENT_REPLY exists, from a fetched comment when only EXTRA_COMMENT_ID
 * exists, or to a fixed title for a new story comment. submitComment checks for text and a token
 * before calling sendComment, which picks the endpoint from commentId and the reply id. showResult
 * shows a toast, re-enables the send button by its text, and on success returns the comment id.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.AjaxResultBase;
import com.jalnerix.entity.CommentReply;
import com.jalnerix.entity.GetSingleComment;

/**
 * Writes a comment on a story (EXTRA_STORY_INDEX), a reply to a comment (EXTRA_COMMENT_ID) or a
 * reply to one of its replies (EXTRA_COMMENT_REPLY as well). A sent reply returns
 * RESULT_FIRST_USER with the comment's id.
 */
public class BaseWriteCommentActivity extends Activity {

    AppPreferences sessionManager;
    StoryApi storyService;

    LinearLayout focusLayout;
    EditText commentEdit;
    ImageView backButton;
    TextView titleView;
    TextView sendButton;
    TextView cancelButton;

    private int storyIndex;
    private String commentId;
    private CommentReply reply;

    void setupViews() {
        storyService.setClient(new TimeoutClient(10000));
        // The story index defaults to 0 when absent; it is used only when no comment id is given.
        storyIndex = getIntent().getIntExtra("EXTRA_STORY_INDEX", 0);
        commentId = getIntent().getStringExtra("EXTRA_COMMENT_ID");
        reply = getIntent().getParcelableExtra("EXTRA_COMMENT_REPLY");
        backButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        // The reply takes priority, so with both extras the title comes from the reply and no
        // comment is fetched.
        if (reply != null) {
            titleView.setText(getString(R.string.format_edt_reply_to, reply.From.Nickname));
            commentEdit.setHint(titleView.getText());
        } else if (commentId != null) {
            loadComment(commentId);
        } else {
            titleView.setText("发布讨论");
            commentEdit.setHint(getString(R.string.info_click_comment));
        }
        // The send button starts disabled because the box is empty.
        updateSendState();
        showKeyboard();
    }

    /**
     * Only a comment id is known: the title names the comment's author.
     */
    void loadComment(String commentId) {
        try {
            final GetSingleComment result = storyService.getSingleCommentByUser(sessionManager.token().getOr(""), commentId);
            if (result.Result && result.Data != null && result.Data.Author != null) {
                // The title change is posted to the view so that it runs on the UI thread.
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(getString(R.string.format_edt_reply_to, result.Data.Author.Nickname));
                        commentEdit.setHint(titleView.getText());
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void submitComment() {
        String content = commentEdit.getText().toString().trim();
        // Empty or whitespace-only text sends nothing.
        if (content.isEmpty()) {
            return;
        }
        // Without a stored token, login opens with request 1 and the typed text stays in the box
        // for a later send.
        if (!sessionManager.token().exists()) {
            LoginActivity_.createBuilder(this).startForResult(1);
            return;
        }
        // The button is disabled to block a second send; showResult calls updateSendState, which
        // enables it again while text remains.
        sendButton.setEnabled(false);
        sendComment(commentId, content, reply == null ? null : reply.ID);
    }

    void sendComment(String commentId, String content, String answerCommentId) {
        String token = sessionManager.token().getOr("");
        try {
            AjaxResultBase result;
            // With no comment id the post goes on the story; with an answer id it replies to that
            // reply, and otherwise to the comment.
            if (commentId == null) {
                result = storyService.postStoryComment(token, storyIndex, content);
            } else if (answerCommentId != null) {
                result = storyService.postReplyToReply(token, commentId, answerCommentId, content);
            } else {
                result = storyService.postCommentReply(token, commentId, content);
            }
            // The same Result flag picks the message and decides whether the screen closes.
            showResult(result.Result, getString(result.Result ? R.string.info_send_comment_success : R.string.info_send_comment_failed));
        } catch (Exception ex) {
            showResult(false, getString(R.string.info_send_comment_failed));
        }
    }

    void showResult(boolean success, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // After a failure the button comes back because the text is unchanged.
        updateSendState();
        if (success) {
            clearInput();
            hideKeyboard();
            Intent data = new Intent();
            // The comment id is returned only for replies; a story comment returns
            // RESULT_FIRST_USER with an empty intent.
            if (commentId != null) {
                data.putExtra("EXTRA_COMMENT_ID", commentId);
            }
            setResult(RESULT_FIRST_USER, data);
            finish();
        }
    }

    void updateSendState() {
        // Whitespace-only text counts as empty here, which matches submitComment.
        if (commentEdit.getText().toString().trim().length() == 0) {
            sendButton.setEnabled(false);
            sendButton.setTextColor(Color.parseColor("#C4C4C4"));
        } else {
            sendButton.setEnabled(true);
            sendButton.setTextColor(Color.parseColor("#F22A5C"));
        }
    }

    /**
     * Runs on a worker thread after a delay, so the focus change goes back to the UI thread.
     */
    void showKeyboard() {
        commentEdit.post(new Runnable() {
            @Override
            public void run() {
                commentEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void hideKeyboard() {
        // Focus moves to focusLayout first, so the edit box loses it before the keyboard is
        // hidden.
        focusLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    void clearInput() {
        commentEdit.setText("");
    }

    void cancelInput() {
        hideKeyboard();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back hides the keyboard and closes without setting a result.
        cancelInput();
    }
}
