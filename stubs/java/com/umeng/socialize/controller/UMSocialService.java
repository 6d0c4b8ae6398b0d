package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stands in for the Umeng social SDK's share and sign-in service (not served by any Maven
 * registry). Plain stand-in: no platform is signed in, nothing is shared or followed remotely.
 */
public class UMSocialService {
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    /** No platform can be signed in to here, so every sign-in ends as cancelled. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onCancel(platform);
    }

    public static class Config {
        /** No platform sign-in is set up, so no request code has a handler. */
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }

        /** Following an account needs a signed-in platform, which there never is here. */
        public void addFollow(SHARE_MEDIA platform, String uid) {
        }
    }
}
