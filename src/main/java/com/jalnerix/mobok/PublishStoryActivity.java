/*
 * Edits a local draft story's name, description, tag and two cover images, and sends them to the
 * server. initViews reads the mode flags, opens the draft from the per-nickname LocalStoryCache,
 * may overlay the live story's info, and loads the tag list. Cover picking takes two steps joined
 * by pickingHorizontal and bannerFile: the chooser result (request 3) starts a crop into the
 * draft's folder, and the crop result (request 4) stores the path. saveStory validates the fields,
 * saves the draft, shows the publishing layout and calls publishStory, and every outcome of that
 * call ends in onPublishResult.
 */
package com.jalnerix.mobok;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.jalnerix.adapter.StoryTagPublishAdapter;
import com.jalnerix.api.AppPreferences;
import com.jalnerix.api.LocalStoryCache;
import com.jalnerix.api.PackageApi;
import com.jalnerix.api.StoryApi;
import com.jalnerix.api.TimeoutClient;
import com.jalnerix.entity.GetRequestStoryIndex;
import com.jalnerix.entity.GetStoryInfoResult;
import com.jalnerix.entity.GetStoryState;
import com.jalnerix.entity.GetStoryTypeTagResult;
import com.jalnerix.entity.GetUpdateStoryVersion;
import com.jalnerix.entity.LocalEditStory;
import com.jalnerix.entity.StoryTypeTag;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Name, description, tag and covers of a local draft. From the editor it publishes the draft as
 * chapter 1 of its story (reserving a story index first); with UPDATE_STORY_INFO it only sends the
 * story's info, or saves it locally while the draft has no story index yet.
 */
public class PublishStoryActivity extends Activity {

    /**
     * Outcome of publishStory: update picks which success layout shows, and reason is toasted on
     * failure when not empty.
     */
    public static class PublishResult {
        final boolean update;
        final boolean success;
        final String reason;

        PublishResult(boolean update, boolean success, String reason) {
            this.update = update;
            this.success = success;
            this.reason = reason;
        }
    }

    AppPreferences userManager;
    StoryApi storyApi;
    PackageApi packageApi;

    TextView saveButton;
    EditText nameEdit;
    TextView loadingText;
    TextView titleView;
    RelativeLayout publishingLayout;
    ImageView horizontalBanner;
    RelativeLayout publishSuccessLayout;
    ImageView verticalBanner;
    EditText descriptionEdit;
    TextView updateSuccessText;
    ScrollView contentScroll;
    RelativeLayout updateSuccessLayout;
    RelativeLayout publishFailedLayout;
    GridView tagGrid;

    private LocalStoryCache storyCache;
    private LocalEditStory story;
    private StoryTagPublishAdapter tagAdapter;
    private boolean updateInfo;
    private boolean updateLocalInfo;
    private String selectedTag = "";
    /**
     * Set before the chooser opens and read again in both callbacks, so it tells which cover the
     * crop belongs to.
     */
    private boolean pickingHorizontal;
    /**
     * Target of the pending crop; onBannerCropped accepts it only once the file exists.
     */
    private File bannerFile;
    /**
     * Set only after a successful publish whose info fetch returned a story; shareStory does
     * nothing until then.
     */
    private StoryV3 publishedStory;
    private UMSocialService shareService;

    void initViews() {
        updateInfo = getIntent().getBooleanExtra("UPDATE_STORY_INFO", false);
        updateLocalInfo = getIntent().getBooleanExtra("UPDATE_STORY_LOCAL_INFO", false);
        // Drafts are kept per nickname, and "none" is used when no nickname is stored.
        storyCache = LocalStoryCache.getInstance(this, userManager.nickname().getOr("none"));
        storyApi.setClient(new TimeoutClient(10 * 1000));
        titleView.setText(updateInfo ? R.string.publish_title_update : R.string.publish_title);
        saveButton.setText(updateInfo ? R.string.publish_save_info : R.string.editor_publish);
        tagAdapter = new StoryTagPublishAdapter(this);
        tagGrid.setAdapter(tagAdapter);
        // Loading tags after the draft does not affect the selection, because onTagsLoaded marks
        // the selected tag again.
        loadInitialData();
        loadStoryTypeTags(true);
    }

    void loadInitialData() {
        story = storyCache.loadStory(getIntent().getStringExtra("EDITOR_STORY_ID"));
        StoryV3 webStory = null;
        // The live info is fetched only in local-update mode and only for a draft that already has
        // a story index; a failed fetch leaves the draft as it is.
        if (updateLocalInfo && story.MappingStoryId != 0) {
            try {
                GetStoryInfoResult result = storyApi.getStoryInfo(story.MappingStoryId, userManager.token().getOr(""));
                if (result.Result && result.Data != null && result.Data.length > 0) {
                    webStory = result.Data[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onStoryLoaded(webStory);
    }

    // webStory: the live story's info, taken over into the local copy
    void onStoryLoaded(StoryV3 webStory) {
        // Server values overwrite the draft's and are saved at once.
        if (webStory != null) {
            story.StoryName = webStory.Title;
            story.StoryDescription = webStory.Summary;
            if (webStory.Tags != null && webStory.Tags.length > 0) {
                // Only the first server tag is kept.
                story.StoryTagId = webStory.Tags[0];
            }
            story.StoryState = webStory.Status;
            story.LastVersionNum = webStory.InfoVersion;
            storyCache.saveStory(story);
        }
        nameEdit.setText(story.StoryName);
        descriptionEdit.setText(story.StoryDescription);
        // Only the first space-separated word of StoryTagId is used; for example, " a b" trims and
        // splits to "a".
        selectedTag = story.StoryTagId.trim().split(" ")[0];
        markSelectedTag();
        showBanner(horizontalBanner, story.StoryCoverHor);
        showBanner(verticalBanner, story.StoryCoverVer);
    }

    private void showBanner(ImageView view, String path) {
        // A missing or empty path keeps the view's current image.
        if (path != null && path.length() > 0 && new File(path).exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    // the adapter skips a name it already holds, so clear it first to flag the new tag objects
    private void markSelectedTag() {
        tagAdapter.setSelectedTag(null);
        tagAdapter.setSelectedTag(selectedTag);
        tagAdapter.notifyDataSetChanged();
    }

    void loadStoryTypeTags(boolean showMessage) {
        try {
            GetStoryTypeTagResult result = storyApi.getStoryTypeTags(userManager.token().getOr(""));
            // A Data of null counts as failure, just like a false Result.
            if (result.Result && result.Data != null) {
                onTagsLoaded(Arrays.asList(result.Data));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the adapter's tags stay as they were, and a toast shows when asked for.
        if (showMessage) {
            showMessage(getString(R.string.err_cannot_load_data));
        }
    }

    void onTagsLoaded(List<StoryTypeTag> tags) {
        tagAdapter.setTags(tags);
        markSelectedTag();
    }

    void selectTag(StoryTypeTag tag) {
        // Only the name is stored; saveStory later validates through the adapter's alias of that
        // tag.
        selectedTag = tag.Name;
        tagAdapter.setSelectedTag(tag.Name);
        tagAdapter.notifyDataSetChanged();
    }

    void pickVerticalBanner() {
        pickingHorizontal = false;
        // Both covers share request code 3; pickingHorizontal tells them apart.
        startActivityForResult(AppUtils.createImageChooserIntent(this), 3);
    }

    void pickHorizontalBanner() {
        pickingHorizontal = true;
        startActivityForResult(AppUtils.createImageChooserIntent(this), 3);
    }

    // 3: a cover picture was picked; crop it into the draft's folder
    void onBannerPicked(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null || story == null) {
            return;
        }
        // The time-stamped name gives each pick its own file, such as cover_hor_<millis>.jpg, so a
        // new crop does not overwrite the current cover.
        bannerFile = new File(storyCache.getStoryDir(story.LocalStoryId), (pickingHorizontal ? "cover_hor_" : "cover_ver_") + System.currentTimeMillis() + ".jpg");
        // The output sizes fix the aspect: 720x405 is 16:9 for the horizontal cover, and 480x640
        // is 3:4 for the vertical one.
        CropImageIntentBuilder builder = new CropImageIntentBuilder(pickingHorizontal ? 720 : 480, pickingHorizontal ? 405 : 640, Uri.fromFile(bannerFile));
        builder.setOutputQuality(100);
        builder.setSourceImage(data.getData());
        // Crop output goes straight to bannerFile and returns under request 4.
        startActivityForResult(builder.getIntent(this), 4);
    }

    // 4: the cropped cover is written
    void onBannerCropped(int resultCode) {
        // A cancelled or failed crop keeps the previous cover.
        if (resultCode != RESULT_OK || bannerFile == null || !bannerFile.exists()) {
            return;
        }
        String path = bannerFile.getAbsolutePath();
        if (pickingHorizontal) {
            story.StoryCoverHor = path;
            showBanner(horizontalBanner, path);
        } else {
            story.StoryCoverVer = path;
            showBanner(verticalBanner, path);
        }
        // The new cover path is saved to the draft at once, before any publish.
        storyCache.saveStory(story);
    }

    // 5668: sign-in callback of the share service
    void handleSsoResult(int resultCode, Intent data) {
        // The share service is created on first use.
        if (shareService == null) {
            shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        }
        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(5668);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(5668, resultCode, data);
            shareService.getConfig().addFollow(SHARE_MEDIA.SINA, "0000000000");
        }
    }

    void saveStory() {
        // Nothing happens before the draft is loaded.
        if (story == null) {
            return;
        }
        String name = nameEdit.getText().toString().trim();
        String description = descriptionEdit.getText().toString().trim();
        // Checks run in the order name, description, tag; the first missing one is toasted and
        // nothing is saved.
        if (name.length() == 0) {
            showMessage(getString(R.string.publish_err_name));
            return;
        }
        if (description.length() == 0) {
            showMessage(getString(R.string.publish_err_description));
            return;
        }
        if (tagAdapter.getSelectedTagAlias().length() == 0) {
            showMessage(getString(R.string.publish_err_tag));
            return;
        }
        story.StoryName = name;
        story.StoryDescription = description;
        story.StoryTagId = selectedTag;
        // The draft is saved before any network call, so edits survive a failed publish.
        storyCache.saveStory(story);
        // All result layouts are hidden, so only the publishing layout shows during the request.
        publishFailedLayout.setVisibility(View.GONE);
        publishSuccessLayout.setVisibility(View.GONE);
        updateSuccessLayout.setVisibility(View.GONE);
        loadingText.setText(updateInfo ? R.string.publish_saving : R.string.publish_loading);
        publishingLayout.setVisibility(View.VISIBLE);
        publishStory();
    }

    /**
     * Builds the multipart fields shared by both modes; the tag goes as the adapter's alias, and
     * each cover is attached only if its file exists.
     */
    private MultiValueMap<String, Object> infoParams(String token) {
        MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
        params.add("token", token);
        params.add("title", story.StoryName);
        params.add("description", story.StoryDescription);
        params.add("tag", tagAdapter.getSelectedTagAlias());
        if (new File(story.StoryCoverHor).exists()) {
            params.add("coverHor", new FileSystemResource(story.StoryCoverHor));
        }
        if (new File(story.StoryCoverVer).exists()) {
            params.add("coverVer", new FileSystemResource(story.StoryCoverVer));
        }
        return params;
    }

    void publishStory() {
        String token = userManager.token().getOr("");
        try {
            if (updateInfo) {
                // An info update for a draft with no story index makes no request; the draft saved
                // in saveStory is the result.
                if (story.MappingStoryId != 0) {
                    GetUpdateStoryVersion result = packageApi.fetchPackageInfo(infoParams(token), story.MappingStoryId);
                    if (!result.Result || result.Data == null) {
                        onPublishResult(new PublishResult(true, false, result.ErrorMsg));
                        return;
                    }
                    // The server's new InfoVersion becomes LastVersionNum and is saved.
                    story.LastVersionNum = result.Data.InfoVersion;
                    storyCache.saveStory(story);
                }
                onPublishResult(new PublishResult(true, true, null));
                return;
            }
            // A story index is reserved only once and saved immediately, so a retry after a later
            // failure reuses it.
            if (story.MappingStoryId == 0) {
                GetRequestStoryIndex index = storyApi.getRequestStoryIndex(token);
                if (!index.Result || index.Data == null) {
                    onPublishResult(new PublishResult(false, false, index.ErrorMsg));
                    return;
                }
                story.MappingStoryId = index.Data.StoryIndex;
                storyCache.saveStory(story);
            }
            // The local cache must first produce the package; false stops before any upload.
            if (!storyCache.publishStory(story)) {
                onPublishResult(new PublishResult(false, false, getString(R.string.err_cannot_save_data)));
                return;
            }
            MultiValueMap<String, Object> params = infoParams(token);
            params.add("storyIndex", String.valueOf(story.MappingStoryId));
            // The package is always sent as chapter 1, with the zip from getZipPath.
            params.add("chapterIndex", "1");
            params.add("package", new FileSystemResource(storyCache.getZipPath(story)));
            GetStoryState result = packageApi.publishPackage(params);
            if (!result.Result || result.Data == null) {
                onPublishResult(new PublishResult(false, false, result.ErrorMsg));
                return;
            }
            story.StoryState = result.Data.Status;
            // The follow-up info fetch is not needed for success; when it yields nothing,
            // publishedStory stays unset and sharing does nothing.
            GetStoryInfoResult info = storyApi.getStoryInfo(story.MappingStoryId, token);
            if (info.Result && info.Data != null && info.Data.length > 0) {
                publishedStory = info.Data[0];
                story.LastVersionNum = publishedStory.InfoVersion;
            }
            storyCache.saveStory(story);
            onPublishResult(new PublishResult(false, true, null));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the cache, reports a network failure.
            onPublishResult(new PublishResult(updateInfo, false, getString(R.string.err_network_failure)));
        }
    }

    void onPublishResult(PublishResult result) {
        publishingLayout.setVisibility(View.GONE);
        // Failure shows the failed layout; success shows the update or publish layout according to
        // result.update.
        if (!result.success) {
            publishFailedLayout.setVisibility(View.VISIBLE);
            if (result.reason != null && result.reason.length() > 0) {
                showMessage(result.reason);
            }
        } else if (result.update) {
            updateSuccessText.setText(R.string.publish_update_success);
            updateSuccessLayout.setVisibility(View.VISIBLE);
        } else {
            publishSuccessLayout.setVisibility(View.VISIBLE);
        }
    }

    void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    void shareStory() {
        if (publishedStory != null) {
            AppUtils.shareStory(this, null, publishedStory, -1);
        }
    }

    void goBack() {
        // Cancels, with interruption, background work queued under this id before closing.
        BackgroundExecutor.cancelAll("PublishStoryTaskId", true);
        finish();
    }
}
