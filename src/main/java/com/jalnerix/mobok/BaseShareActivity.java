/*
 * Keeps screens that extend this class registered with DownloadService while they are resumed, and
 * turns both progress callbacks into one refreshData() call. Registration happens in onResume()
 * and is undone in onPause(). handleSsoResult() passes a single sign-on result on to the share
 * service. The StoryListener methods do nothing here.
 */
package com.jalnerix.mobok;

import android.content.Intent;

import com.jalnerix.api.DownloadService;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.ProgressListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public abstract class BaseShareActivity extends BaseActivity implements ProgressListener, StoryListener {

    /**
     * Looked up lazily on the first handleSsoResult() call and reused after that.
     */
    private UMSocialService socialService;

    @Override
    public void onProgress(int min, int max) {
        refreshData();
    }

    @Override
    public void onProgress(int min, int max, long curr, boolean finished) {
        refreshData();
    }

    /**
     * The same request code is used to look up the SSO handler and to deliver the callback. When
     * no handler is registered for it, the result is dropped and no follow is added.
     */
    void handleSsoResult(int resultCode, Intent data) {
        if(socialService == null) {
            socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        }
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(5668);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(5668, resultCode, data);
            socialService.getConfig().addFollow(SHARE_MEDIA.SINA, "1234567890");
        }
    }

    protected abstract void refreshData();

    @Override
    public void showStory(StoryV3 story) {

    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing here matches the add in onResume(), so progress callbacks arrive only while the
        // screen is in the foreground.
        DownloadService.getInstance(this).removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadService.getInstance(this).addListener(this);
    }
}
