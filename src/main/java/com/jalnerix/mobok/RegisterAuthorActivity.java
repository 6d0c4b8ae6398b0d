/*
 * Sends an author application with a QQ number, first creating an account when no token is stored.
 * afterViews hides the nickname and password rows for a logged-in user, and onRegisterClick
 * validates against that layout state. submitAuthorRequest registers if needed, then applies with
 * the stored token and saves the returned role. Every outcome ends in onAuthorResult, which opens
 * the result screen on success or shows the error and re-enables the button.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LocalStoryCache;
import com.jalnerix.api.StoryApi;
import com.jalnerix.entity.PostRegisterResult;
import com.jalnerix.entity.TokenAndAvatarUrl;

/**
 * Application to become an author, which unlocks the editor. A logged-in user gives only a QQ
 * number; anyone else signs up here with nickname and password first.
 */
public class RegisterAuthorActivity extends Activity {
    AppPreferences userManager;
    StoryApi storyApi;

    RelativeLayout nicknameLayout;
    RelativeLayout passwordLayout;
    EditText nicknameEdit;
    EditText passwordEdit;
    EditText qqEdit;
    Button registerButton;
    TextView errorMsgText;
    ImageView goBackButton;

    void afterViews() {
        // An empty token counts as logged out, and only then are the sign-up rows shown.
        int visibility = userManager.token().getOr("").isEmpty() ? View.VISIBLE : View.GONE;
        nicknameLayout.setVisibility(visibility);
        passwordLayout.setVisibility(visibility);
    }

    void onGoBackClick() {
        finish();
    }

    void onRegisterClick() {
        String nickname = nicknameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        String qq = qqEdit.getText().toString().trim();
        if (qq.isEmpty()) {
            showMessage(getString(R.string.err_qq_cannot_be_empty));
            return;
        }
        // Row visibility stands for the logged-out state here, so nickname and password are
        // required only when the rows are shown.
        if (nicknameLayout.getVisibility() == View.VISIBLE && (nickname.isEmpty() || password.isEmpty())) {
            showMessage(getString(R.string.err_nickname_password_cannot_be_empty));
            return;
        }
        errorMsgText.setVisibility(View.GONE);
        registerButton.setEnabled(false);
        submitAuthorRequest(nickname, password, qq);
    }

    /** Worker: signs up when needed, then applies; onAuthorResult gets null or the error. */
    void submitAuthorRequest(String nickname, String password, String qq) {
        try {
            // Checks the token again rather than the rows; a new account is stored before
            // applying, so the token().get() below reads its token.
            if (userManager.token().getOr("").isEmpty()) {
                PostRegisterResult account = storyApi.register(nickname, password, qq);
                if (!account.Result) {
                    onAuthorResult(account.ErrorMsg);
                    return;
                }
                TokenAndAvatarUrl data = account.Data;
                userManager.edit().token().put(data.Token).nickname().put(data.Nickname)
                        .avatarUrl().put(data.AvatarURL).role().put(data.Role)
                        .userId().put(data.UserID).isStoryTagSelected().put(data.IsHadFollowedTags).apply();
                LocalStoryCache.init(this, data.Nickname);
            }
            PostRegisterResult result = storyApi.applyForAuthor(userManager.token().get(), qq);
            if (result.Result) {
                // Only the role is updated from the application result; other stored account
                // fields stay as they were.
                userManager.edit().role().put(result.Data.Role).apply();
            }
            onAuthorResult(result.Result ? null : result.ErrorMsg);
        } catch (Exception e) {
            // An exception from either call is reported as a network failure.
            onAuthorResult(getString(R.string.err_network_failure));
        }
    }

    void onAuthorResult(String errorMessage) {
        if (errorMessage == null) {
            RegisterAuthorResultActivity_.newBuilder(this).start();
            finish();
        } else {
            showMessage(errorMessage);
        }
    }

    /**
     * Every failure path ends here, which re-enables the button that onRegisterClick disabled.
     */
    void showMessage(String msg) {
        registerButton.setEnabled(true);
        errorMsgText.setText(msg);
        errorMsgText.setVisibility(View.VISIBLE);
    }
}
