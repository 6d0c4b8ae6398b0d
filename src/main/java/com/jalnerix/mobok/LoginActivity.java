/*
 * Signs a user in with a nickname and password or through a social platform's OAuth, and reports
 * the outcome to the caller as an activity result. attemptLogin checks the fields and hands off to
 * loginWithPassword. authorize starts the share SDK's OAuth, whose answer flows through
 * onPlatformAuthorized to loginWithPlatform and, when the server knows no account, on to
 * registerWithPlatform. Every successful path stores the account through saveAccount before
 * finishing. initViews must run before any social login or activity result, because it creates
 * socialService.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Login by nickname and password, or through Weibo, WeChat or QQ. Result 1 is a logged-in
 * account, 2 a new account that still has to choose its tags.
 */
public class LoginActivity extends Activity {
    /**
     * Request code for the register screen; onActivityResult checks it first, and only other codes
     * reach the SSO handlers.
     */
    private static final int REQUEST_REGISTER = 1;

    AppPreferences preferences;
    StoryApi storyService;

    String nicknameHint;
    String emptyFieldsMessage;
    String confirmLabel;
    String errorMessage;
    String loginLabel;
    String networkErrorMessage;
    String registerLabel;

    EditText nicknameInput;
    EditText passwordInput;
    RelativeLayout passwordLayout;
    Button loginButton;
    TextView registerText;
    TextView requestAuthorText;
    TextView errorMsgText;
    TextView loadingText;
    TextView titleText;
    ImageView backButton;
    ImageView weiboButton;
    ImageView wechatButton;
    ImageView qqButton;

    private UMSocialService socialService;

    void initViews() {
        titleText.setText(loginLabel);
        nicknameInput.setHint(nicknameHint);
        loginButton.setText(loginLabel);
        registerText.setText(registerLabel);
        passwordInput.setImeActionLabel(confirmLabel, EditorInfo.IME_ACTION_DONE);
        socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
    }

    void attemptLogin() {
        // Only the nickname is trimmed; spaces in the password are kept.
        String nickname = nicknameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (nickname.isEmpty() || password.isEmpty()) {
            errorMsgText.setText(emptyFieldsMessage);
            errorMsgText.setVisibility(View.VISIBLE);
            return;
        }
        // Disables the login button until a message replaces the loading text.
        showLoadingMessage(true, loginLabel);
        loginWithPassword(nickname, password);
    }

    void onEditorSubmit(TextView view, int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
        }
    }

    /** Worker step of the nickname and password login. */
    void loginWithPassword(String nickname, String password) {
        try {
            PostRegisterResult result = storyService.login(nickname, password);
            if (result.Result) {
                saveAccount(result.Data);
                onLoginSuccess();
            } else {
                // The server's own message is shown when it sends one, otherwise the generic error
                // text.
                showLoadingMessage(false, result.ErrorMsg == null ? errorMessage : result.ErrorMsg);
            }
        } catch (Exception e) {
            // Any exception, whether from the connection or the response, ends as the network
            // error text.
            showLoadingMessage(false, networkErrorMessage);
        }
    }

    private void saveAccount(TokenAndAvatarUrl account) {
        // All account fields go into one editor batch applied together; isStoryTagSelected is what
        // PreLoginActivity later reads to choose between the home screen and tag selection.
        preferences.edit().token().put(account.Token).nickname().put(account.Nickname)
                .avatarUrl().put(account.AvatarURL).role().put(account.Role)
                .userId().put(account.UserID).isStoryTagSelected().put(account.IsHadFollowedTags).apply();
        // The local story cache is opened under the account's nickname.
        LocalStoryCache.init(this, account.Nickname);
    }

    void showLoadingMessage(boolean show, String message) {
        // Loading and error texts are never shown together, and the button is enabled again
        // whenever a message replaces the loading text.
        loginButton.setEnabled(!show);
        if (show) {
            errorMsgText.setVisibility(View.GONE);
            loadingText.setText(message);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.GONE);
            errorMsgText.setText(message);
            errorMsgText.setVisibility(View.VISIBLE);
        }
    }

    void onLoginSuccess() {
        setResult(1);
        finish();
    }

    void onLoginCancel() {
        // A cancelled authorization only clears the loading state; no error text is shown.
        loadingText.setVisibility(View.GONE);
        loginButton.setEnabled(true);
    }

    void onLoginFailed() {
        showLoadingMessage(false, errorMessage);
    }

    void openRegister() {
        RegisterActivity_.newBuilder(this).startForResult(REQUEST_REGISTER);
    }

    void showAuthorRequest() {
        RegisterAuthorActivity_.newBuilder(this).start();
    }

    void goBack() {
        finish();
    }

    void loginWithWeibo() {
        // The second argument (1 Weibo, 2 WeChat, 3 QQ) travels through the callbacks to
        // registerWithUmeng as the account type.
        authorize(SHARE_MEDIA.SINA, 1);
    }

    void loginWithWechat() {
        authorize(SHARE_MEDIA.WEIXIN, 2);
    }

    void loginWithQq() {
        authorize(SHARE_MEDIA.QQ, 3);
    }

    private void authorize(SHARE_MEDIA platform, final int type) {
        showLoadingMessage(true, loginLabel);
        socialService.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // The platform's answer bundle supplies uid, avatar URL, screen name and gender;
                // the screen name becomes the nickname of a new account.
                onPlatformAuthorized(platform, value.getString("uid"), value.getString("profile_image_url"),
                        value.getString("screen_name"), value.getString("gender"), type);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                onLoginCancel();
            }
        });
    }

    /** The platform answered with its user: log in to our account for that user. */
    void onPlatformAuthorized(SHARE_MEDIA platform, String uid, String avatarUrl, String nickname, String gender, int type) {
        loginWithPlatform(platform, uid, avatarUrl, nickname, type);
    }

    /** Worker: third-party login; with no account for that user, go on to sign up. */
    void loginWithPlatform(SHARE_MEDIA platform, String uid, String avatarUrl, String nickname, int type) {
        try {
            // Only uid and avatar identify the user; a false Result is read as no account yet and
            // leads to registration rather than an error.
            PostRegisterResult result = storyService.loginWithUmeng(uid, avatarUrl);
            if (result.Result) {
                saveAccount(result.Data);
                onPlatformLoginComplete(platform, false, uid, avatarUrl, nickname, null, type);
            } else {
                registerWithPlatform(platform, uid, avatarUrl, nickname, type);
            }
        } catch (Exception e) {
            showLoadingMessage(false, networkErrorMessage);
        }
    }

    /** Worker: third-party sign-up of a new account. */
    void registerWithPlatform(SHARE_MEDIA platform, String uid, String avatarUrl, String nickname, int type) {
        try {
            // The new account gets the platform's screen name as nickname and the type number
            // chosen by the login method.
            PostRegisterResult result = storyService.registerWithUmeng(nickname, avatarUrl, uid, type);
            if (result.Result) {
                saveAccount(result.Data);
                onPlatformLoginComplete(platform, true, uid, avatarUrl, nickname, null, type);
            } else {
                // A refused sign-up shows the generic error text, not the server's message.
                onLoginFailed();
            }
        } catch (Exception e) {
            showLoadingMessage(false, networkErrorMessage);
        }
    }

    void onPlatformLoginComplete(SHARE_MEDIA platform, boolean isFirstLogin, String uid, String avatarUrl, String nickname, String gender, int type) {
        // The platform's name is stored in preferences before finishing; a new account returns
        // result 2, a known one result 1.
        preferences.edit().shareMedia().put(platform.toString()).apply();
        setResult(isFirstLogin ? 2 : 1);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER) {
            // Only result 2 from registration is passed on; any other result leaves this screen
            // open.
            if (resultCode == 2) {
                setResult(2);
                finish();
            }
            return;
        }
        // Results from the platform's own sign-in go to the share SDK's handler for that request
        // code; codes without a handler are ignored.
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
