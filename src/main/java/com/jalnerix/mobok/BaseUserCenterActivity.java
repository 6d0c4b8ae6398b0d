/*
 * Shows the account header and the rows that suit the logged-in role, loads the counters from the
 * server, and handles avatar upload and profile text editing. showLoginState sets visibility from
 * the token and role (role 2 counts as author), loads the avatar and then calls loadUserInfo.
 * shownAccount remembers the token and role, so onResume redraws only when the session changed. An
 * avatar change runs in three steps: onAvatarClick starts a chooser with request 3,
 * handleEditRequest crops the image into a private file with request 6, and handleAvatarRequest
 * shows the bitmap and uploads it. Profile text goes from the sliding input box through
 * sendComment to saveProfile, which then fetches the counters again.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.PackageApi;
import com.jalnerix.api.ServerAddress;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.AjaxResultBase;
import com.jalnerix.entity.GetUserInfo;
import com.jalnerix.entity.GetUserInfoResult;
import com.jalnerix.entity.StringResult;
import com.jalnerix.util.AppUtils;
import com.squareup.picasso.Picasso;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.File;

/**
 * The V3 "me" page: the account header with its counters, and the rows to the fans, followed
 * authors, my stories, writing, the author application and the settings. Result RESULT_OK tells
 * the home screen that the account or its avatar changed.
 */
public class BaseUserCenterActivity extends Activity {

    AppPreferences sessionManager;
    PackageApi packageApi;
    StoryApi storyService;

    RelativeLayout notLoginLayout;
    ImageView notLoginImage;
    RelativeLayout authorInfoLayout;
    ImageView avatarImage;
    TextView authorNameView;
    EditText authorDescriptionEdit;
    TextView funNumView;
    TextView newFunNumView;
    TextView goodRateView;
    RelativeLayout platformUserLayout;
    ImageView platformUserImage;
    TextView platformUserView;
    RelativeLayout myStoryLayout;
    ImageView myStoryImage;
    TextView myStoryNumView;
    RelativeLayout writeStoryLayout;
    ImageView writerStoryImage;
    RelativeLayout requestAuthorLayout;
    ImageView requestAuthorImage;
    TextView cutRequestAuthorView;
    RelativeLayout followAuthorLayout;
    ImageView followAuthorImage;
    TextView followAuthorTipView;
    TextView cutFollowAuthorView;
    RelativeLayout layer3Layout;
    ImageView userSettingImage;
    RelativeLayout sendCommentLayout;
    EditText commentEdit;

    /**
     * This is a fixed name in the app's files directory: the crop step writes it,
     * handleAvatarRequest reads it, and every upload attempt deletes it.
     */
    private String tempAvatarName = "temp_avatar.jpg";
    /**
     * Holds the token and role as last drawn, joined by "/". It stays null until the first
     * showLoginState, which lets that first draw skip setResult.
     */
    private String shownAccount;

    void setupViews() {
        storyService.setClient(new TimeoutClient(10000));
        showLoginState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a logout in the settings or an author application comes back here
        if (!account().equals(shownAccount)) {
            showLoginState();
        }
    }

    private String account() {
        // For example, token "t1" with role 2 gives "t1/2"; with no token the string is "/"
        // followed by the role.
        return sessionManager.token().getOr("") + "/" + sessionManager.role().get();
    }

    void showLoginState() {
        // Only redraws after the first one report a change to the caller through RESULT_OK.
        if (shownAccount != null) {
            setResult(RESULT_OK);
        }
        shownAccount = account();
        boolean loggedIn = !sessionManager.token().getOr("").isEmpty();
        // Only role 2 with a token shows the author header and my-stories row; any other logged-in
        // user gets the platform-user row instead.
        boolean author = loggedIn && sessionManager.role().get() == 2;
        notLoginLayout.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        authorInfoLayout.setVisibility(author ? View.VISIBLE : View.GONE);
        platformUserLayout.setVisibility(loggedIn && !author ? View.VISIBLE : View.GONE);
        myStoryLayout.setVisibility(author ? View.VISIBLE : View.GONE);
        // The application row and its divider show for anyone who is not an author, including
        // logged-out users.
        requestAuthorLayout.setVisibility(author ? View.GONE : View.VISIBLE);
        cutRequestAuthorView.setVisibility(author ? View.GONE : View.VISIBLE);
        followAuthorLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        cutFollowAuthorView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // When logged out, the header stays unfilled and no counters are fetched.
        if (!loggedIn) {
            return;
        }
        authorNameView.setText(sessionManager.nickname().get());
        platformUserView.setText(sessionManager.nickname().get());
        String avatarUrl = sessionManager.avatarUrl().get();
        // The avatar goes into whichever header is visible for the role.
        ImageView avatarView = author ? avatarImage : platformUserImage;
        if (avatarUrl.isEmpty()) {
            avatarView.setImageResource(R.drawable.default_user_avatar);
        } else {
            // A relative avatar path is prefixed with the server base address, and a failed load
            // shows the default drawable.
            Picasso.with(this).load(AppUtils.isFullUrl(avatarUrl) ? avatarUrl : ServerAddress.of("http://app.example/") + avatarUrl)
                    .error(R.drawable.default_user_avatar).into(avatarView);
        }
        loadUserInfo();
    }

    void loadUserInfo() {
        // The spinner stays up across the call; both outcomes reach setLoading(false) because
        // every exception is caught.
        setLoading(true);
        try {
            GetUserInfoResult result = storyService.getUserInfo(sessionManager.token().getOr(""));
            if (result.Result) {
                showUserInfo(result.Data);
            } else {
                // When the server refuses, its own message is shown and the counters keep their
                // previous values.
                showMessage(result.ErrorMsg);
            }
        } catch (Exception e) {
            showMessage(getString(R.string.err_network_failure));
        }
        setLoading(false);
    }

    void showUserInfo(GetUserInfo userInfo) {
        authorDescriptionEdit.setText(userInfo.Profile);
        funNumView.setText(getString(R.string.user_center_fans, userInfo.FollowerCount));
        // The new-follower count shows as "+N", so 3 shows "+3"; a count of zero hides the badge.
        newFunNumView.setText("+" + userInfo.NewFollowerCount);
        newFunNumView.setVisibility(userInfo.NewFollowerCount > 0 ? View.VISIBLE : View.GONE);
        goodRateView.setText(getString(R.string.user_center_good_rate, userInfo.RateNiceCount));
        myStoryNumView.setText(String.valueOf(userInfo.StoryCount));
        followAuthorTipView.setText(String.valueOf(userInfo.FolloweeCount));
    }

    void setLoading(boolean loading) {
        findViewById(R.id.pb_user_center_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void goBack() {
        finish();
    }

    void showLogin() {
        LoginActivity_.createBuilder(this).startForResult(4);
    }

    void handleLoginRequest(int resultCode) {
        // Only result codes 1 and 2 from the login screen cause a redraw; any other code,
        // including a cancel, leaves the page as it is.
        if (resultCode == 1 || resultCode == 2) {
            showLoginState();
        }
    }

    void onAvatarClick(View view) {
        startActivityForResult(AppUtils.createImageChooserIntent(this), 3);
    }

    /** The picked image is cropped to 100x100 into a private file; request 6 goes on. */
    void handleEditRequest(int resultCode, Intent data) {
        // On a cancel or missing data, the crop never starts and the temporary file is not
        // touched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri targetUri = Uri.fromFile(new File(getFilesDir(), tempAvatarName));
        // The crop writes a 100 by 100 image to targetUri at full quality, and its result comes
        // back with request code 6.
        com.android.camera.CropImageIntentBuilder cropIntentBuilder = new com.android.camera.CropImageIntentBuilder(100, 100, targetUri);
        cropIntentBuilder.setOutputQuality(100);
        cropIntentBuilder.setSourceImage(data.getData());
        startActivityForResult(cropIntentBuilder.getIntent(this), 6);
    }

    void handleAvatarRequest(int resultCode) {
        // A cancelled crop uploads nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        File file = new File(getFilesDir(), tempAvatarName);
        // The image view is chosen by which header is visible, which matches the choice made in
        // showLoginState.
        ImageView avatarView = authorInfoLayout.getVisibility() == View.VISIBLE ? avatarImage : platformUserImage;
        avatarView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        updateUserProfile(file.getAbsolutePath());
    }

    /** Worker: uploads the cropped avatar file and keeps its new address. */
    void updateUserProfile(String fileName) {
        MultiValueMap<String, Object> parameter = new LinkedMultiValueMap<String, Object>();
        parameter.add("token", sessionManager.token().get());
        // The upload is a multipart form with the token and the file under "uploadfile".
        parameter.add("uploadfile", new FileSystemResource(fileName));
        try {
            StringResult result = packageApi.uploadAvatar(parameter);
            if (result.Result) {
                // The returned address is stored so that showLoginState loads it next time, and
                // RESULT_OK tells the home screen.
                sessionManager.edit().avatarUrl().put(result.Data).apply();
                setResult(RESULT_OK);
                showMessage(getString(R.string.info_upload_avatar_success));
            } else {
                showMessage(getString(R.string.err_failed_to_upload_avatar));
            }
        } catch (Exception e) {
            showMessage(getString(R.string.err_failed_to_upload_avatar));
        }
        // The temporary file is deleted whether the upload succeeded, failed or threw.
        new File(fileName).delete();
    }

    void editAuthorDescription() {
        // The current profile is copied into the input box and the cursor is moved to its end.
        commentEdit.setText(authorDescriptionEdit.getText());
        commentEdit.setSelection(commentEdit.length());
        sendCommentLayout.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentEdit, 0);
    }

    void sendComment() {
        // The trimmed text is read before cancelSendComment hides the box, and it is then saved.
        String profile = commentEdit.getText().toString().trim();
        cancelSendComment();
        saveProfile(profile);
    }

    void cancelSendComment() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        sendCommentLayout.setVisibility(View.GONE);
    }

    /** Worker: saves the profile text, then fetches the header again. */
    void saveProfile(String profile) {
        try {
            AjaxResultBase result = storyService.updateProfile(sessionManager.token().getOr(""), profile);
            if (!result.Result) {
                showMessage(result.ErrorMsg);
            }
        } catch (Exception e) {
            showMessage(getString(R.string.err_network_failure));
        }
        // The refetch also runs after a failure, so the shown profile matches what the server
        // holds.
        loadUserInfo();
    }

    void showFunNum() {
        FollowerCenterActivity_.builder(this).startForResult(1);
    }

    void handleFunRequest(int resultCode) {
        // The counters are reloaded whatever result code comes back, so they reflect anything
        // changed on the fans screen.
        loadUserInfo();
    }

    void followAuthor() {
        FollowerAuthorListActivity_.builder(this).startForResult(1);
    }

    void openMyStory() {
        MyStoriesActivity_.intent(this).start();
    }

    void writeStory() {
        // The editor opens only for role 2 with a stored nickname; otherwise the author
        // application opens.
        if (sessionManager.nickname().exists() && sessionManager.role().get() == 2) {
            EditorActivity_.intent(this).start();
        } else {
            RegisterAuthorActivity_.newBuilder(this).start();
        }
    }

    void requestAuthor() {
        RegisterAuthorActivity_.newBuilder(this).start();
    }

    void showLayer3() {
        MeActivity_.intent(this).start();
    }
}
