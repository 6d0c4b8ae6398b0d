package com.jalnerix.mobok;

import android.content.Intent;

import com.jalnerix.api.DownloadService;
import com.jalnerix.entity.StoryV3;
import com.jalnerix.listener.ProgressListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Fragment counterpart of BaseShareActivity. Every action is guarded by isAdded(), and the
 * download listener is added in onResume() and removed in onPause().
 */
public abstract class BaseShareFragment extends BaseListFragment implements ProgressListener, StoryListener {

    private UMSocialService socialService;

    @Override
    public void onProgress(int min, int max) {
        onDownloadProgress();
    }

    @Override
    public void onProgress(int min, int max, long curr, boolean finished) {
        onDownloadProgress();
    }

    /**
     * The share service is looked up lazily, as in BaseShareActivity. Nothing happens when
     * isAdded() is false or no SSO handler is registered.
     */
    void handleSsoResult(int resultCode, Intent data) {
        if(isAdded()) {
            if(socialService == null) {
                socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
            }
            UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(5668);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(5668, resultCode, data);
                socialService.getConfig().addFollow(SHARE_MEDIA.SINA, "1234567890");
            }
        }
    }

    protected abstract void onDownloadProgress();

    @Override
    public void showStory(StoryV3 story) {
        if(isAdded()) {
            // Opens the writer page for the story's author. story must be non-null, because Author
            // is read without a check.
            final Intent intent = WriterActivity_.intentBuilder(getActivity()).get();
            intent.putExtra("EXTRA_AUTHOR", story.Author);
            startActivity(intent);
        }
    }

    @Override
    public void showMessage(String msg) {
        // A null message opens nothing. Otherwise the event is logged first and the text becomes
        // the search query.
        if(isAdded() && msg != null) {
            MobclickAgent.onEvent(getActivity(), "OpenHotSearchFromHomePage");
            final Intent intent = SearchActivity_.createIntent(getActivity()).get();
            intent.putExtra("EXTRA_QUERY_CONDITION", msg);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This pairs with the removal in onPause(). Both calls take the service from getActivity()
        // under the same isAdded() check.
        if(isAdded()) {
            DownloadService.getInstance(getActivity()).addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isAdded()) {
            DownloadService.getInstance(getActivity()).removeListener(this);
        }
    }
}
