/*
 * Validates the sign-up form, sends it through StoryApi.register, and on success stores the
 * returned account in AppPreferences and sets up the local story cache for that nickname before
 * closing. onRegisterClick checks the inputs and locks the button, and register makes the request.
 * hideLoading and showRegisterResult then unlock the form and either finish or show the server's
 * or the network error.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LocalStoryCache;
import com.jalnerix.api.StoryApi;
import com.jalnerix.entity.PostRegisterResult;
import com.jalnerix.entity.TokenAndAvatarUrl;

/**
 * Creates an account by nickname and password, with an optional QQ number. Result 2 on success:
 * the new account still has to choose its tags.
 */
public class RegisterActivity extends Activity {
    AppPreferences userManager;
    StoryApi storyApi;

    String networkFailureError;
    String registerLabel;

    EditText nicknameEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    EditText qqEdit;
    TextView qqTipText;
    Button registerButton;
    TextView requestAuthorText;
    TextView errorMsgText;
    TextView loadingText;
    TextView titleText;
    ImageView goBackButton;

    void afterViews() {
        titleText.setText(registerLabel);
        registerButton.setText(registerLabel);
    }

    void onGoBackClick() {
        finish();
    }

    void onRequestAuthorClick() {
        RegisterAuthorActivity_.newBuilder(this).start();
    }

    void onRegisterClick() {
        // Nickname and QQ are trimmed, but the password is taken as typed, and the confirmation
        // must match it exactly.
        String nickname = nicknameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        String qq = qqEdit.getText().toString().trim();
        if (nickname.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.err_nickname_password_cannot_be_empty));
            return;
        }
        if (!password.equals(confirmPasswordEdit.getText().toString())) {
            showError(getString(R.string.err_password_not_same));
            return;
        }
        errorMsgText.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        // The button stays disabled until hideLoading, which both the success and the failure
        // paths of register call, so one tap sends one request.
        registerButton.setEnabled(false);
        // An empty QQ field is sent as an empty string.
        if (qq.isEmpty()) {
            registerWithoutQq(nickname, password);
        } else {
            registerWithQq(nickname, password, qq);
        }
    }

    void registerWithoutQq(String nickname, String password) {
        register(nickname, password, "");
    }

    void registerWithQq(String nickname, String password, String qq) {
        register(nickname, password, qq);
    }

    private void register(String nickname, String password, String qq) {
        try {
            PostRegisterResult result = storyApi.register(nickname, password, qq);
            if (result.Result) {
                TokenAndAvatarUrl account = result.Data;
                // All account fields go into one edit committed with apply, so the token, role and
                // tag-selection flag are stored together.
                userManager.edit().token().put(account.Token).nickname().put(account.Nickname)
                        .avatarUrl().put(account.AvatarURL).role().put(account.Role)
                        .userId().put(account.UserID).isStoryTagSelected().put(account.IsHadFollowedTags).apply();
                LocalStoryCache.init(this, account.Nickname);
            }
            hideLoading();
            showRegisterResult(result.Result, result.ErrorMsg);
        } catch (Exception e) {
            // Any exception is shown as the generic network error rather than a server message.
            hideLoading();
            showRegisterResult(false, networkFailureError);
        }
    }

    void hideLoading() {
        loadingText.setVisibility(View.GONE);
        registerButton.setEnabled(true);
    }

    void showRegisterResult(boolean isSuccess, String msg) {
        if (isSuccess) {
            setResult(2);
            finish();
        } else {
            showError(msg);
        }
    }

    /**
     * The form is left filled, so the user can correct it and tap again.
     */
    private void showError(String msg) {
        errorMsgText.setText(msg);
        errorMsgText.setVisibility(View.VISIBLE);
    }
}
